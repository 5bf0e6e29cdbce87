// Stand-in for the face SDK's request parameters: app id and order number of the running
// verification, the device model, and the light and best-image notes sent with the upload.
package com.tencent.cloud.huiyansdkface.facelight.net.model;

import android.os.Build;

public final class Param {
    private static volatile String appId;
    private static volatile String orderNo;
    private static final StringBuilder lightLocalInfo = new StringBuilder();
    private static final StringBuilder bestImgInfo = new StringBuilder();

    private Param() {}

    public static synchronized void setParams(String newAppId, String newOrderNo) {
        appId = newAppId;
        orderNo = newOrderNo;
        lightLocalInfo.setLength(0);
        bestImgInfo.setLength(0);
    }

    public static String getAppId() { return appId; }

    public static String getOrderNo() { return orderNo; }

    public static String getDeviceModel() { return Build.MODEL; }

    public static synchronized void appendLightLocalInfo(int code) {
        lightLocalInfo.append(code).append(';');
    }

    public static synchronized void appendBestImgInfo(String info) {
        bestImgInfo.append(info).append(';');
    }

    public static synchronized String getLightLocalInfo() { return lightLocalInfo.toString(); }

    public static synchronized String getBestImgInfo() { return bestImgInfo.toString(); }
}
