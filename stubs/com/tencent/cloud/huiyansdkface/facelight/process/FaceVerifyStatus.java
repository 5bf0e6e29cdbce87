// Stand-in for the face SDK's verify status: the current step (0 not started, 1 preview, 2 find
// face, 3 prepare, 4 live check, 5 will, 6 upload, 9 finished), the live-check mode (1 silent,
// 2 action, 3 reflect, -1 none), the detect state, and the record/action flags. Every change of
// step is told to the listener.
package com.tencent.cloud.huiyansdkface.facelight.process;

public class FaceVerifyStatus {
    public enum Mode {
        GRADE, MIDDLE, ADVANCED
    }

    public interface Listener {
        void onStatusChanged(int status);
    }

    private final Listener listener;
    private volatile int status;
    private volatile int maxStatus;
    private volatile int liveCheck = -1;
    private volatile int detectState;
    private volatile boolean recordDone;
    private volatile boolean actDone;

    public FaceVerifyStatus(Listener listener) {
        this.listener = listener;
    }

    /** Sets the current step. */
    public void c(int step) {
        status = step;
        maxStatus = Math.max(maxStatus, step);
        if (step <= 2) {
            recordDone = false;
            actDone = false;
        }
        listener.onStatusChanged(step);
    }

    /** Advances to the next step. */
    public void c() {
        c(Math.min(status + 1, 9));
    }

    /** Marks the record as finished (or not). */
    public void c(boolean done) {
        recordDone = done;
    }

    public boolean isRecordDone() { return recordDone; }

    public int f() { return status; }

    public int e() { return liveCheck; }

    public void e(int mode) { liveCheck = mode; }

    public int h() { return detectState; }

    public void setDetectState(int state) { detectState = state; }

    public int i() { return maxStatus; }

    /** Whether the actions of the action check were all seen. */
    public boolean m() { return actDone; }

    public void setActDone(boolean done) { actDone = done; }
}
