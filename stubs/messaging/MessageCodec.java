// Stand-in for Flutter's MessageCodec as the pigeon fragments name it.
package messaging;

public interface MessageCodec {
}
