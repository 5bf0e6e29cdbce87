/*
 * Plain result value filled by one constructor call with type, code, message, order number, cert
 * id and request id. toString prints every field except type.
 */
package com.tencent.cloud.huiyansdknfc.net;

public class WBNfcResult {
    public String type;
    public String code;
    public String message;
    public String orderNo;
    public String ocrCertId;
    public String reqId; //请求ID

    @Override
    public String toString() {
        return "WBNfcResult{" +
                "code='" + code + '\'' +
                ", message='" + message + '\'' +
                ", orderNo='" + orderNo + '\'' +
                ", ocrCertId='" + ocrCertId + '\'' +
                ", reqId='" + reqId + '\'' +
                '}';
    }

    /**
     * No argument is checked, so any field may end up null.
     */
    public WBNfcResult(String type, String code, String message, String orderNo, String ocrCertId, String reqId) {
        this.type = type;
        this.code = code;
        this.message = message;
        this.orderNo = orderNo;
        this.ocrCertId = ocrCertId;
        this.reqId = reqId;
    }
}
