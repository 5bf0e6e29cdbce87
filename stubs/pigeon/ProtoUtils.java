// Stand-in for the webview_flutter_android plugin (pigeon): the error helpers.
package pigeon;

public class ProtoUtils {
    public static Object failure(String code, String message, String details) {
        return null;
    }
}
