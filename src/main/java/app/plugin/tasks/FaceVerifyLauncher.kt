/*
 * Starts one face verification run on WbCloudFaceVerifySdk. startFaceVerify reads string
 * parameters from the argument map and builds InputData in GRADE mode, using the licence string
 * from resources. It packs that InputData into a Bundle with fixed options and passes it to
 * initAdvSdk, together with an SdkCallback that wraps this launcher and the given forwarder.
 */
package app.plugin.tasks

import android.app.Activity
import android.content.Context
import android.os.Bundle

import callbacks.SdkCallback

import com.caltetro.wedo.R
import com.tencent.cloud.huiyansdkface.facelight.api.WbCloudFaceVerifySdk
import com.tencent.cloud.huiyansdkface.facelight.process.FaceVerifyStatus

/**
 * Each call sets initialized and starts a fresh SDK run; LivenessHolder.close resets the flag.
 */
class FaceVerifyLauncher(val activity: Activity) {
    /**
     * Set to true just before initAdvSdk is called, so it already reads true while the SDK
     * initialises and stays true if that initialisation later fails.
     */
    @JvmField var initialized = false

    /**
     * Every key read below must be present and hold a String, or getStringParam throws before the
     * SDK is touched. blackMode only switches colorMode between "black" and "custom".
     */
    fun startFaceVerify(arguments: Map<String, Any?>, blackMode: Boolean, forwarder: ResultForwarder) {
        val sdk = WbCloudFaceVerifySdk.getInstance()
        val inputData = WbCloudFaceVerifySdk.InputData(
            getStringParam("faceId", arguments),
            getStringParam("orderNo", arguments),
            getStringParam("appId", arguments),
            getStringParam("version", arguments),
            getStringParam("nonce", arguments),
            getStringParam("userId", arguments),
            getStringParam("sign", arguments),
            FaceVerifyStatus.Mode.GRADE,
            activity.getString(R.string.face_verify_licence),
        )
        // optimalDomain is required as well, because it goes through the same cast as the
        // constructor arguments.
        inputData.optimalDomain = getStringParam("optimalDomain", arguments)

        val bundle = Bundle().apply {
            putSerializable("inputData", inputData)
            putString("compareType", "idCard")
            putString("colorMode", if (blackMode) "black" else "custom")
            // Video upload, video check, both kinds of logging and the SIT environment are all
            // switched off on every run.
            putBoolean("videoUpload", false)
            putBoolean("videoCheck", false)
            putBoolean("isEnableLog", false)
            putBoolean("enableTrackLog", false)
            putBoolean("isSitEnv", false)
        }

        initialized = true
        sdk.initAdvSdk(
            activity,
            bundle,
            SdkCallback(sdk, this, forwarder, 10)
        )
    }

    companion object {
        /**
         * A missing key gives null, and "as String" fails on it. A non-string value such as the
         * number 1 for "nonce" throws ClassCastException.
         */
        @JvmStatic
        fun getStringParam(key: String, args: Map<String, Any?>): String = args[key] as String
    }
}
