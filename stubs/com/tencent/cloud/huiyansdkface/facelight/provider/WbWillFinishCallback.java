// Stand-in for the face SDK's will process callbacks.
package com.tencent.cloud.huiyansdkface.facelight.provider;

public interface WbWillFinishCallback {
    void onAnswerEmptyTip(boolean show);

    void onAnswerErrorRestart();

    void onEnterNodConfirm(String tipText, int imageRes, WbWillActAniFinishCallback callback);

    void onFinish(String result, String bizSequenceNo, String liveCheck, String liveCheck2);

    void onNativeException(WbFaceInnerError error);

    void onNoVoiceRestart(WbFaceInnerError error);

    void onNodTimeoutRestart(boolean show);

    void onStartAnswer();
}
