// Stand-in for Google datatransport (transport-runtime): a backend that decorates events.
package decorators;

public class DecoratingBackend implements backends.TransportBackend {
    public runtime.EventRecord decorate(runtime.EventRecord event) {
        return event;
    }
}
