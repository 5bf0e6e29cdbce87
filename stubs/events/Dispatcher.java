// Stand-in for an unidentified library's event dispatcher.
package events;

public interface Dispatcher {
    void dispatch(int what, Object payload);
}
