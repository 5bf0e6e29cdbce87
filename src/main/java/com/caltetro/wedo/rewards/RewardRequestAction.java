/*
 * Lists the reward request kinds, each with the one-byte code and path that RewardRequestProof
 * writes into its byte record; the proof requires the caller's path to equal this one.
 */
package com.caltetro.wedo.rewards;

public enum RewardRequestAction {
    BIND_DEVICE(1, "/api/v1/notes-circle/wall/rewards/device-bindings"),
    ENROLL(2, "/api/v1/notes-circle/wall/rewards/enrollments"),
    SUBMIT_DAY(3, "/api/v1/notes-circle/wall/rewards/day-events"),
    MIGRATE(4, "/api/v1/notes-circle/wall/rewards/migrations"),
    CLAIM(5, "/api/v1/notes-circle/wall/rewards/claims");

    final int code;
    final String path;

    private RewardRequestAction(int code, String path) {
        this.code = code;
        this.path = path;
    }
}
