// Stand-in for the webview_flutter_android plugin (pigeon): FlutterError (code, message, details).
package H7;

public class a_2 extends RuntimeException {
    public final String M0;
    public final String N0;
    public final Object O0;

    public a_2(String code, String message, Object details) {
        super(message);
        M0 = code;
        N0 = message;
        O0 = details;
    }
}
