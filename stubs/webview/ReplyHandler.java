// Stand-in for the webview_flutter_android plugin (pigeon): the reply of a callback sent to Dart.
package webview;

import io.flutter.plugin.common.BasicMessageChannel;

public class ReplyHandler implements BasicMessageChannel.Reply {
    public ReplyHandler(PigeonCallback callback, int kind) {
    }

    @Override
    public void reply(Object reply) {
    }
}
