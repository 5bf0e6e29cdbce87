// Stand-in for Flutter's BasicMessageChannel as the pigeon fragments name it.
package platform;

import java.util.List;

public class MessageChannel {
    public MessageChannel(messaging.Messenger messenger, String name, messaging.MessageCodec codec, Object taskQueue) {
    }

    public void send(List message, Object reply) {
    }
}
