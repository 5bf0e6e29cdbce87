// Stand-in for CameraX (androidx.camera): CameraCaptureCallback.
package camera;

public abstract class CaptureCallback {
    public void onCompleted(int captureConfigId, CaptureOutcome result) {
    }

    public void onFailed(int captureConfigId, com.apm.lite.d_2 failure) {
    }
}
