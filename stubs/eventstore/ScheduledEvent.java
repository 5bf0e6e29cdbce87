// Stand-in for Firebase datatransport: the next-run record written in a transaction.
package eventstore;

import jobs.RewardCallback;

public final class ScheduledEvent {
    public final long time;
    public final RewardCallback callback;

    public ScheduledEvent(long time, RewardCallback callback) {
        this.time = time;
        this.callback = callback;
    }
}
