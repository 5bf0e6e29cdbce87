/*
 * Drives timed UI steps on a FacePage, with the int type choosing what happens on each tick and at
 * the end. Types 0 to 2 replay an action tip raw resource and record an analytics event on every
 * tick, and do nothing at the end. Type 3 does nothing on ticks and only shows the back view when
 * the countdown ends. Any other type ignores ticks and calls the upload step when the countdown
 * ends.
 */
package app.face;

import android.view.View;

import com.tencent.cloud.huiyansdkface.facelight.common.CloudFaceCountDownTimer;
import com.tencent.cloud.huiyansdkface.facelight.common.KycWaSDK;
import com.tencent.cloud.huiyansdkface.facelivesdk.R;
import com.tencent.cloud.huiyansdkface.normal.tools.WLogger;

public final class ActionTipTimer extends CloudFaceCountDownTimer {
    public final int type;
    public final FacePage facePage;

    public ActionTipTimer(FacePage facePage, int type) {
        // With a 15000 ms span and a 3000 ms interval, the tip for types 0 to 2 repeats on each
        // tick for the whole span instead of playing once.
        super(15000L, 3000L);
        this.type = type;
        this.facePage = facePage;
    }

    /**
     * Lets a caller set its own span and interval; the type has the same meaning as in the default
     * constructor.
     */
    public ActionTipTimer(FacePage facePage, long millisInFuture, long interval, int type) {
        super(millisInFuture, interval);
        this.type = type;
        this.facePage = facePage;
    }

    @Override
    public final void onFinish() {
        switch (this.type) {
            case 0:
            case 1:
            case 2:
                return;
            case 3:
                WLogger.d("T", "verify back show!");
                this.facePage.backView.setVisibility(View.VISIBLE);
                return;
            default:
                WLogger.d("T", "upload cdt onFinish!");
                // The true flag marks this call as the timer-driven one. VerifyTask calls the same
                // method with false after encoding.
                FacePage.onUploadStep(this.facePage, true);
                return;
        }
    }

    @Override
    public final void onTick(long j) {
        switch (this.type) {
            case 0:
                FacePage.playActionTip(this.facePage, R.raw.wbcf_open_mouth);
                KycWaSDK.getInstance().trackCustomKVEvent(this.facePage.getActivity(), "facepage_action_tips", "openMouth", null);
                return;
            case 1:
                FacePage.playActionTip(this.facePage, R.raw.wbcf_shake_head);
                KycWaSDK.getInstance().trackCustomKVEvent(this.facePage.getActivity(), "facepage_action_tips", "shakeHead", null);
                return;
            case 2:
                FacePage.playActionTip(this.facePage, R.raw.wbcf_blinking);
                KycWaSDK.getInstance().trackCustomKVEvent(this.facePage.getActivity(), "facepage_action_tips", "blink", null);
                return;
            default:
                return;
        }
    }
}
