// Stand-in for the webview_flutter_android plugin (pigeon): a pigeon_newInstance reply's callback holder.
package H7;

public class f_2 {
    public Object N0;
}
