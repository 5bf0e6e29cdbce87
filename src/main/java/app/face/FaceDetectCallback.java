/*
 * Listens for FacePage in two roles chosen by type. Type 0 handles the a() callback by resetting
 * the face state and showing the kyc_no_face tip, unless one of its guards applies. Any other type
 * hands a() to the UI thread as a CallbackDispatcher with code 20. A finished video encoding is
 * also sent to the UI thread, as a FacePageUiTask with code 6 that carries the output file.
 */
package app.face;

import android.util.Log;
import android.view.View;

import com.tencent.cloud.huiyansdkface.facelight.provider.WbWillVideoEncodeFinishCallback;
import com.tencent.cloud.huiyansdkface.facelivesdk.R;
import com.tencent.cloud.huiyansdkface.normal.thread.ThreadOperate;
import com.tencent.cloud.huiyansdkface.normal.tools.WLogger;

import java.io.File;

import app.camera.CallbackDispatcher;
import app.crash.report.FacePageUiTask;

public final class FaceDetectCallback implements com.tencent.cloud.huiyansdkface.facelight.process.listeners.b_2,
        com.tencent.cloud.huiyansdkface.facelight.process.listeners.a_2, WbWillVideoEncodeFinishCallback {
    public final int type;
    public final FacePage facePage;

    public FaceDetectCallback(FacePage facePage, int type) {
        this.type = type;
        this.facePage = facePage;
    }

    @Override
    public final void onEncodingComplete(File file) {
        Log.d("T", "onEncodingComplete  " + file.getAbsolutePath());
        ThreadOperate.runOnUiThread(new FacePageUiTask(this, file, 6, false));
    }

    @Override
    public final void a() {
        switch (this.type) {
            case 0: {
                // Three guards leave the page unchanged: a null status, an f() of 6 or more, or
                // f() 4 with e() 3 and detectState above 1. For example, f()=4, e()=3 and
                // detectState=2 only logs. With detectState=1 the reset goes ahead.
                if (facePage.faceVerifyStatus == null) {
                    WLogger.d("T", "mFaceVerifyStatus is null,return");
                } else if (facePage.faceVerifyStatus.f() >= 6) {
                    WLogger.d("T", "already in upload,no need reset");
                } else if (facePage.faceVerifyStatus.f() != 4 || facePage.faceVerifyStatus.e() != 3 || facePage.detectState <= 1) {
                    facePage.resetFaceState();
                    WLogger.d("T", "onDetectNoFace");
                    // c(2) is called on faceVerifyStatus right after the reset and before the tip
                    // views are rewritten.
                    facePage.faceVerifyStatus.c(2);
                    facePage.hideTips();
                    facePage.tipText.setText(facePage.sdkManager.o().kyc_no_face);
                    facePage.customerTipText.setText(facePage.faceConfig.j());
                    facePage.customerTipText.setVisibility(View.VISIBLE);
                    // Only when liveTypes contains "3" is the action animation stopped and hidden
                    // and the tip layout switched with updateTipLayout(0).
                    if (facePage.liveTypes.contains("3")) {
                        facePage.actionAnimView.a();
                        facePage.actionAnimView.setVisibility(View.GONE);
                        facePage.updateTipLayout(0);
                        // The black long-tip background and text color apply only when the config
                        // value is "black" and showCustomerTip is on. Both paths then return with
                        // the same result.
                        if ("black".equals(facePage.faceConfig.e()) && facePage.showCustomerTip) {
                            facePage.longTipLayout.setBackgroundResource(R.drawable.wbcf_customer_long_tip_bg);
                            facePage.longTipText.setTextColor(facePage.getColor(R.color.wbcf_guide_text_black));
                            return;
                        }
                    }
                    return;
                } else {
                    WLogger.d("T", "mState=" + facePage.detectState + ",no need reset");
                }
                return;
            }
            default:
                // Other types do no work on this thread; all handling runs in the dispatcher on
                // the UI thread.
                ThreadOperate.runOnUiThread(new CallbackDispatcher(this, 20));
        }
    }
}
