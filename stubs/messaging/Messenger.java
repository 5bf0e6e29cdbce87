// Stand-in for Flutter's BinaryMessenger as the pigeon fragments name it.
package messaging;

public interface Messenger {
}
