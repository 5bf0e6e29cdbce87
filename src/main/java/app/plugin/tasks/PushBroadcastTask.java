package app.plugin.tasks;

import android.os.Handler;
import android.util.Log;

import broadcast.BroadcastTracker;

import java.util.LinkedHashSet;

public final class PushBroadcastTask implements Runnable {
    public final RewardKeys callback;
    public final BroadcastTracker owner;
    public boolean finished;

    public PushBroadcastTask(BroadcastTracker owner, RewardKeys callback) {
        this.owner = owner;
        this.callback = callback;
    }

    @Override
    public final void run() {
        // Repeat runs are no-ops. Removing itself from pendingTasks and the handler queue stops a
        // second scheduled run.
        if (this.finished) return;
        this.finished = true;
        BroadcastTracker outer = this.owner;
        LinkedHashSet pending = (LinkedHashSet) outer.pendingTasks;
        pending.remove(this);
        Handler handler = (Handler) outer.handler;
        handler.removeCallbacks(this);
        try {
            this.callback.finish();
        } catch (IllegalStateException e) {
            Log.w("WedoJPush", "Push broadcast was already finished");
        }
    }
}
