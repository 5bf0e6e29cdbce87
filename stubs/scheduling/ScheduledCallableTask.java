// Stand-in for firebase-common's delegating scheduled executor: a scheduled Callable.
package scheduling;

import java.util.concurrent.Callable;

import callbacks.ScheduleCallback;

public final class ScheduledCallableTask implements Callable {
    public ScheduledCallableTask(RewardScheduler scheduler, Callable callable, ScheduleCallback callback) {
    }

    @Override
    public Object call() {
        return null;
    }
}
