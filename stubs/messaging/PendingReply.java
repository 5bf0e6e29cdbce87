// Stand-in for Flutter's MethodChannel.Result as the ByteRTC plugin fragment names it.
package messaging;

public interface PendingReply {
}
