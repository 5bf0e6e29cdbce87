/*
 * Immutable record of one outstanding reward request: the RewardFlow that started it, the channel
 * result to answer, and two strings for state and transaction. PendingRewardFinisher reads the
 * result and the state when it replies.
 */
package com.caltetro.wedo.rewards;

import io.flutter.plugin.common.MethodChannel.Result;

public final class PendingRequest {
    public final RewardFlow owner;
    public final Result result;
    public final String state;
    public final String transaction;

    public PendingRequest(RewardFlow rewardFlow, Result methodResult, String state, String transaction) {
        this.owner = rewardFlow;
        this.result = methodResult;
        this.state = state;
        this.transaction = transaction;
    }

    @Override
    public final boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (object instanceof PendingRequest) {
            PendingRequest other = (PendingRequest) object;
            if (this.owner.equals(other.owner) && this.result.equals(other.result) && this.state.equals(other.state) && this.transaction.equals(other.transaction)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // Gives the same value as hashing owner, result, state and transaction in that order with
        // multiplier 31, so objects that are equal under equals share a hash.
        return this.transaction.hashCode() + ((this.result.hashCode() + this.owner.hashCode() * 31) * 31 + this.state.hashCode()) * 31;
    }

    @Override
    public final String toString() {
        return "Pending(owner=" + this.owner + ", result=" + this.result + ", state=" + this.state + ", transaction=" + this.transaction + ")";
    }
}
