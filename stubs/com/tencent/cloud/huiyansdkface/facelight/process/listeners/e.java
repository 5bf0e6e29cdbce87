// Stand-in for the face SDK's listener of the recorded liveness frames.
package com.tencent.cloud.huiyansdkface.facelight.process.listeners;

public interface e {
    void a(byte[][] frames);
}
