// Stand-in for the pose detection library: starts a check of the given actions on a tracker (the
// recording goes on until reset) and hands out the best frame on a worker thread.
package com.tencent.cloud.nativeapi.pose;

import android.content.Context;

import com.tencent.cloud.huiyansdkface.facelight.process.listeners.d_2;
import com.tencent.cloud.nativeapi.face.YTFaceTracker;
import com.tencent.cloud.nativeapi.pose.data.YTActRefData;
import com.tencent.cloud.nativeapi.pose.jni.YTPoseDetectJNIInterface;

public final class YTPoseDetectInterface {
    public interface PoseDetectResult {
        void onFailed(int code, String message, String detail);

        void onSuccess();
    }

    private static volatile int[] actions = new int[0];

    private YTPoseDetectInterface() {}

    public static void start(Context context, int rotate, YTFaceTracker tracker, int[] poseActions, PoseDetectResult result) {
        if (tracker == null) {
            result.onFailed(-1, "no tracker", "");
            return;
        }
        actions = poseActions.clone();
        result.onSuccess();
    }

    /** The actions of the running check. */
    public static int[] actions() {
        return actions;
    }

    public static void getActReflectDataOnSubThread(d_2 listener) {
        new Thread(() -> listener.a(new YTActRefData(YTPoseDetectJNIInterface.best())), "YTActRefData").start();
    }
}
