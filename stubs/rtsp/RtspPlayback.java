// Stand-in for media3 exoplayer-rtsp: RtspMediaPeriod.
package rtsp;

public class RtspPlayback {
    public RtspConnection connection;
    public boolean hasTcpChannels;

    public void continueSetup() {
    }
}
