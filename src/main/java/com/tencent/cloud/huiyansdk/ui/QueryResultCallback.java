/*
 * Handles the reply to the guide page's query for an earlier result of the order. The constructor
 * starts a 500 ms loading timer, and endLoading stops it and hides the cover before either answer
 * is acted on. A reply with code "0" and an encrypted message is decrypted with key and parsed
 * into a WbFaceVerifyResult, which ends the SDK. Any other reply, a decrypt or parse failure, or a
 * failed request hands control to GuideActivity.proceedToVerify.
 */
package com.tencent.cloud.huiyansdk.ui;

import android.view.View;

import com.tencent.cloud.huiyansdkface.facelight.api.result.WbFaceVerifyResult;
import com.tencent.cloud.huiyansdkface.facelight.common.CloudFaceCountDownTimer;
import com.tencent.cloud.huiyansdkface.facelight.net.QueryFaceResultRequest;
import com.tencent.cloud.huiyansdkface.facelight.tools.secure.RequestSecureEncryptor;
import com.tencent.cloud.huiyansdkface.normal.tools.WLogger;
import com.tencent.cloud.huiyansdkface.wejson.WeJson;

import java.security.GeneralSecurityException;

/**
 * The answer to the guide page's result query. A result the server already holds for the order
 * ends the SDK with it; no result, or a failed query, goes on to verify. A query slower than
 * LOADING_DELAY_MS shows the loading cover.
 */
public final class QueryResultCallback implements QueryFaceResultRequest.Callback {
    public static final long LOADING_DELAY_MS = 500L;

    public final GuideActivity activity;
    public final RequestSecureEncryptor encryptor;
    /**
     * The key given to the encryptor to open the reply's enMsg.
     */
    public final String key;
    public final String wrapperKey;
    private final CloudFaceCountDownTimer loadingTimer;

    public QueryResultCallback(GuideActivity activity, RequestSecureEncryptor encryptor, String key, String wrapperKey) {
        this.activity = activity;
        this.encryptor = encryptor;
        this.key = key;
        this.wrapperKey = wrapperKey;
        // Started when the callback is built, so the delay runs from the moment the query is sent.
        loadingTimer = new LoadingCountDownTimer(0, this, LOADING_DELAY_MS, LOADING_DELAY_MS).start();
    }

    @Override
    public void onSuccess(QueryFaceResultRequest.QueryResponse response) {
        // Runs first on every path, so the cover is gone before the page moves on or closes.
        endLoading();
        // For example, code "1", or code "0" without enMsg, goes on to verify; only code "0" with
        // enMsg is decrypted.
        if (!"0".equals(response.code) || response.enMsg == null) {
            WLogger.d("GuideActivity", "no earlier result: " + response.msg);
            GuideActivity.proceedToVerify(activity);
            return;
        }
        WbFaceVerifyResult result;
        try {
            result = new WeJson().fromJson(encryptor.decrypt(key, response.enMsg), WbFaceVerifyResult.class);
        } catch (GeneralSecurityException | RuntimeException e) {
            WLogger.e("GuideActivity", "query answer unreadable: " + e);
            GuideActivity.proceedToVerify(activity);
            return;
        }
        // Marked finished before the listener check, and the guide page closes even when no
        // listener is set.
        activity.sdkManager.setFinished(true);
        if (activity.sdkManager.getResultListener() != null) {
            activity.sdkManager.getResultListener().onFinish(result);
        }
        activity.finish();
    }

    @Override
    public void onFailed(String code, String message) {
        endLoading();
        WLogger.w("GuideActivity", "query failed " + code + ": " + message);
        GuideActivity.proceedToVerify(activity);
    }

    private void endLoading() {
        loadingTimer.cancel();
        // Hidden on every answer, whether or not the timer had shown it.
        activity.loadingLayout.setVisibility(View.GONE);
    }
}
