// Stand-in for CameraX (androidx.camera): Camera2ImplConfig: capture-request options as a Config.
package interop;

import android.hardware.camera2.CaptureRequest;

public class CaptureOptions extends camera.OptionSet {
    public CaptureOptions(core.FrozenOptions options, int kind) {
    }

    public static Object option(CaptureRequest.Key key) {
        return key;
    }
}
