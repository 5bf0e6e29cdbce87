// Stand-in for the reflect (screen light) liveness check: it shows each colour of the sequence on
// the screen (through the listener) and reads the face's luma in the next frame; a live face
// follows the light, so the check passes when the lumas spread by at least 10.
package com.tencent.cloud.nativeapi.reflect;

import android.graphics.Color;
import android.hardware.Camera;

import com.tencent.cloud.nativeapi.reflect.jni.YTAGReflectLiveCheckJNIInterface;
import com.tencent.cloud.nativeapi.reflect.jni.cppDefine.RawImgData;

public final class YTAGReflectLiveCheckInterface {
    public interface LightLiveCheckResult {
        void onFailed(int code, String message, String tips);

        void onReflectLiveImgData(RawImgData data);

        void onSuccess(ReflectionData data);
    }

    public interface IYTReflectListener {
        float onGetAppBrightness();

        void onReflectEvent(int color, float brightness);

        void onReflectStart(long startTime);
    }

    private static IYTReflectListener reflectListener;
    private static LightLiveCheckResult result;
    private static int[] colors = new int[0];
    private static int[] lumas = new int[0];
    private static int step = -1;

    private YTAGReflectLiveCheckInterface() {}

    public static synchronized void setReflectListener(IYTReflectListener listener) {
        reflectListener = listener;
    }

    public static synchronized void prepareForRestart() {
        step = -1;
        result = null;
    }

    public static synchronized boolean shouldTrackDelayFrameForReflectFinish() {
        return step >= 0;
    }

    public static void start(Camera camera, int rotate, String colorData, LightLiveCheckResult checkResult) {
        IYTReflectListener listener;
        synchronized (YTAGReflectLiveCheckInterface.class) {
            if (camera == null || colorData == null || colorData.isEmpty()) {
                checkResult.onFailed(1, "no camera or colours", "");
                return;
            }
            String[] parts = colorData.split(",");
            colors = new int[parts.length];
            for (int i = 0; i < parts.length; i++) {
                colors[i] = Color.parseColor(parts[i].trim());
            }
            lumas = new int[parts.length];
            result = checkResult;
            step = 0;
            listener = reflectListener;
        }
        log("start colours=" + colors.length);
        if (listener != null) {
            listener.onReflectStart(System.currentTimeMillis());
            listener.onReflectEvent(colors[0], listener.onGetAppBrightness());
        }
    }

    /** The face's luma in the frame shown under the current colour. */
    public static void onFrame(int luma) {
        IYTReflectListener listener;
        LightLiveCheckResult done = null;
        int next = 0;
        synchronized (YTAGReflectLiveCheckInterface.class) {
            if (step < 0) {
                return;
            }
            lumas[step++] = luma;
            listener = reflectListener;
            if (step < colors.length) {
                next = colors[step];
            } else {
                done = result;
                step = -1;
                result = null;
            }
        }
        if (done == null) {
            if (listener != null) {
                listener.onReflectEvent(next, listener.onGetAppBrightness());
            }
            return;
        }
        int min = 255, max = 0;
        for (int l : lumas) {
            min = Math.min(min, l);
            max = Math.max(max, l);
        }
        log("lumas " + min + ".." + max);
        done.onReflectLiveImgData(new RawImgData(luma));
        if (max - min >= 10) {
            done.onSuccess(new ReflectionData(colors.clone(), lumas.clone()));
        } else {
            done.onFailed(3, "no reflection", "请在光线正常处重试");
        }
    }

    private static void log(String msg) {
        YTAGReflectLiveCheckJNIInterface.IYtLoggerListener l = YTAGReflectLiveCheckJNIInterface.logger;
        if (l != null) {
            l.log("YTAGReflect", msg);
        }
    }
}
