// Stand-in for the webview_flutter_android plugin (pigeon): the reply of a callback sent to Dart.
package webview;

public class ReplyAdapter {
    public ReplyAdapter(ResultCallback callback, int kind) {
    }
}
