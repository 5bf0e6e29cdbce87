package com.cloudwebrtc.webrtc.utils;

import com.caltetro.wedo.rewards.RewardChannel;

import io.flutter.plugin.common.MethodChannel.Result;

/**
 * Answers a failed reward device request with an error on the main thread, unless the channel
 * has been closed meanwhile.
 */
public final class RewardFailureTask implements Runnable {
    public final RewardChannel channel;
    public final Result result;
    public final int kind;

    public RewardFailureTask(RewardChannel channel, Result result, int kind) {
        this.channel = channel;
        this.result = result;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (!channel.closed.get()) {
            result.error("REWARD_DEVICE_FAILED", "\u8bbe\u5907\u9a8c\u8bc1\u5931\u8d25\uff0c\u8bf7\u7a0d\u540e\u91cd\u8bd5", null);
        }
    }
}
