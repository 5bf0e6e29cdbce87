// Stand-in for Google datatransport (transport-runtime): EventInternal.
package runtime;

public class EventRecord {
}
