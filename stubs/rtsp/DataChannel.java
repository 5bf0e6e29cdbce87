// Stand-in for media3 exoplayer-rtsp: RtpDataChannel.
package rtsp;

public interface DataChannel {
    ChannelListener getListener();

    int getLocalPort();
}
