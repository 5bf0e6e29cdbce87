/*
 * Builds, encrypts and sends the NFC login request, and wraps its callback with telemetry. The
 * public requestExec overloads all funnel into the one that takes a domain. That method serializes
 * device info, order number and cert id to JSON, reports the attempt, encrypts the JSON with the
 * given key, and posts the ciphertext together with the already encrypted AES key. Local
 * encryption problems are reported and handed to the caller's callback as a LOCAL failure without
 * any network call. Otherwise the request runs with a timeout mode chosen from the arguments, and
 * each network outcome passes through wrapLoginCallback, which reports it before forwarding it.
 */
package com.tencent.cloud.huiyansdknfc.net;

import com.tencent.cloud.huiyansdkface.normal.net.BaseParam;
import com.tencent.cloud.huiyansdkface.normal.tools.WLogger;
import com.tencent.cloud.huiyansdkface.wehttp2.BodyReq;
import com.tencent.cloud.huiyansdkface.wehttp2.WeOkHttp;
import com.tencent.cloud.huiyansdkface.wehttp2.WeReq;
import com.tencent.cloud.huiyansdkface.wejson.WeJson;
import com.tencent.cloud.huiyansdknfc.KycWaReporter;
import com.tencent.cloud.huiyansdknfc.EncryptionUtils;

import java.io.IOException;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.json.JSONObject;

public class LoginRequestEn {
    private static final String TAG = "LoginRequestEn";

    /**
     * Overload without a domain, so the telemetry events carry a null domain.
     */
    public static void requestExec(WeOkHttp weOkHttp, String url, String deviceInfo, String orderNo, String ocrCertId, long sdkTimeout, boolean wholeRequestTimeout,
                                   String encryptKey, String encryptedAESKey, WeReq.Callback<LoginRequestEnResponse> wrapped) {
        requestExec(weOkHttp, url, deviceInfo, orderNo, ocrCertId, sdkTimeout, wholeRequestTimeout, encryptKey, encryptedAESKey, null, wrapped);
    }

    /**
     * Preconditions: encryptKey must let EncryptionUtils encrypt, and encryptedAESKey must be
     * non-empty. Otherwise wrapped gets onFailed and then onFinish synchronously on this thread.
     * wrapped may be null, in which case failures are only reported.
     */
    public static void requestExec(WeOkHttp weOkHttp, String url, String deviceInfo, String orderNo, String ocrCertId, long sdkTimeout, boolean wholeRequestTimeout,
                                   String encryptKey, String encryptedAESKey, String domain, WeReq.Callback<LoginRequestEnResponse> wrapped) {
        WLogger.d(TAG, "timeoutMs:" + sdkTimeout + ", wholeRequestTimeout=" + wholeRequestTimeout);
        RequestParamEn requestParamEn = new RequestParamEn();
        RequestParam requestParam = new RequestParam();
        requestParam.deviceInfo = deviceInfo;
        requestParam.orderNo = orderNo;
        requestParam.ocrCertId = ocrCertId;
        String json = new WeJson().toJson(requestParam);
        // The attempt is reported before encryption, so a NfcLoginRequest event exists even when
        // encryption then fails.
        reportLoginRequest(url, domain, deviceInfo, orderNo, ocrCertId, sdkTimeout, wholeRequestTimeout);
        WLogger.d(TAG, "登录接口加密前参数 json：" + json);
        String encry;
        try {
            encry = EncryptionUtils.getInstance().encryptBase64(json, encryptKey);
        } catch (Exception e) {
            WLogger.e(TAG, "encry request failed:" + e.getMessage());
            reportLoginRequestFailure(url, domain, WeReq.ErrType.LOCAL, -1, "加密登录请求失败", e);
            notifyEncryptionFailure(wrapped, "加密登录请求失败", e);
            return;
        }
        // An encrypter that returns null or empty instead of throwing lands here, and so does a
        // missing encrypted key. Both get the same LOCAL error with code -1 and no cause.
        if (encry == null || encry.length() == 0 || encryptedAESKey == null || encryptedAESKey.length() == 0) {
            reportLoginRequestFailure(url, domain, WeReq.ErrType.LOCAL, -1, "登录请求加密参数为空", null);
            notifyEncryptionFailure(wrapped, "登录请求加密参数为空", null);
            return;
        }
        requestParamEn.requestBody = encry;
        requestParamEn.encryptedAESKey = encryptedAESKey;
        BodyReq body = weOkHttp.post(url);
        // There are three timeout modes. wholeRequestTimeout caps the entire call. Otherwise a
        // positive sdkTimeout caps only connecting, and zero or negative leaves the client
        // defaults.
        if (wholeRequestTimeout) {
            // callTimeoutInMillis takes an int, so the long is clamped first. For example,
            // 3000000000 becomes 2147483647 instead of wrapping to a negative value on the cast.
            if (sdkTimeout > 2147483647L) {
                sdkTimeout = 2147483647L;
            }
            body.callTimeoutInMillis((int) sdkTimeout).body(requestParamEn).execute(wrapLoginCallback(url, domain, wrapped));
            return;
        } else if (sdkTimeout > 0) {
            body.connectTimeoutInMillis(sdkTimeout).body(requestParamEn).execute(wrapLoginCallback(url, domain, wrapped));
            return;
        } else {
            body.body(requestParamEn).execute(wrapLoginCallback(url, domain, wrapped));
            return;
        }
    }

    /**
     * Overload with timeout 0 and wholeRequestTimeout false, so it takes the last branch and uses
     * the client's default timeouts.
     */
    public static void requestExec(WeOkHttp weOkHttp, String url, String deviceInfo, String orderNo, String ocrCertId, String encryptKey, String encryptedAESKey, WeReq.Callback<LoginRequestEnResponse> wrapped) {
        requestExec(weOkHttp, url, deviceInfo, orderNo, ocrCertId, 0, false, encryptKey, encryptedAESKey, null, wrapped);
    }

    /**
     * Gives local errors the same shape as a network failure: a null request, ErrType.LOCAL, code
     * -1, and an IOException carrying msg plus the cause when one is given. The finally block
     * makes onFinish run even if onFailed throws.
     */
    private static void notifyEncryptionFailure(WeReq.Callback<LoginRequestEnResponse> wrapped, String msg, Exception cause) {
        if (wrapped == null) {
            return;
        }
        IOException ex = cause == null ? new IOException(msg) : new IOException(msg, cause);
        try {
            wrapped.onFailed(null, WeReq.ErrType.LOCAL, -1, msg, ex);
        } finally {
            wrapped.onFinish();
        }
    }

    /**
     * Sends the NfcLoginRequest custom event with the request's identifiers and its timeout
     * settings.
     */
    private static void reportLoginRequest(String url, String domain, String deviceInfo, String orderNo, String ocrCertId,
                                           long sdkTimeout, boolean wholeRequestTimeout) {
        Properties prop = KycWaReporter.newProperties();
        KycWaReporter.putProperty(prop, "url", url);
        KycWaReporter.putProperty(prop, "domain", domain);
        KycWaReporter.putProperty(prop, "deviceInfo", deviceInfo);
        KycWaReporter.putProperty(prop, "orderNo", orderNo);
        KycWaReporter.putProperty(prop, "ocrCertId", ocrCertId);
        KycWaReporter.putProperty(prop, "timeoutMs", sdkTimeout);
        KycWaReporter.putProperty(prop, "wholeRequestTimeout", wholeRequestTimeout);
        KycWaReporter.getInstance().trackCustomKVEvent(null, "NfcLoginRequest", null, prop);
    }

    /**
     * Used both for local encryption failures and, through the wrapped callback, for every failure
     * the HTTP layer delivers. throwable may be null.
     */
    private static void reportLoginRequestFailure(String url, String domain, WeReq.ErrType errType, int code, String msg, Throwable throwable) {
        Properties prop = KycWaReporter.newProperties();
        KycWaReporter.putProperty(prop, "url", url);
        KycWaReporter.putProperty(prop, "domain", domain);
        KycWaReporter.putProperty(prop, "errType", errType);
        KycWaReporter.putProperty(prop, "code", code);
        KycWaReporter.putProperty(prop, "msg", msg);
        KycWaReporter.putException(prop, throwable);
        KycWaReporter.getInstance().trackWarnEvent(null, "NfcLoginRequestFailed", prop);
    }

    /**
     * enMsg goes through putMaskedProperty, unlike the other fields. A null response still
     * produces the event, with only url and domain.
     */
    private static void reportLoginResponse(String url, String domain, LoginRequestEnResponse response) {
        Properties prop = KycWaReporter.newProperties();
        KycWaReporter.putProperty(prop, "url", url);
        KycWaReporter.putProperty(prop, "domain", domain);
        if (response != null) {
            KycWaReporter.putProperty(prop, "code", response.code);
            KycWaReporter.putProperty(prop, "msg", response.msg);
            KycWaReporter.putProperty(prop, "bizSeqNo", response.bizSeqNo);
            KycWaReporter.putMaskedProperty(prop, "enMsg", response.enMsg);
        }
        KycWaReporter.getInstance().trackCustomKVEvent(null, "NfcLoginResponse", null, prop);
    }

    /**
     * Each wrapped outcome is first reported to telemetry and then forwarded to callback when it
     * is non-null. onStart and onFinish are forwarded unchanged. url and domain are captured so
     * the reports name the host of this attempt.
     */
    private static WeReq.Callback<LoginRequestEnResponse> wrapLoginCallback(final String url, final String domain, final WeReq.Callback<LoginRequestEnResponse> callback) {
        return new WeReq.Callback<LoginRequestEnResponse>() {
            @Override
            public void onStart(WeReq weReq) {
                if (callback != null) {
                    callback.onStart(weReq);
                }
            }

            @Override
            public void onSuccess(WeReq weReq, LoginRequestEnResponse response) {
                reportLoginResponse(url, domain, response);
                if (callback != null) {
                    callback.onSuccess(weReq, response);
                }
            }

            @Override
            public void onFailed(WeReq weReq, WeReq.ErrType errType, int code, String msg, IOException exception) {
                reportLoginRequestFailure(url, domain, errType, code, msg, exception);
                if (callback != null) {
                    callback.onFailed(weReq, errType, code, msg, exception);
                }
            }

            @Override
            public void onFinish() {
                if (callback != null) {
                    callback.onFinish();
                }
            }
        };
    }

    /**
     * Plain request fields, serialized by WeJson before encryption. This class only sends them in
     * encrypted form.
     */
    public static class RequestParam {
        public String deviceInfo;
        public String orderNo;
        public String ocrCertId;

        @Override
        public String toString() {
            return "RequestParam{" +
                    "deviceInfo='" + deviceInfo + '\'' +
                    ", orderNo='" + orderNo + '\'' +
                    ", ocrCertId='" + ocrCertId + '\'' +
                    '}';
        }
    }

    /**
     * The body actually sent: toJson emits a JSON object with exactly the keys encryptedAESKey and
     * requestBody.
     */
    public static class RequestParamEn extends BaseParam {
        public String encryptedAESKey;
        public String requestBody;

        @Override
        public String toJson() {
            Map<String, String> params = new HashMap<>();
            params.put("encryptedAESKey", encryptedAESKey);
            params.put("requestBody", requestBody);
            return new JSONObject(params).toString();
        }
    }


    /**
     * Login result fields, not referenced by the request code in this class. toString leaves out
     * jlParam, bizSeqNo and csrfToken.
     */
    public static class Result implements Serializable {
        public String code;
        public String msg;
        public JLParam jlParam;// 极联数据
        public String bizSeqNo; // 交易流水号
        public String needAuth; //是否需要鉴权
        public String authProtocolVersion; //授权协议协议版本号
        public String protocolName; //授权协议协议文件名称
        public String protocolCorpName; //授权协议协议主体文件名称
        public String csrfToken;

        @Override
        public String toString() {
            return "Result{" +
                    "code='" + code + '\'' +
                    ", msg='" + msg + '\'' +
                    ", needAuth='" + needAuth + '\'' +
                    ", authProtocolVersion='" + authProtocolVersion + '\'' +
                    ", protocolCorpName='" + protocolCorpName + '\'' +
                    ", protocolName='" + protocolName + '\'' +
                    '}';
        }
    }

    /**
     * Type delivered to the login callbacks. enMsg is the only field masked when the response is
     * reported.
     */
    public static class LoginRequestEnResponse implements Serializable {
        public String code; // 错误码
        public String msg;   // 错误码说明
        public String enMsg;

        public String bizSeqNo; // 交易流水号
    }

}
