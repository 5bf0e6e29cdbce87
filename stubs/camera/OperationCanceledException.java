// Stand-in for CameraX (androidx.camera): CameraControl.OperationCanceledException.
package camera;

public class OperationCanceledException extends Exception {
    public OperationCanceledException(String message) {
        super(message);
    }
}
