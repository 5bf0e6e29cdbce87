// Stand-in for media3 (ExoPlayer): ExoPlayerImpl.
package playback;

public class PlayerImpl implements player.PlayerHandle {
    public Object currentTimeline() {
        return null;
    }
}
