/*
 * Handles each camera preview frame for FacePage, routing it by the value of faceVerifyStatus.f().
 * Frames go to the frame collector while f() is below 6, and to the detection process while f() is
 * 2 to 5. When f() is 6, or detectState is 2 without the will SDK, the first such frame becomes a
 * blurred still that is shown on the UI thread. Apart from the status checks, each frame may also
 * go to the frame executor and to the sampler.
 */
package app.face;

import app.crash.report.FacePageUiTask;
import app.camera.CallbackDispatcher;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.tencent.cloud.huiyansdkface.facelight.common.RotateSetting;
import com.tencent.cloud.huiyansdkface.facelight.provider.WbFaceModeProviders;
import com.tencent.cloud.huiyansdkface.normal.thread.ThreadOperate;
import com.tencent.cloud.huiyansdkface.normal.tools.WLogger;
import com.tencent.cloud.nativeapi.reflect.YTAGReflectLiveCheckInterface;

public final class PreviewFrameCallback implements com.tencent.cloud.huiyansdkface.wecamera.preview.d_2 {
    public final FacePage facePage;

    public PreviewFrameCallback(FacePage facePage) {
        this.facePage = facePage;
    }

    @Override
    public final void a(com.tencent.cloud.huiyansdkface.wecamera.preview.a_2 frame) {
        frame.a();
        if (this.facePage.faceVerifyStatus.f() < 6) {
            this.facePage.frameCollector.a(frame);
        }
        frameHandling:
        {
            // An f() of 0 only logs an error. The executor and sampler steps after the labeled
            // block still run for that frame.
            if (this.facePage.faceVerifyStatus.f() != 0) {
                if (this.facePage.faceVerifyStatus.f() == 2 || this.facePage.faceVerifyStatus.f() == 3 || this.facePage.faceVerifyStatus.f() == 4 || this.facePage.faceVerifyStatus.f() == 5) {
                    if (this.facePage.faceVerifyStatus.f() == 5) {
                        WbFaceModeProviders.faceMode().onPreviewFrame(frame.b());
                    }
                    // once the reflect upload is being prepared, further frames skip detection
                    if (this.facePage.faceVerifyStatus.f() == 4 && this.facePage.faceVerifyStatus.e() == 3 && this.facePage.faceVerifyStatus.h() > 1
                            && !YTAGReflectLiveCheckInterface.shouldTrackDelayFrameForReflectFinish()) {
                        // Leaving the label skips the last-picture step as well as detection. The
                        // executor submit and the sampling below still run.
                        break frameHandling;
                    }
                    // When f() is 5, the same data has already gone to the face mode provider
                    // before it reaches detection.
                    this.facePage.detectProcess.a(frame.b(), this.facePage.previewWidth, this.facePage.previewHeight);
                }
                // This block is not limited to the detection states. For example, f()=1 with
                // detectState 2 and no will SDK reaches it, and so does f()=6.
                if (this.facePage.faceVerifyStatus.f() == 6 || (this.facePage.detectState == 2 && !WbFaceModeProviders.isUseWillSdk())) {
                    byte[] frameData = frame.b();
                    // lastPicShown is set after the first attempt even when decoding or blurring
                    // returned null. The still is therefore tried only once per page.
                    if (!this.facePage.lastPicShown) {
                        WLogger.d("T", "showLastPic");
                        // The raw preview bytes are rotated and turned into JPEG with the current
                        // rotation, so that BitmapFactory can decode them.
                        byte[] rawCamDataToJpg = RotateSetting.rawCamDataToJpg(RotateSetting.getRotate(), frameData, this.facePage.previewWidth, this.facePage.previewHeight, true);
                        Bitmap decodeByteArray = BitmapFactory.decodeByteArray(rawCamDataToJpg, 0, rawCamDataToJpg.length);
                        if (decodeByteArray != null) {
                            Bitmap blurred = com.tencent.cloud.huiyansdkface.facelight.tools.component.a_2.a(this.facePage.getActivity(), decodeByteArray);
                            if (blurred != null) {
                                // The blurred bitmap goes to the UI thread as a FacePageUiTask
                                // with code 3; this callback never touches views directly.
                                ThreadOperate.runOnUiThread(new FacePageUiTask(this.facePage, blurred, 3, false));
                            } else {
                                WLogger.e("T", "showLastPic blur is null");
                            }
                        } else {
                            WLogger.e("T", "onPreviewFrame bitmap is null");
                        }
                        this.facePage.lastPicShown = true;
                    }
                }
            } else {
                WLogger.e("T", "faceVerifyStatus current status not init!");
            }
        }
        // When submitFrames is set, the frame is wrapped as dispatcher code 18 and handed to
        // frameExecutor.
        if (this.facePage.submitFrames) {
            this.facePage.frameExecutor.submit(new CallbackDispatcher(frame, 18));
        }
        // Sampling happens only when both sdkManager.f().I0() and frameSampler.b() return true.
        if (this.facePage.sdkManager.f().I0() && this.facePage.frameSampler.b()) {
            this.facePage.frameSampler.a(frame.b());
        }
    }
}
