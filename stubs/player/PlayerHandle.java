// Stand-in for media3 (ExoPlayer): Player.
package player;

public interface PlayerHandle {
}
