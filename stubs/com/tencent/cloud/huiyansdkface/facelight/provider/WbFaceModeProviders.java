// Stand-in for the face SDK's face-mode provider: whether the will SDK runs the will step, the
// permissions the mode needs, and the hooks it is given (status codes, frames of the will step,
// kept for the will video).
package com.tencent.cloud.huiyansdkface.facelight.provider;

import android.Manifest;
import android.app.FragmentManager;

import com.tencent.cloud.huiyansdkface.normal.tools.WLogger;

public final class WbFaceModeProviders {
    private static volatile boolean useWillSdk;
    private static final FaceMode MODE = new FaceMode();

    private WbFaceModeProviders() {}

    /** Set at start: whether the will SDK runs (asks questions in) the will step. */
    public static void configure(boolean willSdk) {
        useWillSdk = willSdk;
    }

    public static boolean isUseWillSdk() {
        return useWillSdk;
    }

    public static FaceMode faceMode() {
        return MODE;
    }

    public static final class FaceMode {
        private static final int MAX_WILL_FRAMES = 50;
        public volatile int lastStatus = -1;
        public volatile int width;
        public volatile int height;
        private final java.util.List<byte[]> willFrames = new java.util.ArrayList<>();

        public void onFaceStatusChanged(int status) {
            if (status != lastStatus) {
                WLogger.d("FaceMode", "face status " + status);
            }
            lastStatus = status;
        }

        /** The preview size of the frames given. */
        public void setFrameSize(int frameWidth, int frameHeight) {
            width = frameWidth;
            height = frameHeight;
        }

        /** A frame of the will step, kept for the will video. */
        public synchronized void onPreviewFrame(byte[] frame) {
            if (willFrames.size() < MAX_WILL_FRAMES) {
                willFrames.add(frame.clone());
            }
        }

        public synchronized byte[][] takeWillFrames() {
            byte[][] frames = willFrames.toArray(new byte[0][]);
            willFrames.clear();
            return frames;
        }

        public synchronized void stopWill(FragmentManager fragmentManager) {
            willFrames.clear();
        }

        /** The camera, and the microphone when the will SDK asks its questions. */
        public PermissionInfo.PermissionList getPermissionList() {
            PermissionInfo.PermissionList list = new PermissionInfo.PermissionList();
            list.tips.add(new PermissionInfo.PermissionTip(Manifest.permission.CAMERA,
                    "刷脸需要使用相机", "用户没有授权相机权限"));
            if (useWillSdk) {
                list.tips.add(new PermissionInfo.PermissionTip(Manifest.permission.RECORD_AUDIO,
                        "意愿确认需要使用麦克风", "用户没有授权录音权限"));
            }
            return list;
        }
    }
}
