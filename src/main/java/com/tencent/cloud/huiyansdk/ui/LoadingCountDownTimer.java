/*
 * A countdown timer that does nothing on each tick. When it finishes, it makes a waiting view
 * visible: for type 0 the loading layout of a QueryResultCallback's activity, and for any other
 * type the delayed view of a GuideActivity.
 */
package com.tencent.cloud.huiyansdk.ui;

import android.view.View;

import com.tencent.cloud.huiyansdkface.facelight.common.CloudFaceCountDownTimer;
import com.tencent.cloud.huiyansdkface.normal.tools.WLogger;

/**
 * 授权页面的倒计时器，结束时按type显示对应控件
 */
public final class LoadingCountDownTimer extends CloudFaceCountDownTimer {
    public final int    type; // 0：查询结果回调的计时器，其他：授权页面的计时器
    public final Object owner;

    public LoadingCountDownTimer(int type, Object owner, long mMillisInFuture, long mCountDownInterval) {
        super(mMillisInFuture, mCountDownInterval);
        this.type = type;
        this.owner = owner;
    }

    @Override
    public void onTick(long l) {
    }

    @Override
    public void onFinish() {
        // owner must match type, being a QueryResultCallback for 0 and a GuideActivity for
        // anything else, or the cast throws ClassCastException.
        switch (type) {
            case 0:
                WLogger.d("GuideActivity", "loadingCdt finished!");
                ((QueryResultCallback) owner).activity.loadingLayout.setVisibility(View.VISIBLE);
                break;
            default:
                ((GuideActivity) owner).delayedView.setVisibility(View.VISIBLE);
                break;
        }
    }

    private void onTickStep(long l) {
    }

    private void onTickReset(long l) {
    }

}
