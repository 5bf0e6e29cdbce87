// Stand-in for media3 (ExoPlayer): ListenerSet.Event.
package listeners;

public interface ListenerEvent {
    void invoke(Object listener);
}
