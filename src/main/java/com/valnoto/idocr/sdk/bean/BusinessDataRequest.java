/*
 * Holds the server's answer to the travel-document data as six strings, each with a getter and a
 * setter and no checks. A field the answer does not carry stays null.
 */
package com.valnoto.idocr.sdk.bean;

/**
 * The server's answer to the travel-document data: result code, the encrypted request id, the
 * encrypted identity (resultInfo) and the portrait in two parts.
 */
public class BusinessDataRequest {
    private String result;
    private String result_detail;
    private String reqid;
    private String picture1;
    private String picture2;
    private String resultInfo;

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public String getResult_detail() {
        return result_detail;
    }

    public void setResult_detail(String result_detail) {
        this.result_detail = result_detail;
    }

    public String getReqid() {
        return reqid;
    }

    public void setReqid(String reqid) {
        this.reqid = reqid;
    }

    public String getPicture1() {
        return picture1;
    }

    public void setPicture1(String picture1) {
        this.picture1 = picture1;
    }

    public String getPicture2() {
        return picture2;
    }

    public void setPicture2(String picture2) {
        this.picture2 = picture2;
    }

    public String getResultInfo() {
        return resultInfo;
    }

    public void setResultInfo(String resultInfo) {
        this.resultInfo = resultInfo;
    }

    @Override
    public String toString() {
        // Only result, result_detail and reqid are printed; the two picture parts and resultInfo
        // are left out, so logging this object does not dump the portrait or the encrypted
        // identity.
        return "BusinessDataRequest{result='" + result + "', result_detail='" + result_detail + "', reqid='"
                + reqid + "'}";
    }
}
