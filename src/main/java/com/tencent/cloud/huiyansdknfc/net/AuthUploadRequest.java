/*
 * Sends the NFC authorization upload. It builds a parameter object from NfcParams, records it as a
 * telemetry event, posts it as JSON, and routes the reply through a wrapper that records the
 * response or failure before passing each call on to the caller's callback. A null caller callback
 * is accepted, and the request is still sent and reported. Parameter values are read once when
 * RequestParam is constructed, so NfcParams must be filled before requestExec runs.
 */
package com.tencent.cloud.huiyansdknfc.net;

import com.tencent.cloud.huiyansdkface.normal.net.BaseResponse;
import com.tencent.cloud.huiyansdkface.wehttp2.WeOkHttp;
import com.tencent.cloud.huiyansdkface.wehttp2.WeReq;
import com.tencent.cloud.huiyansdknfc.KycWaReporter;
import com.tencent.cloud.huiyansdknfc.NfcParams;

import java.io.IOException;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Properties;

import org.json.JSONObject;

public class AuthUploadRequest {
    /**
     * Reports name along with userId and orderNo, although the JSON from toJson carries only the
     * latter two.
     */
    private static void reportAuthUploadRequest(String url, RequestParam requestParam) {
        Properties properties = KycWaReporter.newProperties();
        KycWaReporter.putProperty(properties, "url", url);
        KycWaReporter.putProperty(properties, "orderNo", requestParam.orderNo);
        KycWaReporter.putProperty(properties, "userId", requestParam.userId);
        KycWaReporter.putProperty(properties, "name", requestParam.name);
        KycWaReporter.putProperty(properties, "requestBody", requestParam.toJson());
        KycWaReporter.getInstance().trackCustomKVEvent(null, "NfcAuthUploadRequest", null, properties);
    }

    public static void requestExec(WeOkHttp http, String url, WeReq.Callback<AuthUploadResponse> callback) {
        // One instance feeds both the report and the body, so both reflect the same values.
        RequestParam requestParam = new RequestParam();
        reportAuthUploadRequest(url, requestParam);
        http.post(url).bodyJson(requestParam).execute(wrapAuthUploadCallback(url, callback));
    }

    private static WeReq.Callback<AuthUploadResponse> wrapAuthUploadCallback(final String url, final WeReq.Callback<AuthUploadResponse> delegate) {
        return new WeReq.Callback<AuthUploadResponse>() {
            // onStart and onFinish are only forwarded, never reported.
            @Override
            public void onStart(WeReq req) {
                if (delegate != null) {
                    delegate.onStart(req);
                }
            }

            @Override
            public void onSuccess(WeReq req, AuthUploadResponse response) {
                // The event is recorded before the delegate runs, so it exists even if the
                // delegate throws. A null response yields an event holding only the url.
                Properties properties = KycWaReporter.newProperties();
                KycWaReporter.putProperty(properties, "url", url);
                if (response != null) {
                    KycWaReporter.putProperty(properties, "status", response.status);
                    KycWaReporter.putProperty(properties, "code", response.code);
                    KycWaReporter.putProperty(properties, "msg", response.msg);
                    KycWaReporter.putProperty(properties, "bizSeqNo", response.bizSeqNo);
                    KycWaReporter.putProperty(properties, "submitKey", response.submitKey);
                    KycWaReporter.putProperty(properties, "ecifNo", response.ecifNo);
                    KycWaReporter.putProperty(properties, "csrfToken", response.csrfToken);
                    KycWaReporter.putProperty(properties, "transactionTime", response.transactionTime);
                    KycWaReporter.putProperty(properties, "retList", response.retList);
                    KycWaReporter.putProperty(properties, "result", response.result);
                }
                KycWaReporter.getInstance().trackCustomKVEvent(null, "NfcAuthUploadResponse", null, properties);
                if (delegate != null) {
                    delegate.onSuccess(req, response);
                }
            }

            @Override
            public void onFailed(WeReq req, WeReq.ErrType type, int code, String msg, IOException e) {
                Properties properties = KycWaReporter.newProperties();
                KycWaReporter.putProperty(properties, "url", url);
                KycWaReporter.putProperty(properties, "errType", type);
                KycWaReporter.putProperty(properties, "code", Integer.valueOf(code));
                KycWaReporter.putProperty(properties, "msg", msg);
                KycWaReporter.putException(properties, e);
                // Failures go out as a warning event, unlike the custom key-value events used for
                // the request and the response.
                KycWaReporter.getInstance().trackWarnEvent(null, "NfcAuthUploadFailed", properties);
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

    /**
     * Declares nothing itself. The status, code, msg and other fields read in onSuccess come from
     * BaseResponse, with Result as its type parameter.
     */
    public static class AuthUploadResponse extends BaseResponse<Result> {
    }

    public static class RequestParam extends NfcParams {
        /**
         * Field initializers read NfcParams at construction, so later changes to NfcParams do not
         * reach an existing instance.
         */
        public String orderNo = NfcParams.getOrderNo();
        public String name = NfcParams.getName();
        public String userId = NfcParams.getUserId();

        @Override
        public String toJson() {
            // Only userId and orderNo go into the body, and name stays out. HashMap sets no key
            // order, so the JSON key order is unspecified.
            HashMap<Object, Object> map = new HashMap<>();
            map.put("userId", userId);
            map.put("orderNo", orderNo);
            return new JSONObject(map).toString();
        }
    }

    /**
     * Declares no fields of its own.
     */
    public static class Result implements Serializable {
    }
}
