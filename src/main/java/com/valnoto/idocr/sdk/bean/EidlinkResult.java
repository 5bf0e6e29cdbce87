package com.valnoto.idocr.sdk.bean;

/**
 * Result of one read: the request id under which the server holds the data, and what the read
 * brought back to the phone (raw record, identity, travel identity). The native library fills
 * reqId and data by name.
 */
public class EidlinkResult {
    public String reqId;
    public String data;
    public IdentityBean identity;
    public TravelIdentityBean travelIdentity;

    public EidlinkResult(String reqId) {
        this.reqId = reqId;
    }

    public EidlinkResult(String reqId, String packetData) {
        this.reqId = reqId;
        this.data = packetData;
    }

    public EidlinkResult(String reqId, TravelIdentityBean travelIdentity) {
        this.reqId = reqId;
        this.travelIdentity = travelIdentity;
    }

    public String getReqId() {
        return reqId;
    }

    public void setReqId(String reqId) {
        this.reqId = reqId;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public void setIdentity(IdentityBean identity) {
        this.identity = identity;
    }

    @Override
    public String toString() {
        return "EidlinkResult{reqId='" + reqId + "', data='" + data + "', identity=" + identity
                + ", travelIdentity=" + travelIdentity + "}";
    }
}
