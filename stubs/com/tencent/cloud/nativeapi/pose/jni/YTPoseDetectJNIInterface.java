// Stand-in for the pose detection library's native side: it keeps the frames offered during the
// liveness check, says when enough were recorded, and keeps the best one (centre luma nearest 128).
package com.tencent.cloud.nativeapi.pose.jni;

import com.tencent.cloud.nativeapi.framework.common.YTImageData;

import java.util.HashMap;
import java.util.Map;

public final class YTPoseDetectJNIInterface {
    public interface IYtLoggerListener {
        void log(String tag, String msg);
    }

    /** Frames the native recording needs. */
    public static final int RECORD_FRAMES = 10;
    private static volatile IYtLoggerListener logger;
    private static final Map<String, Object> params = new HashMap<>();
    private static int recorded;
    private static YTImageData best;
    private static int bestDistance = Integer.MAX_VALUE;

    private YTPoseDetectJNIInterface() {}

    public static void setLoggerListener(IYtLoggerListener listener) {
        logger = listener;
    }

    public static synchronized void updateParam(String key, Object value) {
        params.put(key, value);
        log("updateParam " + key + "=" + value);
    }

    public static synchronized boolean isRecordingDone() {
        return recorded >= RECORD_FRAMES;
    }

    public static synchronized void reset() {
        recorded = 0;
        best = null;
        bestDistance = Integer.MAX_VALUE;
    }

    /** One face frame of the check, with its centre luma. */
    public static synchronized void offerFrame(byte[] nv21, int width, int height, int centre) {
        recorded++;
        int distance = Math.abs(centre - 128);
        if (distance < bestDistance) {
            bestDistance = distance;
            best = new YTImageData(nv21.clone(), width, height);
        }
    }

    public static synchronized YTImageData best() {
        return best;
    }

    static void log(String msg) {
        IYtLoggerListener l = logger;
        if (l != null) {
            l.log("YTPoseDetect", msg);
        }
    }
}
