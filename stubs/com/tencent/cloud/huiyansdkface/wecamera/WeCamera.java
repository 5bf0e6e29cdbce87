// Stand-in for the camera library's camera: opens the android.hardware.Camera of the wanted
// facing at 640x480, hands each preview frame on, switches facing, and reports open failures
// (code 1) to the error hook.
package com.tencent.cloud.huiyansdkface.wecamera;

import android.content.Context;
import android.hardware.Camera;
import android.os.SystemClock;
import android.view.WindowManager;

import com.tencent.cloud.huiyansdkface.wecamera.config.PreviewSize;
import com.tencent.cloud.huiyansdkface.wecamera.config.feature.a_2;
import com.tencent.cloud.huiyansdkface.wecamera.error.b_2;
import com.tencent.cloud.huiyansdkface.wecamera.error.c_2;
import com.tencent.cloud.huiyansdkface.wecamera.hardware.v1.i_2;
import com.tencent.cloud.huiyansdkface.wecamera.preview.d_2;

public class WeCamera {
    public static final int WIDTH = 640;
    public static final int HEIGHT = 480;
    private final Context context;
    private final com.tencent.cloud.huiyansdkface.wecamera.a_2 listener;
    private final i_2 parameterHook;
    private final d_2 frameCallback;
    private a_2 facing;
    private Camera camera;

    public WeCamera(Context context, a_2 facing, com.tencent.cloud.huiyansdkface.wecamera.a_2 listener, i_2 parameterHook, d_2 frameCallback) {
        this.context = context;
        this.facing = facing;
        this.listener = listener;
        this.parameterHook = parameterHook;
        this.frameCallback = frameCallback;
    }

    public a_2 facing() {
        return facing;
    }

    public Camera camera() {
        return camera;
    }

    public void start() {
        int wanted = facing == a_2.FRONT ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
        Camera.CameraInfo info = new Camera.CameraInfo();
        int id = -1;
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == wanted) {
                id = i;
                break;
            }
        }
        if (id < 0) {
            b_2.report(new c_2(1, "no " + facing + " camera", null));
            return;
        }
        try {
            camera = Camera.open(id);
        } catch (RuntimeException e) {
            b_2.report(new c_2(1, "open camera " + id + " failed", e));
            return;
        }
        com.tencent.cloud.huiyansdkface.wecamera.hardware.v1.a_2 device =
                new com.tencent.cloud.huiyansdkface.wecamera.hardware.v1.a_2(camera, id);
        Camera.Parameters parameters = camera.getParameters();
        parameterHook.a(parameters, device);
        parameters.setPreviewSize(WIDTH, HEIGHT);
        camera.setParameters(parameters);
        int screen = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation() * 90;
        com.tencent.cloud.huiyansdkface.wecamera.hardware.a_2 opened = new com.tencent.cloud.huiyansdkface.wecamera.hardware.a_2(
                new com.tencent.cloud.huiyansdkface.wecamera.preview.b_2(facing, info.orientation, screen, (info.orientation + screen) % 360));
        camera.setPreviewCallback((data, cam) -> frameCallback.a(
                new com.tencent.cloud.huiyansdkface.wecamera.preview.a_2(data, SystemClock.elapsedRealtime())));
        listener.a(opened, device, new com.tencent.cloud.huiyansdkface.wecamera.config.a_2(new PreviewSize(WIDTH, HEIGHT)));
        camera.startPreview();
        listener.b(opened);
    }

    public void stop() {
        if (camera == null) {
            return;
        }
        camera.setPreviewCallback(null);
        camera.stopPreview();
        camera.release();
        camera = null;
        listener.a();
    }

    /** The facing a switch would go to. */
    public a_2 a() {
        return facing == a_2.FRONT ? a_2.BACK : a_2.FRONT;
    }

    /** Reopens the camera with the given facing, then tells the callback. */
    public void a(a_2 newFacing, f_2.c_2 callback) {
        stop();
        facing = newFacing;
        start();
        callback.onFinish();
    }
}
