/*
 * Receives will-flow process results for FacePage, with type choosing the role. Type 0 follows the
 * will-video upload started by VerifyTask: success calls continueVerify and failure reports a
 * failed verify result. Other types follow the final upload: each outcome is tracked as a
 * facepage_upload_result event before the result goes to onVerifyResult, and network retry notices
 * show the network-bad tip. onEnterWillAnswer acts the same for every type and does its main work
 * only when its int argument is 2.
 */
package app.face;

import android.view.View;

import com.tencent.cloud.huiyansdkface.facelight.common.KycWaSDK;
import com.tencent.cloud.huiyansdkface.facelight.common.RotateSetting;
import com.tencent.cloud.huiyansdkface.facelight.net.model.FaceWillResult;
import com.tencent.cloud.huiyansdkface.facelight.provider.ProcessCallback;
import com.tencent.cloud.huiyansdkface.facelight.provider.WbFaceInnerError;
import com.tencent.cloud.huiyansdkface.facelight.provider.WbWillActDetectListener;
import com.tencent.cloud.huiyansdkface.facelight.provider.WbWillProcessCallback;
import com.tencent.cloud.huiyansdkface.normal.tools.WLogger;
import com.tencent.cloud.nativeapi.pose.YTPoseDetectInterface;

import java.util.Properties;

import app.event.FaceEvent;

public final class WillProcessCallback implements ProcessCallback, WbWillProcessCallback {
    public final int type;
    public final FacePage facePage;

    public WillProcessCallback(FacePage facePage, int type) {
        this.type = type;
        this.facePage = facePage;
    }

    @Override
    public final void onEnterWillAnswer(int i, WbWillActDetectListener wbWillActDetectListener) {
        // c(true) on sdkManager runs for every value of i, before i is checked.
        facePage.sdkManager.c(true);
        if (i == 2) {
            // For i equal to 2, pose detection starts with the action list {3} and a
            // WillPoseDetectCallback. It uses the app context, the current rotation and
            // detectProcess.b().
            YTPoseDetectInterface.start(facePage.getActivity().getApplicationContext(), RotateSetting.getRotate(), facePage.detectProcess.b(), new int[]{3}, new WillPoseDetectCallback());
            facePage.setProgress(20);
            com.tencent.cloud.huiyansdkface.facelight.tools.component.b_2.a(new FaceEvent(3));
            com.tencent.cloud.huiyansdkface.facelight.process.a_2 process = facePage.detectProcess;
            // The listener is attached only when detectProcess is set. The progress and event
            // above and the e(i) call below happen either way.
            if (process != null) {
                process.a(wbWillActDetectListener);
            }
            // i is recorded on faceVerifyStatus only after detection is set up.
            facePage.faceVerifyStatus.e(i);
        }
    }

    @Override
    public final void onFailed(WbFaceInnerError wbFaceInnerError) {
        switch (this.type) {
            case 0:
                FacePage.onVerifyResult(this.facePage, false, null, wbFaceInnerError);
                return;
            default:
                Properties properties = new Properties();
                // A failure is tracked with the error code as the event value and the reason under
                // the "msg" property. A success uses "0" with no properties.
                properties.setProperty("msg", wbFaceInnerError.reason);
                KycWaSDK.getInstance().trackCustomKVEvent(this.facePage.appContext, "facepage_upload_result", wbFaceInnerError.code, properties);
                FacePage.onVerifyResult(this.facePage, false, null, wbFaceInnerError);
                return;
        }
    }

    @Override
    public final void onSuccess(Object obj) {
        switch (this.type) {
            case 0:
                facePage.continueVerify();
                return;
            default:
                KycWaSDK.getInstance().trackCustomKVEvent(facePage.appContext, "facepage_upload_result", "0", null);
                // The result object must be a FaceWillResult for these types, or the cast throws.
                FacePage.onVerifyResult(facePage, true, (FaceWillResult) obj, null);
                return;
        }
    }

    @Override
    public final void onUiNetworkRetryTip() {
        switch (this.type) {
            case 0:
                // Type 0 ignores network retry notices.
                return;
            default:
                // Checking visibility first avoids setting a tip that is already shown and logging
                // it again.
                if (facePage.networkBadTipView.getVisibility() != View.VISIBLE) {
                    WLogger.d("T", "show network bad tips.");
                    facePage.networkBadTipView.setVisibility(View.VISIBLE);
                }
                return;
        }
    }
}
