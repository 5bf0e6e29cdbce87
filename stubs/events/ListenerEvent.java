// Stand-in for media3: an event sent to a listener.
package events;

public interface ListenerEvent {
    void invoke(Object listener);
}
