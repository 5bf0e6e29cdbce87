// Stand-in for media3 (ExoPlayer): DefaultAnalyticsCollector.MediaPeriodQueueTracker.
package tracking;

public class MediaPeriodTracker {
    public Object queue;
    public Object playingPeriod;
    public Object readingPeriod;
    public Object currentPeriod;
    public Object period;

    /**
     * Always null here; media3 finds the matching period in the queue.
     */
    public static Object findCurrentPeriod(player.PlayerHandle player, collect.FrozenList queue, source.MediaPeriodKey playing,
            player.PeriodInfo period) {
        return null;
    }

    public void updateTimelines(Object timeline) {
    }
}
