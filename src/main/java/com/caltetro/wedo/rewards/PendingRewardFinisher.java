package com.caltetro.wedo.rewards;

import M7.t_2;

import timeout.TimeoutTask;

import t7.p;

public final class PendingRewardFinisher {
    /**
     * Cancels the timeout first, then clears the pending request before answering, so its result
     * is answered at most once.
     */
    public static void finishPending(String status, String code) {
        TimeoutTask timeoutTask = RewardFlow.timeoutTask;
        if (timeoutTask != null) {
            RewardFlow.mainHandler.removeCallbacks(timeoutTask);
        }
        RewardFlow.timeoutTask = null;
        PendingRequest pending = RewardFlow.pendingRequest;
        if (pending == null) {
            return;
        }
        p methodResult = pending.result;
        RewardFlow.pendingRequest = null;
        // With no code, only status is sent. Otherwise code and the pending state go too.
        if (code == null) {
            methodResult.success(t_2.b(new L7.e("status", status)));
            return;
        }
        methodResult.success(t_2.c(new L7.e[]{new L7.e("status", status), new L7.e("code", code), new L7.e("state", pending.state)}));
    }
}
