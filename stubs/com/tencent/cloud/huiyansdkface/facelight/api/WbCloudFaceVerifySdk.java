// Stand-in for the face SDK's entry point. initAdvSdk takes the parameters and logs in; the login
// server refuses every licence. startWbFaceVerifySdk opens the SDK's screens (the guide page, or
// the face page's host when the bundle's "showGuide" is false) for the parameters given last;
// the result goes to the listener, and the server keeps it by order number for later queries.
package com.tencent.cloud.huiyansdkface.facelight.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.cloud.huiyansdkface.facelight.api.result.WbFaceError;
import com.tencent.cloud.huiyansdkface.facelight.api.result.WbFaceVerifyResult;
import com.tencent.cloud.huiyansdkface.facelight.net.model.Param;
import com.tencent.cloud.huiyansdkface.facelight.process.FaceVerifyStatus;
import com.tencent.cloud.huiyansdkface.facelight.process.b_2;
import com.tencent.cloud.huiyansdkface.facelight.provider.WbFaceModeProviders;

import java.io.Serializable;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class WbCloudFaceVerifySdk {
    private static final WbCloudFaceVerifySdk INSTANCE = new WbCloudFaceVerifySdk();
    private final Map<String, WbFaceVerifyResult> results = new ConcurrentHashMap<>();
    private Bundle bundle;

    public interface FaceVerifyLoginListener {
        void onLoginSuccess();

        void onLoginFailed(WbFaceError error);
    }

    public interface FaceVerifyResultListener {
        void onFinish(WbFaceVerifyResult result);
    }

    public static class InputData implements Serializable {
        public final String faceId;
        public final String agreementNo;
        public final String openApiAppId;
        public final String openApiAppVersion;
        public final String openApiNonce;
        public final String openApiUserId;
        public final String openApiSign;
        public final FaceVerifyStatus.Mode verifyMode;
        public final String keyLicence;
        public String optimalDomain;

        public InputData(String faceId, String agreementNo, String openApiAppId, String openApiAppVersion,
                String openApiNonce, String openApiUserId, String openApiSign, FaceVerifyStatus.Mode verifyMode,
                String keyLicence) {
            this.faceId = faceId;
            this.agreementNo = agreementNo;
            this.openApiAppId = openApiAppId;
            this.openApiAppVersion = openApiAppVersion;
            this.openApiNonce = openApiNonce;
            this.openApiUserId = openApiUserId;
            this.openApiSign = openApiSign;
            this.verifyMode = verifyMode;
            this.keyLicence = keyLicence;
        }
    }

    public static WbCloudFaceVerifySdk getInstance() {
        return INSTANCE;
    }

    public void initAdvSdk(Context context, Bundle data, FaceVerifyLoginListener listener) {
        bundle = data;
        b_2.getInstance().init(data);
        InputData input = (InputData) data.getSerializable("inputData");
        Param.setParams(input == null ? null : input.openApiAppId, input == null ? null : input.agreementNo);
        WbFaceModeProviders.configure(data.getBoolean("useWillSdk", false));
        WbFaceError error = new WbFaceError();
        error.setDomain("WBFaceErrorDomainLicence");
        error.setCode("licence_refused");
        error.setDesc("licence refused");
        error.setReason(input == null || input.keyLicence == null || input.keyLicence.isEmpty()
                ? "no licence" : "licence not accepted");
        listener.onLoginFailed(error);
    }

    public void startWbFaceVerifySdk(Context context, FaceVerifyResultListener listener) {
        b_2 manager = b_2.getInstance();
        manager.init(bundle);
        manager.setResultListener(result -> {
            if (result.getOrderNo() != null) {
                results.put(result.getOrderNo(), result);
            }
            if (listener != null) {
                listener.onFinish(result);
            }
        });
        boolean guide = bundle == null || bundle.getBoolean("showGuide", true);
        Intent intent = new Intent().setClassName(context,
                guide ? "com.tencent.cloud.huiyansdk.ui.GuideActivity" : "com.tencent.cloud.huiyansdk.ui.iKycActivity");
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /** The result the server holds for an order, or null. */
    public WbFaceVerifyResult queryResult(String orderNo) {
        return orderNo == null ? null : results.get(orderNo);
    }

    public void release() {
        b_2.getInstance().init(null);
        bundle = null;
    }
}
