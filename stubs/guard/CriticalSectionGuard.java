// Stand-in for Google datatransport (transport-runtime): SynchronizationGuard.
package guard;

public interface CriticalSectionGuard {
}
