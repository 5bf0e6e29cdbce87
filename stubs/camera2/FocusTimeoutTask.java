// Stand-in for CameraX (androidx.camera): FocusMeteringControl's timeout and auto-cancel tasks.
package camera2;

public class FocusTimeoutTask implements Runnable {
    public FocusTimeoutTask(FocusMeteringController controller, long counter, int kind) {
    }

    @Override
    public void run() {
    }
}
