// Stand-in for the face SDK's result query and the server behind it: it opens the request with
// the key sent along, and answers code "0" with the stored result of the running order (as JSON,
// encrypted under the same key) or code "1" when the order has none. Answers arrive on the main
// thread; a request that does not open fails.
package com.tencent.cloud.huiyansdkface.facelight.net;

import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import com.tencent.cloud.huiyansdkface.facelight.api.WbCloudFaceVerifySdk;
import com.tencent.cloud.huiyansdkface.facelight.api.result.WbFaceVerifyResult;
import com.tencent.cloud.huiyansdkface.facelight.net.model.request.QueryRequestParam;
import com.tencent.cloud.huiyansdkface.facelight.process.b_2;
import com.tencent.cloud.huiyansdkface.facelight.tools.secure.RequestSecureEncryptor;
import com.tencent.cloud.huiyansdkface.wejson.WeJson;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

public final class QueryFaceResultRequest {
    public static class QueryResponse {
        public String code;
        public String msg;
        public String enMsg;
    }

    public interface Callback {
        void onSuccess(QueryResponse response);

        void onFailed(String code, String message);
    }

    private QueryFaceResultRequest() {}

    /** timeout in seconds; -1 keeps the client's own. */
    public static void requestExec(WbCloudFaceVerifySdk client, int timeout, String wrapperKeyB64, String data, Callback callback) {
        Handler main = new Handler(Looper.getMainLooper());
        QueryResponse response = new QueryResponse();
        try {
            if (wrapperKeyB64 == null || data == null) {
                throw new GeneralSecurityException("no data");
            }
            byte[] key = Base64.decode(wrapperKeyB64, Base64.NO_WRAP);
            String json = new String(RequestSecureEncryptor.open(key, Base64.decode(data, Base64.NO_WRAP)), StandardCharsets.UTF_8);
            new WeJson().fromJson(json, QueryRequestParam.class);
            WbFaceVerifyResult stored = client.queryResult(b_2.getInstance().i());
            if (stored == null) {
                response.code = "1";
                response.msg = "no result";
            } else {
                response.code = "0";
                response.msg = "success";
                response.enMsg = RequestSecureEncryptor.encryptToBase64(key, new WeJson().toJson(stored));
            }
        } catch (GeneralSecurityException | RuntimeException e) {
            main.post(() -> callback.onFailed("400", "bad request: " + e.getMessage()));
            return;
        }
        main.post(() -> callback.onSuccess(response));
    }
}
