// Stand-in for CameraX (androidx.camera): the camera2 capture-callback executor wrapper.
package camera;

public class CaptureCallbackHolder {
    public Object callback;
}
