// Stand-in for the face SDK's table of user-facing texts.
package com.tencent.cloud.huiyansdkface.facelight.config;

public class KycStrings {
    public String kyc_no_face = "未检测到人脸";
    public String kyc_internet_error = "网络异常";
    public String kyc_try_again = "再试一次";
    public String kyc_no_more = "不再尝试";
}
