// Stand-in for firebase-common's delegating scheduled executor.
package scheduling;

import java.util.concurrent.ScheduledExecutorService;

public class RewardScheduler {
    public ScheduledExecutorService executor;
}
