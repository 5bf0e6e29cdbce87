// Stand-in for media3 exoplayer-rtsp: RtspMediaPeriod.RtpLoadInfo.
package rtsp;

public class RtpTrack {
    public RtspPlayback playback;
    public String transport;
}
