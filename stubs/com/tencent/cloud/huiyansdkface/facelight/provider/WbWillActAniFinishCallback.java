// Stand-in for the face SDK's callback at the end of the nod animation.
package com.tencent.cloud.huiyansdkface.facelight.provider;

public interface WbWillActAniFinishCallback {
    void onFinish();
}
