// Stand-in for media3 (ExoPlayer): the analytics collector's player listener.
package playback;

public class PlayerEventListener {
    public analytics.PlaybackAnalytics analytics;
}
