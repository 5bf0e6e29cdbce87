// Stand-in for CameraX (androidx.camera): CameraControl.OperationCanceledException.
package core;

public class CancelledException extends Exception {
    public CancelledException(String message) {
        super(message);
    }
}
