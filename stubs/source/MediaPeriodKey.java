// Stand-in for media3 (ExoPlayer): MediaSource.MediaPeriodId.
package source;

public class MediaPeriodKey {
}
