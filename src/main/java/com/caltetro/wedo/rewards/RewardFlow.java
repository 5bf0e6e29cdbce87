package com.caltetro.wedo.rewards;

import timeout.TimeoutTask;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.caltetro.wedo.MainActivity;

import transport.backend.MultiModeHandler;

import u7.r_2;

public final class RewardFlow {
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * These are static, so one request is pending across all instances. PendingRewardFinisher
     * clears both fields.
     */
    public static PendingRequest pendingRequest = null;
    public static TimeoutTask timeoutTask = null;
    public final Activity activity;
    public final r_2 registrar;

    public RewardFlow(MainActivity mainActivity, r_2 activityBinding) {
        this.activity = mainActivity;
        this.registrar = activityBinding;
        activityBinding.b(new MultiModeHandler(this, 15));
    }

}
