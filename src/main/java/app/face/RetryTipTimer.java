/*
 * Hides a retry-related tip when its countdown ends and does nothing on ticks. The flags choose
 * between the network-bad tip and the answer-retry tip with its mask. They also decide whether the
 * page's retry flag is cleared and faceVerifyStatus.c(2) called afterwards.
 */
package app.face;

import android.view.View;

import com.tencent.cloud.huiyansdkface.facelight.common.CloudFaceCountDownTimer;
import com.tencent.cloud.huiyansdkface.normal.tools.WLogger;

public final class RetryTipTimer extends CloudFaceCountDownTimer {
    public final boolean isNetworkTip;
    public final boolean restartAfter;
    public final FacePage facePage;

    /**
     * isNetworkTip picks which tip is hidden on finish. restartAfter restarts the flow afterwards.
     * The times go to the countdown base unchanged.
     */
    public RetryTipTimer(FacePage facePage, long millisInFuture, long interval, boolean isNetworkTip, boolean restartAfter) {
        super(millisInFuture, interval);
        this.facePage = facePage;
        this.isNetworkTip = isNetworkTip;
        this.restartAfter = restartAfter;
    }

    @Override
    public final void onFinish() {
        View tipView;
        if (this.isNetworkTip) {
            WLogger.d("T", "will network bad tips dismiss!");
            tipView = this.facePage.networkBadTipView;
        } else {
            WLogger.d("T", "willAnswerRetryTip dismiss!");
            // Only the answer-retry tip has a mask to hide; the network path hides just its tip
            // view.
            this.facePage.retryTipMask.setVisibility(View.GONE);
            tipView = this.facePage.retryTipView;
        }
        tipView.setVisibility(View.GONE);
        // Clears the page's retryTipTimer field so later checks on the page see no pending retry
        // timer.
        if (this.facePage.retryTipTimer != null) {
            this.facePage.retryTipTimer = null;
        }
        if (this.restartAfter) {
            // Retry is switched off before c(2) is called, and both happen only when restartAfter
            // is set.
            FacePage.setRetryEnabled(this.facePage, false);
            this.facePage.faceVerifyStatus.c(2);
        }
    }

    @Override
    public final void onTick(long j) {
    }
}
