// Stand-in for firebase-common's delegating scheduled executor: a call that schedules itself.
package scheduling;

import java.util.concurrent.ScheduledFuture;

import callbacks.ScheduleCallback;

public interface RewardScheduledTask {
    ScheduledFuture schedule(ScheduleCallback callback);
}
