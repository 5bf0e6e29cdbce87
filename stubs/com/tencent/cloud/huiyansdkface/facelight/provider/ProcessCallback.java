// Stand-in for the face SDK's callback of an asynchronous step.
package com.tencent.cloud.huiyansdkface.facelight.provider;

public interface ProcessCallback {
    void onSuccess(Object result);

    void onFailed(WbFaceInnerError error);

    void onUiNetworkRetryTip();
}
