package app.plugin.tasks;

import android.content.Context;

import shared.PushSink;

public final class CleanupTask implements Runnable {
    public final int id;
    public final Context target;
    public final PushSink delegate;

    public CleanupTask(PushSink pushSink, Context context, int i) {
        this.id = i;
        this.delegate = pushSink;
        this.target = context;
    }

    @Override
    public final void run() {
        switch (this.id) {
            case 0:
                PushSink sink = this.delegate;
                Context context = this.target;
                // Flushes only while this sink is still the pending one. A replaced sink's task
                // does nothing.
                if (JPushBridge.pendingSink == sink) {
                    JPushBridge.flushPending(context);
                }
                break;
            default:
                PushSink sink2 = this.delegate;
                // The sink may be null. The queue is checked only once foreground is ready, and it
                // notifies only when the queue is non-empty.
                if (sink2 != null) {
                    sink2.end();
                }
                if (JPushBridge.foregroundReady) {
                    Context context2 = this.target;
                    if (JPushBridge.loadQueue(context2).length() > 0) {
                        JPushBridge.notifyMessagesAvailable(context2);
                    }
                }
                break;
        }
    }
}
