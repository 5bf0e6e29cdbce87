// Stand-in for media3 (ExoPlayer): DefaultAnalyticsCollector.
package analytics;

public class PlaybackAnalytics {
    public tracking.MediaPeriodTracker periodTracker;
    public player.PlayerHandle player;
}
