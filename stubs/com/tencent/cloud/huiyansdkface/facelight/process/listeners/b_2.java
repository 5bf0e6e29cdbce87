// Stand-in for the face SDK's listener told when a frame shows no face.
package com.tencent.cloud.huiyansdkface.facelight.process.listeners;

public interface b_2 {
    void a();
}
