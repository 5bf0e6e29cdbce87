// Stand-in for the webview_flutter_android plugin (pigeon): the reply of a callback sent to Dart.
package webview;

import io.flutter.plugin.common.BasicMessageChannel;

public class ReplyAdapter implements BasicMessageChannel.Reply {
    public ReplyAdapter(ResultCallback callback, int kind) {
    }

    @Override
    public void reply(Object reply) {
    }
}
