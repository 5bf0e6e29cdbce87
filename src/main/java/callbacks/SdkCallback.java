/*
 * Bridges the face SDK's two listeners: after a login succeeds, the same object starts the face
 * page and registers itself as its result listener, so onFinish receives that page's outcome. Both
 * a login failure and the final result become a map handed to the forwarder.
 */
package callbacks;

import app.plugin.tasks.FaceVerifyLauncher;
import app.plugin.tasks.ResultForwarder;

import com.tencent.cloud.huiyansdkface.facelight.api.WbCloudFaceVerifySdk;
import com.tencent.cloud.huiyansdkface.facelight.api.result.WbFaceError;
import com.tencent.cloud.huiyansdkface.facelight.api.result.WbFaceVerifyResult;

import java.util.HashMap;
import java.util.Map;

/**
 * The face SDK's login and result listener (kind 10). A login success starts the face page; a
 * login failure, or the page's result, goes to the identity channel as a map.
 */
public final class SdkCallback implements WbCloudFaceVerifySdk.FaceVerifyLoginListener,
        WbCloudFaceVerifySdk.FaceVerifyResultListener {
    public final WbCloudFaceVerifySdk sdk;
    public final FaceVerifyLauncher launcher;
    public final ResultForwarder forwarder;
    public final int kind;

    public SdkCallback(WbCloudFaceVerifySdk sdk, FaceVerifyLauncher launcher, ResultForwarder forwarder, int kind) {
        this.sdk = sdk;
        this.launcher = launcher;
        this.forwarder = forwarder;
        this.kind = kind;
    }

    @Override
    public void onLoginSuccess() {
        // The activity is taken from the launcher at login time, not when this callback is built.
        sdk.startWbFaceVerifySdk(launcher.getActivity(), this);
    }

    @Override
    public void onLoginFailed(WbFaceError error) {
        Map<String, Object> map = new HashMap<>();
        // A login failure sends only status, without the orderNo, sign and score keys that a
        // finished page supplies.
        map.put("status", "failed");
        forwarder.invoke(map);
    }

    @Override
    public void onFinish(WbFaceVerifyResult result) {
        Map<String, Object> map = new HashMap<>();
        map.put("status", result.isSuccess() ? "success" : "failed");
        map.put("orderNo", result.getOrderNo());
        map.put("sign", result.getSign());
        map.put("liveRate", result.getLiveRate());
        map.put("similarity", result.getSimilarity());
        WbFaceError error = result.getError();
        // code and message are added only when the SDK reports an error. Otherwise just the five
        // result keys are sent.
        if (error != null) {
            map.put("code", error.getCode());
            map.put("message", error.getDesc());
        }
        forwarder.invoke(map);
    }
}
