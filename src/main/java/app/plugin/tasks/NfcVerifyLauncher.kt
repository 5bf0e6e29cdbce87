/*
 * Starts an NFC reading run on WbCloudNfcSDK. Before each run it turns off logging and the SIT
 * environment on the shared config. It builds InputData from seven string arguments and bundles it
 * with fixed nfc_time and nfc_type values. The run is started with an NfcLoginCallback that also
 * receives the original argument map.
 */
package app.plugin.tasks

import android.app.Activity
import android.os.Bundle

import com.tencent.cloud.huiyansdknfc.WbCloudNfcConfig
import com.tencent.cloud.huiyansdknfc.WbCloudNfcSDK

class NfcVerifyLauncher(@JvmField val activity: Activity) {
    fun startNfcVerify(arguments: Map<String, Any?>, forwarder: ResultForwarder) {
        val nfcSdk = WbCloudNfcSDK.getInstance()
        WbCloudNfcConfig.getInstance().setEnableLog(false)
        WbCloudNfcConfig.getInstance().setSitEnv(false)

        // Every key must be present and hold a String, or getStringParam throws before init is
        // reached.
        val inputData = WbCloudNfcSDK.InputData(
            getStringParam("orderNo", arguments),
            getStringParam("appId", arguments),
            getStringParam("version", arguments),
            getStringParam("nonce", arguments),
            getStringParam("userId", arguments),
            getStringParam("sign", arguments),
            getStringParam("ocrCertId", arguments),
        )

        val bundle = Bundle().apply {
            putSerializable("inputData", inputData)
            putLong("nfc_time", 20000L)
            putString("nfc_type", "1")
        }
        val callback = NfcLoginCallback(nfcSdk, this, forwarder, arguments)
        nfcSdk.init(activity, bundle, callback)
    }

    companion object {
        @JvmStatic
        fun getStringParam(key: String, args: Map<String, Any?>): String = args[key] as String
    }
}
