/*
 * Settles the single outstanding reward request held in RewardFlow's static fields: it cancels the
 * scheduled timeout, clears the pending slot, then replies through the stored result with the
 * status and, when a code is given, the code and the saved state.
 */
package com.caltetro.wedo.rewards;

import kotlin.Pair;
import kotlin.collections.MapsKt;

import timeout.TimeoutTask;

import io.flutter.plugin.common.MethodChannel.Result;

public final class PendingRewardFinisher {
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
        Result methodResult = pending.result;
        // Clearing the slot before replying means a repeat call to this method finds nothing and
        // returns without answering again.
        RewardFlow.pendingRequest = null;
        if (code == null) {
            methodResult.success(MapsKt.mapOf(new Pair("status", status)));
            return;
        }
        methodResult.success(MapsKt.mapOf(new Pair[]{new Pair("status", status), new Pair("code", code), new Pair("state", pending.state)}));
    }
}
