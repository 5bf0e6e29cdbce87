// Stand-in for CameraX (androidx.camera): Camera2CameraControlImpl.
package camera2;

import android.hardware.camera2.CameraCharacteristics;

import java.util.List;

public class CameraControlImpl {
    public ZoomControl zoomControl;
    public CameraCharacteristics characteristics;
    public ResultCallback resultCallback;

    /**
     * This stub and supportedAfMode return preferred unchecked; CameraX falls back to a mode the
     * camera supports.
     */
    public static Integer supportedAeMode(CameraCharacteristics characteristics, int preferred) {
        return preferred;
    }

    public long updateSessionConfig() {
        return 0L;
    }

    public void submitRequests(List requests) {
    }

    public int supportedAfMode(int preferred) {
        return preferred;
    }

    public void addResultListener(FocusResultListener listener) {
    }

    public static class ZoomControl {
        public Object impl;
    }

    public static class ResultCallback {
        public Object listeners;
    }
}
