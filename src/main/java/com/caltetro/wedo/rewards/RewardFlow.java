/*
 * Holds state shared across the reward flow: one main-thread handler, the pending request slot and
 * its timeout task, all static so PendingRewardFinisher can reach them. Building an instance
 * installs a Callbacks handler on the given channel.
 */
package com.caltetro.wedo.rewards;

import timeout.TimeoutTask;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.caltetro.wedo.MainActivity;

import transport.backend.Callbacks;

import io.flutter.plugin.common.MethodChannel;

public final class RewardFlow {
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());
    public static PendingRequest pendingRequest = null;
    public static TimeoutTask timeoutTask = null;
    public final Activity activity;
    public final MethodChannel channel;

    public RewardFlow(MainActivity mainActivity, MethodChannel channel) {
        this.activity = mainActivity;
        this.channel = channel;
        channel.setHandler(new Callbacks(this, 15));
    }

}
