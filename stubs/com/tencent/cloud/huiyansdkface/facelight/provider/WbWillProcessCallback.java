// Stand-in for the face SDK's will step callback: the answer phase begins.
package com.tencent.cloud.huiyansdkface.facelight.provider;

public interface WbWillProcessCallback {
    void onEnterWillAnswer(int mode, WbWillActDetectListener listener);
}
