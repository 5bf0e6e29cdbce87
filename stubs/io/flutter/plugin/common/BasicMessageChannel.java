// Stand-in for Flutter's BasicMessageChannel, as the pigeon fragments make and answer it: nothing
// is sent.
package io.flutter.plugin.common;

public class BasicMessageChannel<T> {
    public BasicMessageChannel(BinaryMessenger messenger, String name, MessageCodec<T> codec, Object taskQueue) {
    }

    public void send(T message, Reply<T> callback) {
    }

    public interface MessageHandler<T> {
        void onMessage(T message, Reply<T> reply);
    }

    public interface Reply<T> {
        void reply(T reply);
    }
}
