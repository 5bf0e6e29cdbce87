// Stand-in for the webview_flutter_android plugin (pigeon): a proxy API's holder of its instance manager or identifier.
package H7;

public class h {
    public Object N0;
}
