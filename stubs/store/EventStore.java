// Stand-in for Google datatransport (transport-runtime): the event store's critical section.
package store;

public class EventStore implements guard.CriticalSectionGuard {
    public void runCriticalSection(core.DeferredTask task) {
    }
}
