// Stand-in for CameraX (androidx.camera): the camera2 capture-sequence callback wrapper.
package session;

public class CaptureCallbackHolder {
    public Object callback;
}
