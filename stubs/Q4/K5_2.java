// Stand-in for the webview_flutter_android plugin (pigeon): the error logger of the instance manager.
package Q4;

public class K5_2 {
    public static void a(Throwable error) {
    }
}
