// Stand-in for the face SDK's listener told when a face held still long enough for the reflect
// check's delay to start.
package com.tencent.cloud.huiyansdkface.facelight.process.listeners;

public interface a_2 {
    void a();
}
