/*
 * Runnable that calls back into a SurfaceEncoder: type 0 runs runPending, and every other type
 * runs runDeferred.
 */
package app.camera;

public final class ScheduledTask implements Runnable {
    @Override
    public final void run() {
        switch (this.type) {
            case 0:
                this.target.runPending();
                return;
            default:
                this.target.runDeferred();
                return;
        }
    }

    public ScheduledTask(SurfaceEncoder target, int type) {
        this.type = type;
        this.target = target;
    }

    public final int type;
    public final SurfaceEncoder target;
}
