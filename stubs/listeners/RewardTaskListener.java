// Stand-in for Firebase datatransport: a critical section run by the event store.
package listeners;

public interface RewardTaskListener {
    Object execute();
}
