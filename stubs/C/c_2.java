// Stand-in for the webview_flutter_android plugin (pigeon): the result helpers of pigeon_newInstance replies.
package C;

public class c_2 {
    public static void t(Throwable error, String className, Object callback) {
    }

    public static void x(String code, String message, String details, String className, Object callback) {
    }
}
