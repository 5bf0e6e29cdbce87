/*
 * Listener for the NFC SDK login step. A failed login reports a map with status "failed" through
 * the ResultForwarder and ignores both arguments. A successful login starts the NFC activity on
 * the host's activity, with VerifyCallbacks carrying the same forwarder and request params.
 */
package app.plugin.tasks;

import android.app.Activity;

import kotlin.collections.MapsKt;

import com.tencent.cloud.huiyansdknfc.WbCloudNfcSDK;

import verify.VerifyCallbacks;

import java.util.Map;

public final class NfcLoginCallback implements WbCloudNfcSDK.NfcLoginListener {
    public final NfcVerifyLauncher host;
    public final Map params;
    public final ResultForwarder callback;
    public final WbCloudNfcSDK nfcSdk;

    public NfcLoginCallback(WbCloudNfcSDK wbCloudNfcSDK, NfcVerifyLauncher nfcVerifyLauncher, ResultForwarder resultForwarder, Map map) {
        this.nfcSdk = wbCloudNfcSDK;
        this.host = nfcVerifyLauncher;
        this.callback = resultForwarder;
        this.params = map;
    }

    @Override
    public final void onLoginFailed(String sign, String nextVerifyParamsJson) {
        this.callback.invoke(MapsKt.mapOf(new kotlin.Pair("status", "failed")));
    }

    @Override
    public final void onLoginSuccess() {
        WbCloudNfcSDK wbCloudNfcSDK = this.nfcSdk;
        Activity activity = this.host.activity;
        ResultForwarder resultForwarder = this.callback;
        Map map = this.params;
        // The forwarder and params pass on to the next stage, so its outcome reaches the same
        // Result path.
        wbCloudNfcSDK.startActivityForNfc(activity, new VerifyCallbacks(resultForwarder, map, 2));
    }
}
