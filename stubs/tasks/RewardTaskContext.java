// Stand-in for Firebase datatransport: the uploader, with its event store and clock.
package tasks;

public class RewardTaskContext {
    public Object eventStore;
    public Clock clock;

    public interface Clock {
        long getTime();
    }
}
