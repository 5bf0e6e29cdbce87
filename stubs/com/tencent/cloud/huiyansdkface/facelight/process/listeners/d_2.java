// Stand-in for the face SDK's listener of the best image of the liveness check.
package com.tencent.cloud.huiyansdkface.facelight.process.listeners;

import com.tencent.cloud.nativeapi.pose.data.YTActRefData;

public interface d_2 {
    void a(YTActRefData data);
}
