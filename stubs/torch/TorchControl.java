// Stand-in for CameraX (androidx.camera): TorchControl.
package torch;

public class TorchControl {
    public boolean hasFlashUnit;
    public boolean active;
    public boolean torchEnabled;
    public Object cameraControl;
    public Object enableTorchCompleter;

    /**
     * Does nothing in this stub.
     */
    public void setTorchState(int state) {
    }
}
