// Stand-in for CameraX (androidx.camera): CameraCaptureCallback.
package camera;

public abstract class CaptureCallback {
    public void onCompleted(int captureConfigId, CaptureOutcome result) {
    }

    public void onFailed(int captureConfigId, Object failure) {
    }
}
