// Stand-in for the pose detection library's reference data: the best frame of the check.
package com.tencent.cloud.nativeapi.pose.data;

import com.tencent.cloud.nativeapi.framework.common.YTImageData;

public class YTActRefData {
    public final YTImageData best;

    public YTActRefData(YTImageData best) {
        this.best = best;
    }
}
