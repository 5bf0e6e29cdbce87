// Stand-in for Google datatransport (transport-runtime): the event-store write run by DefaultScheduler.
package core;

public class DeferredTask {
    public DeferredTask(scheduling.EventScheduler scheduler, runtime.TransportRoute route, runtime.EventRecord event, int kind) {
    }
}
