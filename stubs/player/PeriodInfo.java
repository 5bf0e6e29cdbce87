// Stand-in for media3 (ExoPlayer): Timeline.Period.
package player;

public class PeriodInfo {
}
