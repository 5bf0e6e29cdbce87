// Stand-in for the face SDK's public verify result bean.
package com.tencent.cloud.huiyansdkface.facelight.api.result;

import java.io.Serializable;

public class WbFaceVerifyResult implements Serializable {
    private boolean isSuccess;
    private String orderNo;
    private String sign;
    private String riskInfo;
    private String liveRate;
    private String similarity;
    private String userImageString;
    private WbFaceError error;
    private WbFaceWillModeResult willResult;

    public boolean isSuccess() { return isSuccess; }
    public void setIsSuccess(boolean success) { isSuccess = success; }
    public String getOrderNo() { return orderNo; }
    public void setOrderNo(String orderNo) { this.orderNo = orderNo; }
    public String getSign() { return sign; }
    public void setSign(String sign) { this.sign = sign; }
    public String getRiskInfo() { return riskInfo; }
    public void setRiskInfo(String riskInfo) { this.riskInfo = riskInfo; }
    public String getLiveRate() { return liveRate; }
    public void setLiveRate(String liveRate) { this.liveRate = liveRate; }
    public String getSimilarity() { return similarity; }
    public void setSimilarity(String similarity) { this.similarity = similarity; }
    public String getUserImageString() { return userImageString; }
    public void setUserImageString(String image) { userImageString = image; }
    public WbFaceError getError() { return error; }
    public void setError(WbFaceError error) { this.error = error; }
    public WbFaceWillModeResult getWillResult() { return willResult; }
    public void setWillResult(WbFaceWillModeResult willResult) { this.willResult = willResult; }
}
