// Stand-in for the face SDK's listener told that the liveness recording holds enough frames.
package com.tencent.cloud.huiyansdkface.record;

public interface WbRecordFinishListener {
    void onRecordFinish();
}
