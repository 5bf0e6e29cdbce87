package timeout;

import com.caltetro.wedo.rewards.PendingRequest;
import com.caltetro.wedo.rewards.PendingRewardFinisher;
import com.caltetro.wedo.rewards.RewardFlow;

/**
 * Ends a WeChat request that got no reply in time: if the flow's request is still the pending
 * one, it is answered with status "pending".
 */
public final class TimeoutTask implements Runnable {
    public final RewardFlow flow;
    public final int kind;

    public TimeoutTask(RewardFlow flow, int kind) {
        this.flow = flow;
        this.kind = kind;
    }

    @Override
    public void run() {
        PendingRequest pending = RewardFlow.pendingRequest;
        if (pending != null && pending.owner == flow) {
            PendingRewardFinisher.finishPending("pending", null);
        }
    }
}
