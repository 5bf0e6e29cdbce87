/*
 * Carries JPush custom message text to the app's own receiver as an explicit broadcast, then hands
 * it to JPushBridge.mainHandler while holding the broadcast open. Companion.dispatch sends the
 * broadcast. onReceive calls goAsync, queues a delayed task on JPushBridge.wakeupNotifier's
 * handler, then posts a PluginTaskRunner carrying the text. finishResult finishes a PendingResult
 * when one is given.
 */
package com.caltetro.wedo;

import app.plugin.tasks.TaskSupplier;
import app.plugin.tasks.PluginTaskRunner;
import app.plugin.tasks.JPushBridge;
import app.plugin.tasks.PushBroadcastTask;

import wakeup.WakeupNotifier;

import kotlin.Unit;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import kotlin.text.Charsets;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import org.jetbrains.annotations.NotNull;

public final class WedoJPushDeliveryReceiver extends BroadcastReceiver {

    private static final String EXTRA_MESSAGE = "message";
    private static final String ACTION = "com.caltetro.wedo.action.DELIVER_JPUSH";
    @NotNull
    public static final Companion Companion = new Companion(null);

    /**
     * Finishes the given PendingResult, ignores null, and returns Unit.INSTANCE.
     */
    public static Unit finishResult(PendingResult result) {
        return onReceive$lambda$0(result);
    }

    private static final Unit onReceive$lambda$0(PendingResult result) {
        if (result != null) {
            result.finish();
        }
        return Unit.INSTANCE;
    }

    @Override
    public void onReceive(@NotNull Context context, @NotNull Intent intent) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(intent, "intent");
        // Only this private action with a non-null message extra is handled. Anything else returns
        // without calling goAsync.
        if (Intrinsics.areEqual(intent.getAction(), ACTION)) {
            String message = intent.getStringExtra(EXTRA_MESSAGE);
            if (message != null) {
                // goAsync keeps the broadcast alive after onReceive returns, until the
                // PendingResult is finished.
                PendingResult asyncResult = goAsync();
                Context applicationContext = context.getApplicationContext();
                Intrinsics.checkNotNullExpressionValue(applicationContext, "getApplicationContext(...)");
                TaskSupplier finishCallback = new TaskSupplier(asyncResult, 1);
                WakeupNotifier deliveryQueue = JPushBridge.wakeupNotifier;
                PushBroadcastTask timeoutTask = new PushBroadcastTask(deliveryQueue, finishCallback);
                // Recorded in the notifier's pendingTasks before it is posted with an 8000 ms
                // delay.
                deliveryQueue.pendingTasks.add(timeoutTask);
                // Schedule the timeout task; run it at once if it cannot be posted
                if (!deliveryQueue.handler.postDelayed(timeoutTask, 8000L)) {
                    timeoutTask.run();
                }
                // The runner gets the message, the application context and a callback built from
                // the timeout task. If the main handler refuses the post, that callback is invoked
                // here instead.
                TaskSupplier cancelCallback = new TaskSupplier(timeoutTask, 0);
                if (!JPushBridge.mainHandler.post(new PluginTaskRunner(message, cancelCallback, applicationContext, 0))) {
                    cancelCallback.invoke();
                }
            }
        }
    }

    public static final class Companion {
        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        private Companion() {
        }

        public final void dispatch(@NotNull Context context, @NotNull String content) {
            Intrinsics.checkNotNullParameter(context, "context");
            Intrinsics.checkNotNullParameter(content, "content");
            byte[] bytes = content.getBytes(Charsets.UTF_8);
            Intrinsics.checkNotNullExpressionValue(bytes, "getBytes(...)");
            // The limit is on UTF-8 bytes, not characters. For example, 1500 characters of
            // three-byte CJK text make 4500 bytes and are dropped with no error, while 4000 ASCII
            // characters pass.
            if (bytes.length <= 4000) {
                Context applicationContext = context.getApplicationContext();
                // The intent names this component and its action, so only this receiver gets it
                // and onReceive's action check passes.
                Intent intent = new Intent(applicationContext, WedoJPushDeliveryReceiver.class).setAction(WedoJPushDeliveryReceiver.ACTION).putExtra(WedoJPushDeliveryReceiver.EXTRA_MESSAGE, content);
                applicationContext.sendBroadcast(intent);
            }
        }
    }
}
