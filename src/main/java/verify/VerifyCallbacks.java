package verify;

import app.plugin.tasks.ResultForwarder;

import com.tencent.cloud.huiyansdknfc.WbCloudNfcSDK;
import com.tencent.cloud.huiyansdknfc.net.WBNfcResult;

import java.util.HashMap;
import java.util.Map;

/**
 * The NFC SDK's result listener (kind 2): turns the read's outcome into the identity channel's
 * map. Code "0" is a successful read; any other code is a failure with the SDK's message.
 */
public final class VerifyCallbacks implements WbCloudNfcSDK.NfcResultListener {
    public final ResultForwarder forwarder;
    public final Map params;
    public final int kind;

    public VerifyCallbacks(ResultForwarder forwarder, Map params, int kind) {
        this.forwarder = forwarder;
        this.params = params;
        this.kind = kind;
    }

    @Override
    public void onFinish(WBNfcResult result) {
        Map<String, Object> map = new HashMap<>();
        map.put("status", "0".equals(result.code) ? "success" : "failed");
        map.put("code", result.code);
        map.put("message", result.message);
        // The SDK may leave orderNo empty on early failures; the request's own one is given then.
        map.put("orderNo", result.orderNo != null ? result.orderNo : params.get("orderNo"));
        map.put("ocrCertId", result.ocrCertId);
        map.put("reqId", result.reqId);
        forwarder.invoke(map);
    }
}
