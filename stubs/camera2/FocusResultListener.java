// Stand-in for CameraX (androidx.camera): FocusMeteringControl's capture-result listener.
package camera2;

public class FocusResultListener {
    public FocusResultListener(FocusMeteringController controller, boolean continuousAf, long sessionUpdateId) {
    }
}
