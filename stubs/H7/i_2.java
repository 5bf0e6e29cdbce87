// Stand-in for the webview_flutter_android plugin (pigeon): the JavaScriptChannel proxy API.
package H7;

public class i_2 {
    public h a;
}
