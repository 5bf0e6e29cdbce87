/*
 * Runs a push-broadcast completion callback at most once. It then removes itself from the owner's
 * pending set and the handler queue, whether it was run directly or by the handler.
 */
package app.plugin.tasks;

import android.os.Handler;
import android.util.Log;

import wakeup.WakeupNotifier;

import java.util.LinkedHashSet;

public final class PushBroadcastTask implements Runnable {
    public final TaskSupplier callback;
    public final WakeupNotifier owner;
    public boolean finished;

    public PushBroadcastTask(WakeupNotifier owner, TaskSupplier callback) {
        this.owner = owner;
        this.callback = callback;
    }

    @Override
    public final void run() {
        // The finished flag makes repeated runs do nothing.
        if (this.finished) return;
        this.finished = true;
        WakeupNotifier outer = this.owner;
        LinkedHashSet pending = outer.pendingTasks;
        pending.remove(this);
        Handler handler = outer.handler;
        handler.removeCallbacks(this);
        try {
            this.callback.invoke();
        } catch (IllegalStateException e) {
            Log.w("WedoJPush", "Push broadcast was already finished");
        }
    }
}
