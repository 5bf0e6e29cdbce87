// Stand-in for the face SDK's listener of the will step's head movement (the nod).
package com.tencent.cloud.huiyansdkface.facelight.provider;

public interface WbWillActDetectListener {
    /** One frame's verdict: whether the head moved since the frame before. */
    void onActDetect(boolean moved);
}
