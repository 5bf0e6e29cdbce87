package wakeup;

import android.os.Handler;

import java.util.ArrayList;
import java.util.LinkedHashSet;

/**
 * Holds the push broadcasts kept open while their messages wait in JPushBridge's queue. Each
 * pending task finishes one broadcast; reset() finishes them all once the queue has been drained
 * or cleared, and a task that is not reset finishes on its own timeout.
 */
public final class WakeupNotifier {
    public final Handler handler;
    public final LinkedHashSet<Runnable> pendingTasks = new LinkedHashSet<>();

    public WakeupNotifier(Handler handler) {
        this.handler = handler;
    }

    /** Runs every pending task; each one removes itself from pendingTasks as it runs. */
    public void reset() {
        for (Runnable task : new ArrayList<>(pendingTasks)) {
            task.run();
        }
        pendingTasks.clear();
    }
}
