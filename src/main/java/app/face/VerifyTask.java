/*
 * Runs one of five page jobs, chosen by type. Type 0 checks the recorded will video, then either
 * fails, uploads the video and continues from the upload callback, or continues verification at
 * once. Type 1 sizes the face frame to the preview and starts the countdown. Type 2 resets and
 * starts the reflect light check, and type 3 destroys the tracker. Any other type encodes the
 * buffered video frames in order and then moves on to the upload step.
 */
package app.face;

import com.tencent.cloud.huiyansdkface.facelight.common.KycWaSDK;
import com.tencent.cloud.huiyansdkface.facelight.common.RotateSetting;
import com.tencent.cloud.huiyansdkface.facelight.provider.WbFaceModeProviders;
import com.tencent.cloud.huiyansdkface.normal.tools.WLogger;
import com.tencent.cloud.nativeapi.framework.common.YTImageData;
import com.tencent.cloud.nativeapi.pose.jni.YTPoseDetectJNIInterface;
import com.tencent.cloud.nativeapi.reflect.YTAGReflectLiveCheckInterface;

import app.util.LogHelper;

public final class VerifyTask implements Runnable {
    public final int type;
    public final FacePage facePage;

    public VerifyTask(FacePage facePage, int type) {
        this.type = type;
        this.facePage = facePage;
    }

    @Override
    public final void run() {
        switch (this.type) {
            case 0:
                WLogger.d("T", "Ready Go！");
                WLogger.i("T", "checkWillVideo");
                if (this.facePage.willVideo != null) {
                    // With faceConfig.L() set, a video under 50000 bytes ends the flow with error
                    // -10 and the size appended to the message. For example, 42000 bytes gives
                    // "willVideo is too small!42000".
                    if (this.facePage.faceConfig.L() && this.facePage.willVideo.length() < 50000L) {
                        WLogger.e("T", "willVideo is too small! ");
                        this.facePage.onFaceError(-10, "willVideo is too small!" + this.facePage.willVideo.length());
                        return;
                    } else if (this.facePage.faceConfig.b0()) {
                        this.facePage.willVideoPath = this.facePage.willVideo.getAbsolutePath();
                        WLogger.i("T", "willVideoPath=" + this.facePage.willVideoPath);
                        WLogger.d("T", "upload will video!");
                        this.facePage.willUploader.a(this.facePage.appContext, true, this.facePage.willVideo, new WillProcessCallback(this.facePage, 0));
                        return;
                    } else if (this.facePage.faceConfig.g0() || ("0".equals(this.facePage.willVideoFlag) && this.facePage.faceConfig.T())) {
                        WLogger.d("T", "just upload will video!");
                        this.facePage.willUploader.a(this.facePage.appContext, false, this.facePage.willVideo, new WillProcessCallback(this.facePage, 0));
                        return;
                    } else {
                        // When no upload applies, only the path is kept and the code falls through
                        // to continueVerify.
                        this.facePage.willVideoPath = this.facePage.willVideo.getAbsolutePath();
                        WLogger.i("T", "willVideoPath=" + this.facePage.willVideoPath);
                    }
                } else {
                    WLogger.d("T", "will video is null！");
                    // A missing video ends the flow only when the will SDK is in use and both Y()
                    // and L() are set. Otherwise verification continues without a video.
                    if (WbFaceModeProviders.isUseWillSdk() && this.facePage.faceConfig.Y() && this.facePage.faceConfig.L()) {
                        this.facePage.onFaceError(-10, "willVideo is null!");
                        return;
                    }
                }
                this.facePage.continueVerify();
                return;
            case 1:
                // The face frame is sized to the preview dimensions before the countdown starts.
                this.facePage.faceFrame.a(this.facePage.previewWidth, this.facePage.previewHeight);
                this.facePage.startCountdown();
                return;
            case 2: {
                WLogger.d("T", "startReflect：" + Thread.currentThread().getName());
                // prepareForRestart is called at the start of every run, so each start begins from
                // a reset reflect state.
                YTAGReflectLiveCheckInterface.prepareForRestart();
                String colorData = this.facePage.faceConfig.d();
                WLogger.d("T", "colorData=" + colorData);
                int count = this.facePage.sdkManager.k();
                WLogger.w("T", "start count=" + count);
                // A positive k() means a start has already happened. The event records that count
                // and j(), then the reflect check is reset again and E() then D() are called.
                if (count > 0) {
                    WLogger.w("T", "多次start:" + count);
                    KycWaSDK instance = KycWaSDK.getInstance();
                    StringBuilder o = com.tencent.cloud.huiyansdkface.facelight.config.cdn.f_2.o(count, "count=", ",record=");
                    o.append(this.facePage.sdkManager.j());
                    instance.trackCustomKVEvent(facePage.getActivity(), "facepage_reflect_duplicate_start", o.toString(), null);
                    YTAGReflectLiveCheckInterface.prepareForRestart();
                    this.facePage.sdkManager.E();
                    this.facePage.sdkManager.D();
                }
                // d() and c() run on every start, after any duplicate handling and before the
                // check begins.
                this.facePage.sdkManager.d();
                this.facePage.sdkManager.c();
                // The check's result goes to a LightCheckResultListener for the same page.
                YTAGReflectLiveCheckInterface.start(this.facePage.openedCamera, RotateSetting.getRotate(), colorData, new LightCheckResultListener(this.facePage));
                return;
            }
            case 3:
                // The tracker is destroyed and nulled only when present, so running type 3 again
                // does nothing.
                if (this.facePage.ytTracker != null) {
                    WLogger.d("T", "yttracker destroy");
                    FacePage.appendLog("T", "yttracker destroy");
                    this.facePage.ytTracker.destroy();
                    this.facePage.ytTracker = null;
                    return;
                }
                return;
            default: {
                WLogger.d("T", "start encode");
                int rotate = RotateSetting.getRotate();
                WLogger.i("T", "encodeVideo:" + rotate);
                int frameWidth = this.facePage.previewWidth;
                int frameHeight = this.facePage.previewHeight;
                // Rotate values 5 to 8 swap the frame dimensions. For example, a 640x480 preview
                // with rotate 6 is labeled 480 wide and 640 high.
                if (rotate == 5 || rotate == 6 || rotate == 7 || rotate == 8) {
                    int swap = frameHeight;
                    frameHeight = frameWidth;
                    frameWidth = swap;
                }
                StringBuilder sb = com.tencent.cloud.huiyansdkface.facelight.config.cdn.f_2.q("收到视频上传通知，每帧width：",
                        frameWidth, " 每帧height: ", frameHeight, " 帧数: ");
                LogHelper.appendAndLog(this.facePage.videoFrames.length, "T", sb);
                // The encoder's NV format is sent to the pose detector before any frame is queued.
                YTPoseDetectJNIInterface.updateParam("video_color_format_type", this.facePage.videoEncoder.getNvFormat());
                // The count is reset before the loop, so the final log shows only this run's
                // frames. Each frame is queued and then encoded before the next one.
                this.facePage.encodedFrameCount = 0;
                for (int index = 0; index < this.facePage.videoFrames.length; index++) {
                    YTImageData yTImageData = new YTImageData(this.facePage.videoFrames[index], frameWidth, frameHeight);
                    this.facePage.videoEncoder.queueFrameH264(yTImageData);
                    this.facePage.videoEncoder.encodeH264();
                    this.facePage.encodedFrameCount++;
                }
                LogHelper.appendAndLog(this.facePage.encodedFrameCount, "T", new StringBuilder("encode finish! Frame count: "));
                WLogger.d("T", "onEncodeFinish");
                // The upload step follows encoding on the same thread, once every frame has been
                // encoded.
                FacePage.onUploadStep(this.facePage, false);
                return;
            }
        }
    }
}
