// Stand-in for the compare server's answer to an upload.
package com.tencent.cloud.huiyansdkface.facelight.net.model;

import com.tencent.cloud.huiyansdkface.facelight.api.result.WbFaceWillModeResult;

public class FaceWillResult {
    public String sign;
    public String riskInfo;
    public String liveRate;
    public String similarity;
    public String liveImage;
    public String willCode;

    public WbFaceWillModeResult toWbFaceWillModeResult() {
        WbFaceWillModeResult result = new WbFaceWillModeResult();
        result.setFaceCode(willCode);
        return result;
    }
}
