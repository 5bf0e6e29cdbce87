// Stand-in for media3 exoplayer-rtsp: RtspMessageChannel's interleaved-data listener.
package rtsp;

public interface ChannelListener {
}
