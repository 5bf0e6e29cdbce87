/*
 * Request parameters for an NFC call. Order number, device info, cert id and user id are copied
 * from the inherited NfcParams getters when the object is constructed; reqId, nfcMsg and nfcCode
 * are left for the caller to set.
 */
package com.tencent.cloud.huiyansdknfc.net;

import com.tencent.cloud.huiyansdknfc.NfcParams;

public class RequestParamCipher extends NfcParams {
    public String orderNo; //订单号
    public String deviceInfo; //设备信息
    public String ocrCertId; //证件ID
    public String reqId; //请求ID
    public String nfcMsg; //NFC信息说明
    public String nfcCode; //NFC结果
    public String userId;

    /**
     * The values are copied once here, so a later change in what the getters return does not reach
     * this object's fields.
     */
    public RequestParamCipher() {
        this.orderNo = getOrderNo();
        this.deviceInfo = getDeviceInfo();
        this.ocrCertId = getOcrCertId();
        this.userId = getUserId();

    }

    @Override
    public String toString() {
        return "RequestParamCipher{" +
                "orderNo='" + orderNo + '\'' +
                ", deviceInfo='" + deviceInfo + '\'' +
                ", ocrCertId='" + ocrCertId + '\'' +
                ", reqId='" + reqId + '\'' +
                ", nfcMsg='" + nfcMsg + '\'' +
                ", nfcCode='" + nfcCode + '\'' +
                ", userId='" + userId + '\'' +
                '}';
    }

    @Override
    public String toJson() {
        return null;
    }
}
