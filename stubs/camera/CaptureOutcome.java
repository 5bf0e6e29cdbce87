// Stand-in for CameraX (androidx.camera): CameraCaptureResult.
package camera;

public class CaptureOutcome {
}
