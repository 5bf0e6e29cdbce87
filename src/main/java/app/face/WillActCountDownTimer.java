/*
 * Counts down one second with 500 ms ticks and ignores the ticks. When it finishes, it stops the
 * nod animation, hides its layout, calls d() on the face frame and posts FaceEvent(5). Only then
 * does it tell the callback the animation is done.
 */
package app.face;

import android.graphics.drawable.Animatable;
import android.view.View;

import com.tencent.cloud.huiyansdkface.facelight.common.CloudFaceCountDownTimer;
import com.tencent.cloud.huiyansdkface.facelight.provider.WbWillActAniFinishCallback;

import app.event.FaceEvent;

public final class WillActCountDownTimer extends CloudFaceCountDownTimer {
    public final WbWillActAniFinishCallback callback;
    public final FacePage facePage;

    public WillActCountDownTimer(FacePage facePage, WbWillActAniFinishCallback wbWillActAniFinishCallback) {
        super(1000L, 500L);
        this.facePage = facePage;
        this.callback = wbWillActAniFinishCallback;
    }

    @Override
    public final void onFinish() {
        ((Animatable) this.facePage.willNodImage.getDrawable()).stop();
        this.facePage.willNodLayout.setVisibility(View.GONE);
        this.facePage.faceFrame.d();
        com.tencent.cloud.huiyansdkface.facelight.tools.component.b_2.a(new FaceEvent(5));
        // The callback runs last, after the views are hidden and the event is posted.
        this.callback.onFinish();
    }

    @Override
    public final void onTick(long j) {
    }
}
