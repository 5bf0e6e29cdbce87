/*
 * Uploads an NFC reading result in encrypted form. requestExec appends the URL-encoded app id,
 * version and order number to the URL, serializes the code, message and request id to JSON, and
 * encrypts that JSON with the given key. It then posts the result together with the encrypted AES
 * key passed in by the caller. Each attempt is reported first as a request event, then as a
 * response or failure event. Local failures skip the network and call onFailed and onFinish
 * directly, with no onStart, while the HTTP path goes through wrapUploadCallback.
 */
package com.tencent.cloud.huiyansdknfc.net;

import util.StringHelpers;

import android.text.TextUtils;

import com.tencent.cloud.huiyansdkface.normal.net.BaseParam;
import com.tencent.cloud.huiyansdkface.normal.tools.WLogger;
import com.tencent.cloud.huiyansdkface.wehttp2.WeOkHttp;
import com.tencent.cloud.huiyansdkface.wehttp2.WeReq;
import com.tencent.cloud.huiyansdkface.wejson.WeJson;
import com.tencent.cloud.huiyansdknfc.EncryptionUtils;
import com.tencent.cloud.huiyansdknfc.KycWaReporter;
import com.tencent.cloud.huiyansdknfc.NfcParams;

import java.io.IOException;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Properties;

import org.json.JSONObject;

public class GetNfcResultEn {
    private static final String TAG = "GetNfcResultEncode";


    public static void requestExec(WeOkHttp http, String url, String nfcCode, String nfcMsg, String requestId,
                                   String encryptionKey, String encrypyedNfcAESKey, WeReq.Callback<GetNfcResultEnResponse> callback) {
        // The whole right-hand side is built before += assigns it, so if encoding fails the URL
        // has no query at all rather than part of one. URLEncoder.encode rejects null, so the
        // three NfcParams values must be non-null.
        String finalUrl = url;
        try {
            finalUrl += "?app_id=" + URLEncoder.encode(NfcParams.getAppId(), "UTF-8") +
                    "&version=" + URLEncoder.encode(NfcParams.getVersion(), "UTF-8") +
                    "&order_no=" + URLEncoder.encode(NfcParams.getOrderNo(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            WLogger.e(TAG, "encode url params failed:" + e.getMessage());
        }

        // The outer parameter is filled only after encryption succeeds, while the inner cipher
        // object holds the plaintext fields.
        RequestParamEn requestParamEn = new RequestParamEn();
        RequestParamCipher requestParamCipher = new RequestParamCipher();
        requestParamCipher.nfcCode = nfcCode;
        requestParamCipher.nfcMsg = nfcMsg;
        requestParamCipher.reqId = requestId;
        WeJson weJson = new WeJson();
        String rawJson = weJson.toJson(requestParamCipher);
        // Reported before encryption, so a request event exists even when encryption then fails.
        reportUploadRequest(finalUrl, nfcCode, nfcMsg, requestId);
        WLogger.d(TAG, "nfc加密前参数：" + requestParamCipher.toString());
        String encryptedRequestBody;
        try {
            // Any exception from encryption is caught, reported as a LOCAL failure with code -1
            // and delivered to the callback, and no HTTP request is sent.
            encryptedRequestBody = EncryptionUtils.getInstance().encryptBase64(rawJson, encryptionKey);
        } catch (Exception e) {
            WLogger.e(TAG, StringHelpers.newBuilder("encry request failed:", e).append(e.getMessage()).toString());
            reportUploadFailure(finalUrl, WeReq.ErrType.LOCAL, -1, "加密NFC结果请求失败", e);
            notifyEncryptionFailure(callback, "加密NFC结果请求失败", e);
            return;
        }
        // Both values must be non-empty. For example, a null encrypyedNfcAESKey, or encryption
        // returning an empty string, ends the call here with a LOCAL -1 failure and no request.
        boolean hasParam = !TextUtils.isEmpty(encryptedRequestBody) && !TextUtils.isEmpty(encrypyedNfcAESKey);
        if (!hasParam) {
            reportUploadFailure(finalUrl, WeReq.ErrType.LOCAL, -1, "NFC结果请求加密参数为空", null);
            notifyEncryptionFailure(callback, "NFC结果请求加密参数为空", null);
            return;
        }
        requestParamEn.requestBody = encryptedRequestBody;
        requestParamEn.encryptedAESKey = encrypyedNfcAESKey;
        http.post(finalUrl)
                .body(requestParamEn)
                .execute(wrapUploadCallback(finalUrl, callback));
    }

    /**
     * Signals a failed request to the caller by passing a null WeReq and the LOCAL type and
     * wrapping the cause in an IOException that carries msg. onFinish sits in a finally block so
     * it runs even if onFailed throws, and a null callback makes the method do nothing.
     */
    private static void notifyEncryptionFailure(WeReq.Callback<GetNfcResultEnResponse> callback, String msg, Exception e) {
        if (callback == null) {
            return;
        }
        IOException ioException = e == null
                ? new IOException(msg)
                : new IOException(msg, e);
        try {
            callback.onFailed(null, WeReq.ErrType.LOCAL, -1, msg, ioException);
        } finally {
            callback.onFinish();
        }
    }

    /**
     * Serves both the local and the network failure paths under one event name. Failures raised
     * inside requestExec carry errType LOCAL and code -1.
     */
    private static void reportUploadFailure(String url, WeReq.ErrType errType, int code, String msg, Throwable throwable) {
        Properties properties = KycWaReporter.newProperties();
        KycWaReporter.putProperty(properties, "url", url);
        KycWaReporter.putProperty(properties, "errType", errType);
        KycWaReporter.putProperty(properties, "code", Integer.valueOf(code));
        KycWaReporter.putProperty(properties, "msg", msg);
        KycWaReporter.putException(properties, throwable);
        KycWaReporter.getInstance().trackWarnEvent(null, "NfcResultUploadFailed", properties);
    }

    /**
     * Records the plaintext nfcCode, nfcMsg and requestId along with the NfcParams values used in
     * the query string.
     */
    private static void reportUploadRequest(String url, String nfcCode, String nfcMsg, String requestId) {
        Properties properties = KycWaReporter.newProperties();
        KycWaReporter.putProperty(properties, "url", url);
        KycWaReporter.putProperty(properties, "appId", NfcParams.getAppId());
        KycWaReporter.putProperty(properties, "version", NfcParams.getVersion());
        KycWaReporter.putProperty(properties, "orderNo", NfcParams.getOrderNo());
        KycWaReporter.putProperty(properties, "nfcCode", nfcCode);
        KycWaReporter.putProperty(properties, "nfcMsg", nfcMsg);
        KycWaReporter.putProperty(properties, "requestId", requestId);
        KycWaReporter.getInstance().trackCustomKVEvent(null, "NfcResultUploadRequest", null, properties);
    }

    /**
     * A null response still produces an event, holding only the url.
     */
    private static void reportUploadResponse(String url, GetNfcResultEnResponse response) {
        Properties properties = KycWaReporter.newProperties();
        KycWaReporter.putProperty(properties, "url", url);
        if (response != null) {
            KycWaReporter.putProperty(properties, "code", response.code);
            KycWaReporter.putProperty(properties, "msg", response.msg);
            KycWaReporter.putProperty(properties, "bizSeqNo", response.bizSeqNo);
            KycWaReporter.putProperty(properties, "enMsg", response.enMsg);
        }
        KycWaReporter.getInstance().trackCustomKVEvent(null, "NfcResultUploadResponse", null, properties);
    }

    /**
     * Records each success or failure before forwarding, so the event exists even if the delegate
     * throws. onStart and onFinish are only forwarded, and a null delegate is allowed.
     */
    private static WeReq.Callback<GetNfcResultEnResponse> wrapUploadCallback(final String url, final WeReq.Callback<GetNfcResultEnResponse> delegate) {
        return new WeReq.Callback<GetNfcResultEnResponse>() {
            @Override
            public void onStart(WeReq req) {
                if (delegate != null) {
                    delegate.onStart(req);
                }
            }

            @Override
            public void onSuccess(WeReq req, GetNfcResultEnResponse response) {
                reportUploadResponse(url, response);
                if (delegate != null) {
                    delegate.onSuccess(req, response);
                }
            }

            @Override
            public void onFailed(WeReq req, WeReq.ErrType type, int code, String msg, IOException e) {
                reportUploadFailure(url, type, code, msg, e);
                if (delegate != null) {
                    delegate.onFailed(req, type, code, msg, e);
                }
            }

            @Override
            public void onFinish() {
                if (delegate != null) {
                    delegate.onFinish();
                }
            }
        };
    }

    public static class RequestParamEn extends BaseParam {
        public String requestBody;
        public String encryptedAESKey;

        /**
         * The body carries only the encrypted request and the encrypted AES key. HashMap leaves
         * the JSON key order unspecified.
         */
        @Override
        public String toJson() {
            HashMap<Object, Object> map = new HashMap<>();
            map.put("encryptedAESKey", encryptedAESKey);
            map.put("requestBody", requestBody);
            return new JSONObject(map).toString();
        }
    }

    /**
     * Its four fields are the ones recorded by reportUploadResponse.
     */
    public static class GetNfcResultEnResponse implements Serializable {
        public String code;
        public String msg;
        public String bizSeqNo;
        public String enMsg;
    }

}
