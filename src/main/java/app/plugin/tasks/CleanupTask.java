/*
 * Runnable whose id picks one of two follow-ups on JPushBridge state. Id 0 flushes pending work
 * for the context, but only while the captured BackgroundEngine is still JPushBridge.pendingSink.
 * Any other id ends the engine, if there is one, and then signals that queued messages exist once
 * the foreground is ready.
 */
package app.plugin.tasks;

import android.content.Context;

import engine.BackgroundEngine;

public final class CleanupTask implements Runnable {
    public final int id;
    public final Context target;
    public final BackgroundEngine delegate;

    public CleanupTask(BackgroundEngine pushSink, Context context, int i) {
        this.id = i;
        this.delegate = pushSink;
        this.target = context;
    }

    @Override
    public final void run() {
        switch (this.id) {
            case 0:
                BackgroundEngine sink = this.delegate;
                Context context = this.target;
                // Identity check: if another sink has replaced this one since the task was
                // created, the task does nothing.
                if (JPushBridge.pendingSink == sink) {
                    JPushBridge.flushPending(context);
                }
                break;
            default:
                BackgroundEngine sink2 = this.delegate;
                if (sink2 != null) {
                    sink2.end();
                }
                if (JPushBridge.foregroundReady) {
                    Context context2 = this.target;
                    // An empty queue sends no notification, so the signal goes out only when there
                    // is something to read.
                    if (JPushBridge.loadQueue(context2).length() > 0) {
                        JPushBridge.notifyMessagesAvailable(context2);
                    }
                }
                break;
        }
    }
}
