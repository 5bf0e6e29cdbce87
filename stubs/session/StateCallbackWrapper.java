// Stand-in for CameraX (androidx.camera): CameraCaptureSessionCompat's state-callback executor wrapper.
package session;

import android.hardware.camera2.CameraCaptureSession;

public class StateCallbackWrapper {
    public CameraCaptureSession.StateCallback delegate;
}
