// Stand-in for firebase-common's delegating scheduled executor: a scheduled Runnable.
package scheduling;

import callbacks.ScheduleCallback;

public final class ScheduledRunnableTask implements Runnable {
    public ScheduledRunnableTask(RewardScheduler scheduler, Runnable runnable, ScheduleCallback callback, int kind) {
    }

    @Override
    public void run() {
    }
}
