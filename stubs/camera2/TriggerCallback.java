// Stand-in for CameraX (androidx.camera): FocusMeteringControl's AF-trigger capture callback.
package camera2;

public class TriggerCallback extends camera.CaptureCallback {
}
