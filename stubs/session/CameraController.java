// Stand-in for CameraX (androidx.camera): Camera2CameraControlImpl's torch control.
package session;

public class CameraController {
    public void setTorch(int mode) {
    }
}
