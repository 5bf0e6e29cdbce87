// Stand-in for the face SDK's rotation helper: the EXIF-style rotate tag of the front/back camera
// image relative to the screen, and NV21 to JPEG with that rotation.
package com.tencent.cloud.huiyansdkface.facelight.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.view.WindowManager;

import java.io.ByteArrayOutputStream;

public final class RotateSetting {
    private static volatile int rotateTag = 1;
    private static volatile int rotateInfo = 1;

    private RotateSetting() {}

    /** Works out the tag (1-8) from the camera's mounting, its facing and the screen rotation. */
    public static void calRotateTag(Context context, int cameraId, int facing) {
        int screen = 0;
        if (context != null) {
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            if (wm != null) {
                screen = wm.getDefaultDisplay().getRotation() * 90;
            }
        }
        Camera.CameraInfo info = new Camera.CameraInfo();
        int orientation = 0;
        try {
            Camera.getCameraInfo(cameraId, info);
            orientation = info.orientation;
        } catch (RuntimeException e) {
            // unknown camera: no mounting rotation
        }
        boolean front = facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
        int degrees = front ? (orientation + screen) % 360 : (orientation - screen + 360) % 360;
        switch (degrees) {
            case 90:
                rotateTag = front ? 7 : 6;
                break;
            case 180:
                rotateTag = front ? 4 : 3;
                break;
            case 270:
                rotateTag = front ? 5 : 8;
                break;
            default:
                rotateTag = front ? 2 : 1;
        }
    }

    public static int getRotate() {
        return rotateTag;
    }

    public static void setRotateInfo(int info) {
        rotateInfo = info;
    }

    /** Compresses an NV21 frame to JPEG, turned (and mirrored) upright by the tag. */
    public static byte[] rawCamDataToJpg(int tag, byte[] nv21, int width, int height, boolean mirror) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        new YuvImage(nv21, ImageFormat.NV21, width, height, null)
                .compressToJpeg(new Rect(0, 0, width, height), 90, out);
        byte[] jpeg = out.toByteArray();
        Bitmap bitmap = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        if (bitmap == null) {
            return jpeg;
        }
        Matrix matrix = new Matrix();
        int degrees = tag == 3 || tag == 4 ? 180 : tag == 5 || tag == 6 ? 90 : tag == 7 || tag == 8 ? 270 : 0;
        matrix.postRotate(degrees);
        if (mirror && (tag == 2 || tag == 4 || tag == 5 || tag == 7)) {
            matrix.postScale(-1, 1);
        }
        Bitmap turned = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        out.reset();
        turned.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }
}
