/*
 * Handles taps on the authorization page and the protocol detail page, choosing the behavior by
 * the action code fixed at construction and casting target to the activity that code expects.
 * Action 0 either starts verification directly or, when login-status checking is on and stopTime
 * is nonzero, encrypts a query request and sends it with a QueryResultCallback. Action 1 leaves
 * the authorization page for the protocol page, and action 2 cancels the whole flow. Actions 3 and
 * 4 toggle the shared agree checkbox, and any other code drives back navigation in the protocol
 * page's WebView.
 */
package com.tencent.cloud.huiyansdk.ui;

import android.content.Intent;
import android.util.Base64;
import android.view.View;

import com.tencent.cloud.huiyansdkface.facelight.api.result.WbFaceError;
import com.tencent.cloud.huiyansdkface.facelight.api.result.WbFaceVerifyResult;
import com.tencent.cloud.huiyansdkface.facelight.common.KycWaSDK;
import com.tencent.cloud.huiyansdkface.facelight.common.WbCloudNetSecurityManger;
import com.tencent.cloud.huiyansdkface.facelight.net.QueryFaceResultRequest;
import com.tencent.cloud.huiyansdkface.facelight.net.model.request.QueryRequestParam;
import com.tencent.cloud.huiyansdkface.facelight.tools.secure.RequestSecureEncryptor;
import com.tencent.cloud.huiyansdkface.facelight.ui.base.FaceUiController;
import com.tencent.cloud.huiyansdkface.normal.tools.WLogger;
import com.tencent.cloud.huiyansdkface.wejson.WeJson;
import com.tencent.kyc.toolkit.WrapperInfo;

import java.util.Properties;

/**
 * 授权页面与协议详情页面的点击事件，按action区分处理
 */
public final class PageClickListener implements View.OnClickListener {
    public final int                action;// 0：授权同意按钮点击事件，1：协议详细页面跳转，2：左上角返回，3、4：切换勾选框，其他：协议详情页左上角返回
    /**
     * For codes 0 to 4 this must be a GuideActivity, and for any other code a ProtocalActivity, or
     * the cast in onClick throws ClassCastException.
     */
    public final FaceUiController target;

    public PageClickListener(FaceUiController controller, int action) {
        this.action = action;
        target = controller;
    }

    @Override
    public void onClick(View view) {
        switch (action) {
            case 0:
                final GuideActivity activity = (GuideActivity) target;
                WLogger.d("GuideActivity", "user agreed protocal!");
                // 用户点击授权同意时上报事件
                KycWaSDK.getInstance().trackCustomKVEvent(activity.getApplicationContext(), "authpage_confirm", null, null);
                // The query is sent only when the SDK config asks for login-status checking and
                // stopTime is nonzero; otherwise the tap goes straight to verification.
                if (activity.sdkManager.getSdkConfig().isCheckLoginStatus() && activity.stopTime != 0) {
                    WLogger.d("GuideActivity", "once onStopped");

                    // 生成本次的密钥key
                    WLogger.d("GuideActivity", "checkLoginStatus");
                    // Each tap makes a fresh key, which is later handed to the callback together
                    // with the encryptor and the wrapped key.
                    String key = WbCloudNetSecurityManger.generateKey();
                    // The literal is the receiver, so a null compare type gives "1" without
                    // throwing; only "none" maps to "2".
                    String faceOrLive = "none".equals(activity.sdkManager.getVerifyParams().getCompareType()) ? "2" : "1";

                    QueryRequestParam param = new QueryRequestParam();
                    param.faceOrLive = faceOrLive;
                    String queryRequestJson = new WeJson().toJson(param);
                    RequestSecureEncryptor encrySecure = new RequestSecureEncryptor();
                    WrapperInfo wrapperInfo = encrySecure.encrypt(key, queryRequestJson);
                    String queryRequestEncryData = null;
                    String wrapperKeyB64 = null;
                    if (wrapperInfo != null) {
                        byte[] queryRequestData = wrapperInfo.getWrapperData();
                        byte[] keyData = wrapperInfo.getWrapperKey();
                        // If either byte array is missing, the tap ends here with only a log
                        // entry: no request is sent and verification does not start.
                        if (queryRequestData == null || keyData == null) {
                            WLogger.e("GuideActivity", "wrapperKey or wrapperData is null!");
                            return;
                        }
                        // NO_WRAP yields Base64 strings without line breaks.
                        wrapperKeyB64 = Base64.encodeToString(keyData, Base64.NO_WRAP);
                        queryRequestEncryData = Base64.encodeToString(queryRequestData, Base64.NO_WRAP);
                    } else {
                        // A null WrapperInfo is tracked as an encryption failure, with isGm set to
                        // "true", before moving on.
                        WLogger.e("GuideActivity", "encry queryRequest failed!");
                        Properties props = new Properties();
                        props.setProperty("isGm", "true");
                        KycWaSDK.getInstance().trackCustomKVEvent(null, "faceservice_data_serialize_encry_fail", "encry queryRequest failed!", props);
                        // No query can be sent without its key: go on to verify, as a failed query does.
                        GuideActivity.proceedToVerify(activity);
                        return;
                    }
                    // The callback receives the same activity, encryptor, key and Base64 wrapped
                    // key that were used to build this request.
                    QueryFaceResultRequest.requestExec(
                            activity.sdkManager.getHttpClient(), -1, wrapperKeyB64, queryRequestEncryData, new QueryResultCallback(activity, encrySecure, key, wrapperKeyB64));
                } else {
                    GuideActivity.proceedToVerify(activity);
                }
                break;
            case 1:
                WLogger.d("GuideActivity", "点击跳转协议详情页面");
                GuideActivity guideActivity = (GuideActivity) target;
                // Set before finish() runs, so the flag already reads true while the activity
                // closes.
                guideActivity.jumpedToProtocol = true;
                Intent intent = new Intent();
                // Carries the current checkbox state over to ProtocalActivity.
                intent.putExtra("isChecked", guideActivity.isChecked);
                intent.setClass(guideActivity, ProtocalActivity.class);
                guideActivity.startActivity(intent);
                // 设置无切换动画
                guideActivity.overridePendingTransition(0, 0);
                // GuideActivity closes instead of staying under the protocol page, and the zero
                // transition above removes any switch animation.
                guideActivity.finish();
                break;
            case 2:
                WLogger.d("GuideActivity", "左上角返回键，无上一页，退出授权sdk");
                KycWaSDK.getInstance().trackCustomKVEvent(((GuideActivity) target).getApplicationContext(), "authpage_exit_self", "左上角返回", null);
                ((GuideActivity) target).sdkManager.setFinished(true);
                if (((GuideActivity) target).sdkManager.getResultListener() != null) {
                    // The cancel result is unsuccessful, carries the current order number and no
                    // sign, and holds error 41000 in the WBFaceErrorDomainNativeProcess domain.
                    WbFaceVerifyResult faceVerifyResult = new WbFaceVerifyResult();
                    faceVerifyResult.setIsSuccess(false);
                    faceVerifyResult.setOrderNo(((GuideActivity) target).sdkManager.getOrderNo());
                    faceVerifyResult.setSign(null);
                    WbFaceError error = new WbFaceError();
                    error.setDomain("WBFaceErrorDomainNativeProcess");
                    error.setCode("41000");
                    error.setDesc("用户取消");
                    error.setReason("左上角返回键：用户授权中取消");
                    faceVerifyResult.setError(error);// 返回的错误信息
                    Properties props = new Properties();
                    // The error's toString() is sent as errorDesc with the tracked 41000 event,
                    // before the listener is called.
                    props.setProperty("errorDesc", error.toString());
                    ((GuideActivity) target).sdkManager.trackErrorEvent(((GuideActivity) target).getApplicationContext(), "41000", props);
                    ((GuideActivity) target).sdkManager.getResultListener().onFinish(faceVerifyResult);
                }
                ((GuideActivity) target).finish();
                break;
            case 3:
                GuideActivity guideActivity3 = (GuideActivity) target;
                // Taps are ignored while the checkbox is GONE, and in that case the count does not
                // change either.
                if (guideActivity3.agreeCheckBox.getVisibility() != View.GONE) {
                    guideActivity3.checkClickCount++;
                    // The state follows the parity of the tap count, not the box's current state:
                    // the first tap makes the count 1 and checks the box, and the second makes it
                    // 2 and unchecks it.
                    int mod = guideActivity3.checkClickCount % 2;
                    if (mod == 1) {
                        guideActivity3.agreeCheckBox.setChecked(true);
                    } else {
                        guideActivity3.agreeCheckBox.setChecked(false);
                    }
                }
                break;
            case 4:
                GuideActivity guideActivity2 = (GuideActivity) target;
                // Same toggle as action 3 on the same checkClickCount, so taps on either view
                // alternate a single state.
                if (guideActivity2.agreeCheckBox.getVisibility() != View.GONE) {
                    guideActivity2.checkClickCount++;
                    int mod = guideActivity2.checkClickCount % 2;
                    if (mod == 1) {
                        guideActivity2.agreeCheckBox.setChecked(true);
                    } else {
                        guideActivity2.agreeCheckBox.setChecked(false);
                    }
                }
                break;
            default:
                ProtocalActivity protocalActivity = (ProtocalActivity) target;
                // Back first walks the WebView's history; only when there is no earlier page does
                // the button cancel the flow.
                if (protocalActivity.webView.canGoBack()) {
                    // 如果能返回上一页
                    WLogger.d("ProtocalActivity", "左上角返回键，回到上一页");
                    protocalActivity.webView.goBack();
                } else {
                    // 如果已经是第一页
                    WLogger.d("ProtocalActivity", "左上角返回键，无上一页，退出授权sdk");
                    KycWaSDK.getInstance().trackCustomKVEvent(protocalActivity.getApplicationContext(), "authpage_detailpage_exit_self", "左上角返回", null);
                    // The cancel result is delivered before the activity finishes.
                    protocalActivity.returnCancelResult();
                    protocalActivity.finish();
                }
                break;
        }
    }
}
