/*
 * Holds string parameters as static fields, so every subclass and caller in the process shares one
 * set of values. Values are written through the static setters and read through the static
 * getters, and a later setter call replaces a value for every reader. Fields that were never set
 * read as null.
 */
package com.tencent.cloud.huiyansdknfc;

import com.tencent.cloud.huiyansdkface.normal.net.BaseParam;

public abstract class NfcParams extends BaseParam {

    public static String getAppId() {
        return appId;
    }

    public static String getCardType() {
        return cardType;
    }

    public static String getCsrfToken() {
        return csrfToken;
    }

    public static String getDeviceInfo() {
        return deviceInfo;
    }

    public static String getName() {
        return name;
    }

    public static String getNonce() {
        return nonce;
    }

    public static String getOcrCertId() {
        return ocrCertId;
    }

    public static String getOcrId() {
        return ocrId;
    }

    public static String getOrderNo() {
        return orderNo;
    }

    public static String getReqId() {
        return reqId;
    }

    public static String getSign() {
        return sign;
    }

    public static String getUserId() {
        return userId;
    }

    public static String getVehicleLicenseSide() {
        return vehicleLicenseSide;
    }

    public static String getVersion() {
        return version;
    }

    /**
     * Each setter stores its value process-wide with no checks, so null or empty strings are kept
     * as given.
     */
    public static void setAppId(String appId) {
        NfcParams.appId = appId;
    }

    /**
     * bizeSeqNo can be set here, but no getter in this class returns it.
     */
    public static void setBizeSeqNo(String bizeSeqNo) {
        NfcParams.bizeSeqNo = bizeSeqNo;
    }

    public static void setCardType(String cardType) {
        NfcParams.cardType = cardType;
    }

    public static void setCsrfToken(String csrfToken) {
        NfcParams.csrfToken = csrfToken;
    }

    public static void setDeviceInfo(String deviceInfo) {
        NfcParams.deviceInfo = deviceInfo;
    }

    public static void setName(String name) {
        NfcParams.name = name;
    }

    public static void setNonce(String nonce) {
        NfcParams.nonce = nonce;
    }

    public static void setOcrCertId(String ocrCertId) {
        NfcParams.ocrCertId = ocrCertId;
    }

    public static void setOcrId(String ocrId) {
        NfcParams.ocrId = ocrId;
    }

    public static void setOrderNo(String orderNo) {
        NfcParams.orderNo = orderNo;
    }

    public static void setReqId(String reqId) {
        NfcParams.reqId = reqId;
    }

    public static void setSign(String sign) {
        NfcParams.sign = sign;
    }

    public static void setUserId(String userId) {
        NfcParams.userId = userId;
    }

    public static void setVehicleLicenseSide(String vehicleLicenseSide) {
        NfcParams.vehicleLicenseSide = vehicleLicenseSide;
    }

    public static void setVersion(String version) {
        NfcParams.version = version;
    }

    /**
     * These are class fields rather than per-instance state, so two requests running at the same
     * time cannot hold different values.
     */
    private static String appId;
    private static String bizeSeqNo;
    private static String cardType;
    private static String csrfToken;
    private static String deviceInfo;
    private static String name;
    private static String nonce;
    private static String ocrCertId;
    /**
     * Only ocrId is volatile, so a write to it on one thread is seen by reads on other threads;
     * the other fields have no such guarantee.
     */
    private static volatile String ocrId;
    private static String orderNo;
    private static String reqId;
    private static String sign;
    private static String userId;
    private static String vehicleLicenseSide;
    private static String version;
}
