/*
 * Serializable holder for an NFC outcome: the request-level code and msg, the business sequence
 * and order numbers, and the NFC result code and message. toString prints every field.
 */
package com.tencent.cloud.huiyansdknfc.net;

import java.io.Serializable;

public class NfcResult implements Serializable {
    public String code;
    public String msg;
    public String bizSeqNo; // 交易流水号
    public String orderNo; // 订单号
    public String resultCode; //NFC结果
    public String resultMsg; //NFC信息说明

    @Override
    public String toString() {
        return "NfcResult{" +
                "code='" + code + '\'' +
                ", msg='" + msg + '\'' +
                ", bizSeqNo='" + bizSeqNo + '\'' +
                ", orderNo='" + orderNo + '\'' +
                ", resultCode='" + resultCode + '\'' +
                ", resultMsg='" + resultMsg + '\'' +
                '}';
    }
}
