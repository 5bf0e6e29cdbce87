// Stand-in for the webview_flutter_android plugin (pigeon): the reply of a callback sent to Dart.
package webview;

public class ReplyHandler {
    public ReplyHandler(PigeonCallback callback, int kind) {
    }
}
