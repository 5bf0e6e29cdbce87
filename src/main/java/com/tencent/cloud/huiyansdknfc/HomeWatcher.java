/*
 * Turns the system's close-system-dialogs broadcast into listener calls: reason "homekey" calls
 * onHomePressed and reason "recentapps" calls onHomeLeave. start registers a receiver on the given
 * context and stop unregisters it. Both may be called more than once, and after stop, start
 * registers a new receiver. The listener can be set or replaced at any time because each broadcast
 * reads the current one.
 */
package com.tencent.cloud.huiyansdknfc;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.tencent.cloud.huiyansdkface.normal.tools.WLogger;

/**
 * Tells the listener when the Home key (onHomePressed) or the recent-apps key (onHomeLeave) is
 * pressed, from the system's close-system-dialogs broadcast, between start and stop.
 */
public class HomeWatcher {
    private static final String REASON = "reason";
    private static final String REASON_HOME_KEY = "homekey";
    private static final String REASON_RECENT_APPS = "recentapps";

    private final Context context;
    private final IntentFilter filter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
    /**
     * Read on each broadcast, so setListener can change it while the receiver is registered.
     */
    private OnHomeListener listener;
    private BroadcastReceiver receiver;

    public interface OnHomeListener {
        void onHomePressed();

        void onHomeLeave();
    }

    public HomeWatcher(Context context) {
        this.context = context;
    }

    public void setListener(OnHomeListener listener) {
        this.listener = listener;
    }

    public void start() {
        // A second start keeps the registered receiver instead of adding another.
        if (receiver != null) {
            return;
        }
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String reason = intent.getStringExtra(REASON);
                // Read once, so the null check and the call use the same listener even if
                // setListener runs in between.
                OnHomeListener homeListener = listener;
                if (reason == null || homeListener == null) {
                    return;
                }
                WLogger.d("HomeWatcher", "close system dialogs, reason=" + reason);
                // Reasons other than these two are ignored.
                if (REASON_HOME_KEY.equals(reason)) {
                    homeListener.onHomePressed();
                } else if (REASON_RECENT_APPS.equals(reason)) {
                    homeListener.onHomeLeave();
                }
            }
        };
        // The broadcast comes from the system, which reaches a receiver that is not exported.
        if (Build.VERSION.SDK_INT >= 33) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
    }

    public void stop() {
        if (receiver == null) {
            return;
        }
        // unregisterReceiver throws IllegalArgumentException for a receiver the context does not
        // hold; it is logged instead.
        try {
            context.unregisterReceiver(receiver);
        } catch (IllegalArgumentException e) {
            WLogger.w("HomeWatcher", "receiver was not registered: " + e);
        }
        // Cleared so a later start registers again.
        receiver = null;
    }
}
