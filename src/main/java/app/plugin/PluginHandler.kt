/*
 * Routes Flutter platform traffic through one class whose integer kind selects the behavior. On
 * the method channel it serves network type, identity verification, update downloads, haptic and
 * tone feedback, notification settings, link hand-off, poster sharing and payment. On the basic
 * message channel it handles webview_flutter_android Pigeon messages and replies. It also acts as
 * a window-insets callback, a camera image listener and a completer hook. Each entry point casts
 * target to the type its kind expects, so a wrong target and kind pairing fails with
 * ClassCastException on first use. State lives in the targets; several branches read a holder
 * field once and then clear it.
 */
package app.plugin

import android.app.Activity
import android.app.DownloadManager
import android.app.NotificationManager
import android.content.Intent
import android.content.SharedPreferences
import android.media.AudioManager
import android.media.ToneGenerator
import android.nfc.NfcAdapter
import android.os.Build
import android.os.Handler
import android.util.Log
import android.view.HapticFeedbackConstants
import android.view.View
import androidx.core.app.NotificationManagerCompat
import wallshare.WallShareHandler
import app.ui.PredictiveBackRunnable
import app.network.NetworkTypeProvider
import app.pay.WechatPayLauncher
import app.plugin.tasks.ActivityHolder
import app.plugin.tasks.FaceVerifyLauncher
import app.plugin.tasks.LivenessHolder
import app.plugin.tasks.NfcVerifyLauncher
import app.plugin.tasks.ResultForwarder
import app.plugin.tasks.ShareException
import app.plugin.tasks.ShareTask
import app.plugin.tasks.WeChatShareHelper
import app.support.ServiceHolder
import camera.CameraRepository
import camera.ImageListener
import camera.ImageSource
import concurrent.Completer
import concurrent.Resolver
import com.alipay.sdk.app.H5PayActivity
import com.tencent.mm.opensdk.openapi.IWXAPI
import io.flutter.plugin.common.BasicMessageChannel
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import java.util.regex.Pattern

/**
 * Both constructor values are final public fields: target is the object each branch works on, and
 * kind picks the branch. onMessage treats 20 specially and routes every other kind to its second
 * branch. reply covers 13 to 19, 21 to 24 and 26 to 28, with all other kinds using the
 * SslCertificateDName branch. onMethodCall covers 2 to 9, with all other kinds treating target as
 * an Activity for payment.
 */
class PluginHandler(@JvmField val target: Any?, @JvmField val kind: Int) : k0.h, ImageListener,
    MethodChannel.MethodCallHandler, Resolver, BasicMessageChannel.Reply<Any?>, BasicMessageChannel.MessageHandler<Any?> {

    /**
     * Decodes a Pigeon argument list, runs one call and always replies exactly once with a list.
     * On success the list is a single null element. On failure it holds three elements. Throwable
     * is caught, not just Exception, so any error still produces a reply.
     */
    override fun onMessage(message: Any?, reply: BasicMessageChannel.Reply<Any?>) {
        when (kind) {
            20 -> {
                val api = target as H7.r_2
                val args = message as List<Any?>
                // The identifier arrives as a Long, so a number sent as Int would fail this cast,
                // outside the try.
                val identifier = args[0] as Long
                val wrapped: List<Any?> = try {
                    (api.a.N0 as H7.c_2).a(identifier, H2.l_2(api, 1))
                    // A one-element list holding null is the success shape; the error shape always
                    // has three elements.
                    listOf(null)
                } catch (e: Throwable) {
                    if (e is H7.a_2) {
                        // The exception's own three fields are passed through in order, so the
                        // Dart side receives the code, message and details that were set when it
                        // was thrown.
                        listOf(e.M0, e.N0, e.O0)
                    } else {
                        // For any other throwable, the class name takes the code slot and toString
                        // the message slot. Cause and full stack trace are joined into the details
                        // string.
                        listOf(e.javaClass.simpleName, e.toString(), "Cause: " + e.cause + ", Stacktrace: " + Log.getStackTraceString(e))
                    }
                }
                reply.reply(wrapped)
            }
            else -> {
                // Same envelope as kind 20, but the message carries a second element, a String,
                // that is passed into the call along with the api.
                val api = target as H7.i_2
                val args = message as List<Any?>
                val identifier = args[0] as Long
                val code = args[1] as String
                val wrapped: List<Any?> = try {
                    (api.a.N0 as H7.c_2).a(identifier, H7.x_2(code, api))
                    listOf(null)
                } catch (e: Throwable) {
                    if (e is H7.a_2) {
                        listOf(e.M0, e.N0, e.O0)
                    } else {
                        listOf(e.javaClass.simpleName, e.toString(), "Cause: " + e.cause + ", Stacktrace: " + Log.getStackTraceString(e))
                    }
                }
                reply.reply(wrapped)
            }
        }
    }

    /**
     * Copies the two vertical components of the incoming insets into the view's padding. It then
     * returns the same insets object unchanged.
     */
    override fun c(insets: k0.S_2): k0.S_2 {
        val view = target as View
        H5PayActivity.V0
        val impl = insets.a
        // Left and right padding are forced to 0 on every call, discarding any horizontal padding
        // the view had. Top comes from j().b and bottom from j().d.
        view.setPadding(0, impl.j().b, 0, impl.j().d)
        return insets
    }

    /**
     * Interprets the Dart side's answer to an outgoing Pigeon call. A non-List response is treated
     * as a channel failure. A list with more than one element is treated as an error triple. A
     * list of zero or one element, the success shape, is ignored.
     */
    override fun reply(response: Any?) {
        when (kind) {
            13 -> {
                val id = (target as H7.h).N0
                // Example: a reply of three elements, a code, a message and null details, passes
                // the size check and is turned into an error. A reply of one null element skips
                // the branch.
                if (response is List<*>) {
                    if (response.size > 1) {
                        val code = response[0] as String
                        val message = response[1] as String
                        val details = response[2] as String?
                        Q4.K5_2.a(H7.a_2(code, message, details))
                        // Kind 13 reports the error and also logs which instance identifier could
                        // not be released, taken from the target's N0 field.
                        Log.e("PigeonProxyApiRegistrar", "Failed to remove Dart strong reference with identifier: $id")
                    }
                } else {
                    // No list at all means the channel itself could not be reached. A fixed
                    // channel-error code with the channel name in the message is used.
                    Q4.K5_2.a(H7.a_2("channel-error", "Unable to establish connection on channel: 'dev.flutter.pigeon.webview_flutter_android.PigeonInternalInstanceManager.removeStrongReference'.", ""))
                    Log.e("PigeonProxyApiRegistrar", "Failed to remove Dart strong reference with identifier: $id")
                }
            }
            // Kinds 14 to 28 share one pattern: only the type name in the channel string and the
            // label passed alongside the callback differ. An error triple goes through C.c_2.t,
            // and a missing reply goes through C.c_2.x.
            14 -> {
                val callback = (target as H7.f_2).N0
                if (response is List<*>) {
                    if (response.size > 1) {
                        // Elements 0 and 1 must be Strings and element 2 may be null; other
                        // element types throw ClassCastException here.
                        C.c_2.t(H7.a_2(response[0] as String, response[1] as String, response[2] as String?), "AndroidMessage", callback)
                    }
                } else {
                    // The empty string fills the details slot of the channel-error, matching the
                    // three-part error shape.
                    C.c_2.x("channel-error", "Unable to establish connection on channel: 'dev.flutter.pigeon.webview_flutter_android.AndroidMessage.pigeon_newInstance'.", "", "AndroidMessage", callback)
                }
            }
            15 -> {
                val callback = (target as H7.f_2).N0
                if (response is List<*>) {
                    if (response.size > 1) {
                        C.c_2.t(H7.a_2(response[0] as String, response[1] as String, response[2] as String?), "Certificate", callback)
                    }
                } else {
                    C.c_2.x("channel-error", "Unable to establish connection on channel: 'dev.flutter.pigeon.webview_flutter_android.Certificate.pigeon_newInstance'.", "", "Certificate", callback)
                }
            }
            16 -> {
                val callback = (target as H7.f_2).N0
                if (response is List<*>) {
                    if (response.size > 1) {
                        C.c_2.t(H7.a_2(response[0] as String, response[1] as String, response[2] as String?), "ClientCertRequest", callback)
                    }
                } else {
                    C.c_2.x("channel-error", "Unable to establish connection on channel: 'dev.flutter.pigeon.webview_flutter_android.ClientCertRequest.pigeon_newInstance'.", "", "ClientCertRequest", callback)
                }
            }
            17 -> {
                val callback = (target as H7.f_2).N0
                if (response is List<*>) {
                    if (response.size > 1) {
                        C.c_2.t(H7.a_2(response[0] as String, response[1] as String, response[2] as String?), "ConsoleMessage", callback)
                    }
                } else {
                    C.c_2.x("channel-error", "Unable to establish connection on channel: 'dev.flutter.pigeon.webview_flutter_android.ConsoleMessage.pigeon_newInstance'.", "", "ConsoleMessage", callback)
                }
            }
            18 -> {
                val callback = (target as H7.f_2).N0
                if (response is List<*>) {
                    if (response.size > 1) {
                        C.c_2.t(H7.a_2(response[0] as String, response[1] as String, response[2] as String?), "CookieManager", callback)
                    }
                } else {
                    C.c_2.x("channel-error", "Unable to establish connection on channel: 'dev.flutter.pigeon.webview_flutter_android.CookieManager.pigeon_newInstance'.", "", "CookieManager", callback)
                }
            }
            19 -> {
                val callback = (target as H7.f_2).N0
                if (response is List<*>) {
                    if (response.size > 1) {
                        C.c_2.t(H7.a_2(response[0] as String, response[1] as String, response[2] as String?), "CustomViewCallback", callback)
                    }
                } else {
                    C.c_2.x("channel-error", "Unable to establish connection on channel: 'dev.flutter.pigeon.webview_flutter_android.CustomViewCallback.pigeon_newInstance'.", "", "CustomViewCallback", callback)
                }
            }
            21 -> {
                val callback = (target as H7.f_2).N0
                if (response is List<*>) {
                    if (response.size > 1) {
                        C.c_2.t(H7.a_2(response[0] as String, response[1] as String, response[2] as String?), "FileChooserParams", callback)
                    }
                } else {
                    C.c_2.x("channel-error", "Unable to establish connection on channel: 'dev.flutter.pigeon.webview_flutter_android.FileChooserParams.pigeon_newInstance'.", "", "FileChooserParams", callback)
                }
            }
            22 -> {
                val callback = (target as H7.f_2).N0
                if (response is List<*>) {
                    if (response.size > 1) {
                        C.c_2.t(H7.a_2(response[0] as String, response[1] as String, response[2] as String?), "FlutterAssetManager", callback)
                    }
                } else {
                    C.c_2.x("channel-error", "Unable to establish connection on channel: 'dev.flutter.pigeon.webview_flutter_android.FlutterAssetManager.pigeon_newInstance'.", "", "FlutterAssetManager", callback)
                }
            }
            23 -> {
                val callback = (target as H7.f_2).N0
                if (response is List<*>) {
                    if (response.size > 1) {
                        C.c_2.t(H7.a_2(response[0] as String, response[1] as String, response[2] as String?), "GeolocationPermissionsCallback", callback)
                    }
                } else {
                    C.c_2.x("channel-error", "Unable to establish connection on channel: 'dev.flutter.pigeon.webview_flutter_android.GeolocationPermissionsCallback.pigeon_newInstance'.", "", "GeolocationPermissionsCallback", callback)
                }
            }
            24 -> {
                val callback = (target as H7.f_2).N0
                if (response is List<*>) {
                    if (response.size > 1) {
                        C.c_2.t(H7.a_2(response[0] as String, response[1] as String, response[2] as String?), "HttpAuthHandler", callback)
                    }
                } else {
                    C.c_2.x("channel-error", "Unable to establish connection on channel: 'dev.flutter.pigeon.webview_flutter_android.HttpAuthHandler.pigeon_newInstance'.", "", "HttpAuthHandler", callback)
                }
            }
            26 -> {
                val callback = (target as H7.f_2).N0
                if (response is List<*>) {
                    if (response.size > 1) {
                        C.c_2.t(H7.a_2(response[0] as String, response[1] as String, response[2] as String?), "PermissionRequest", callback)
                    }
                } else {
                    C.c_2.x("channel-error", "Unable to establish connection on channel: 'dev.flutter.pigeon.webview_flutter_android.PermissionRequest.pigeon_newInstance'.", "", "PermissionRequest", callback)
                }
            }
            27 -> {
                val callback = (target as H7.f_2).N0
                if (response is List<*>) {
                    if (response.size > 1) {
                        C.c_2.t(H7.a_2(response[0] as String, response[1] as String, response[2] as String?), "PrivateKey", callback)
                    }
                } else {
                    C.c_2.x("channel-error", "Unable to establish connection on channel: 'dev.flutter.pigeon.webview_flutter_android.PrivateKey.pigeon_newInstance'.", "", "PrivateKey", callback)
                }
            }
            28 -> {
                val callback = (target as H7.f_2).N0
                if (response is List<*>) {
                    if (response.size > 1) {
                        C.c_2.t(H7.a_2(response[0] as String, response[1] as String, response[2] as String?), "SslCertificate", callback)
                    }
                } else {
                    C.c_2.x("channel-error", "Unable to establish connection on channel: 'dev.flutter.pigeon.webview_flutter_android.SslCertificate.pigeon_newInstance'.", "", "SslCertificate", callback)
                }
            }
            else -> {
                // Default branch for every reply kind not matched above, labelled
                // SslCertificateDName.
                val callback = (target as H7.f_2).N0
                if (response is List<*>) {
                    if (response.size > 1) {
                        C.c_2.t(H7.a_2(response[0] as String, response[1] as String, response[2] as String?), "SslCertificateDName", callback)
                    }
                } else {
                    C.c_2.x("channel-error", "Unable to establish connection on channel: 'dev.flutter.pigeon.webview_flutter_android.SslCertificateDName.pigeon_newInstance'.", "", "SslCertificateDName", callback)
                }
            }
        }
    }

    /**
     * Never keeps an image. Any image obtained from the reader is logged and closed straight away,
     * and an IllegalStateException during acquisition is swallowed so the callback does not throw.
     */
    override fun onImageAvailable(reader: ImageSource) {
        try {
            val latestImage = reader.acquireLatestImage()
            if (latestImage != null) {
                // Q4.a1_2.a() runs before the log and the close, only when an image was actually
                // returned.
                Q4.a1_2.a()
                R4.w3_2.i("CaptureNode", "Discarding ImageProxy which was inadvertently acquired: $latestImage")
                // Closing here is what keeps the discarded image from being held after the
                // callback returns.
                latestImage.close()
            }
        } catch (e: IllegalStateException) {
        }
    }

    /**
     * The completer is stored while holding cameraRepository.camerasLock, so code that reads
     * deinitCompleter under the same lock sees it. The returned string is only a label.
     */
    override fun attachCompleter(completer: Completer): Any {
        val cameraRepository = target as CameraRepository
        synchronized(cameraRepository.camerasLock) {
            cameraRepository.deinitCompleter = completer
            return "CameraRepository-deinit"
        }
    }

    /**
     * Dispatches by kind first and then by call.method. Each branch answers result once through
     * success, error or notImplemented. The one exception is the identity verify branch, which
     * stores result and answers it later.
     */
    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        when (kind) {
            2 -> {
                val networkTypeProvider = target as NetworkTypeProvider
                // networkType() is queried fresh on each call. isWifiUnmetered is true only for
                // the exact string wifi_unmetered.
                when (call.method) {
                    "getNetworkType" -> result.success(networkTypeProvider.networkType())
                    "isWifiUnmetered" -> result.success(networkTypeProvider.networkType().equals("wifi_unmetered"))
                    else -> result.notImplemented()
                }
            }
            3 -> {
                // The holder's fields are reused for several roles: state is the NFC launcher,
                // extra the face launcher and lock the Activity.
                val livenessHolder = target as LivenessHolder
                val nfcLauncher = livenessHolder.state as NfcVerifyLauncher
                val faceLauncher = livenessHolder.extra as FaceVerifyLauncher
                val activity = livenessHolder.lock as Activity
                val method = call.method
                when (method) {
                    "takeReturn" -> {
                        // Read-once flag: the current value is returned and then reset. A second
                        // takeReturn right after always gets false.
                        result.success(livenessHolder.closed)
                        livenessHolder.closed = false
                    }
                    "capabilities" -> {
                        // Face support needs both a non-blank string resource and
                        // isArm64Supported(). Either one failing reports false.
                        val face = !faceLauncher.activity.getString(2131624024).isBlank() && LivenessHolder.isArm64Supported()
                        val nfc = NfcAdapter.getDefaultAdapter(activity) != null
                        val defaultAdapter = NfcAdapter.getDefaultAdapter(activity)
                        // nfcEnabled is false when there is no adapter, so nfc false always
                        // implies nfcEnabled false.
                        val nfcEnabled = defaultAdapter != null && defaultAdapter.isEnabled
                        result.success(mapOf(Pair("face", face), Pair("nfc", nfc), Pair("nfcEnabled", nfcEnabled)))
                    }
                    "verify", "readNfc" -> {
                        // A non-null listener means an earlier verify or readNfc is still waiting.
                        // The new call is rejected with IDENTITY_BUSY rather than overwriting the
                        // stored result.
                        if (livenessHolder.listener != null) {
                            result.error("IDENTITY_BUSY", "\u4e0a\u4e00\u6b21\u8ba4\u8bc1\u5c1a\u672a\u7ed3\u675f", null)
                        } else if (call.argument<Any?>("consent") != true) {
                            result.error("IDENTITY_CONSENT", "\u8bf7\u5148\u540c\u610f\u5b9e\u540d\u8ba4\u8bc1\u8bf4\u660e", null)
                        } else {
                            val parameters = call.argument<Map<String, Any?>>("parameters") ?: emptyMap()
                            // Six keys are always required. verify adds faceId and optimalDomain,
                            // while readNfc adds ocrCertId. For example, readNfc without ocrCertId
                            // fails with IDENTITY_INPUT.
                            val required = listOf("appId", "orderNo", "userId", "version", "nonce", "sign") +
                                    if (method == "verify") listOf("faceId", "optimalDomain") else listOf("ocrCertId")
                            // Each required value must be a non-blank String, so a number or blank
                            // string fails. Any String value longer than 4096 characters, required
                            // or not, also rejects the call.
                            if (!required.all { key ->
                                    val value = parameters[key] as? String
                                    value != null && !value.isBlank()
                                } || parameters.values.any { it is String && it.length > 4096 }) {
                                result.error("IDENTITY_INPUT", "\u8ba4\u8bc1\u53c2\u6570\u4e0d\u5b8c\u6574\uff0c\u8bf7\u91cd\u65b0\u53d1\u8d77", null)
                            } else if (method == "verify" && (faceLauncher.activity.getString(2131624024).isBlank() || !LivenessHolder.isArm64Supported())) {
                                result.error("IDENTITY_UNAVAILABLE", "\u5f53\u524d\u7248\u672c\u5c1a\u672a\u5f00\u901a\u539f\u751f\u8ba4\u8bc1\uff0c\u8bf7\u66f4\u65b0\u540e\u91cd\u8bd5", null)
                            } else if (method == "readNfc" && NfcAdapter.getDefaultAdapter(activity) == null) {
                                result.error("NFC_UNSUPPORTED", "\u5f53\u524d\u8bbe\u5907\u4e0d\u652f\u6301\u8eab\u4efd\u8bc1\u8bfb\u5361\uff0c\u8bf7\u624b\u52a8\u586b\u5199", null)
                            } else if (method == "readNfc" && NfcAdapter.getDefaultAdapter(activity).let { it == null || !it.isEnabled }) {
                                result.error("NFC_DISABLED", "\u8bf7\u5728\u7cfb\u7edf\u8bbe\u7f6e\u4e2d\u5f00\u542fNFC\u540e\u91cd\u8bd5\uff0c\u6216\u624b\u52a8\u586b\u5199", null)
                            } else {
                                // The result is stored before the launcher starts. Any further
                                // verify or readNfc arriving meanwhile therefore hits
                                // IDENTITY_BUSY.
                                livenessHolder.listener = result
                                // The counter is pre-incremented, so the first request gets id 1.
                                // Each forwarder is tagged with the id of the request it belongs
                                // to.
                                val requestId = ++livenessHolder.count
                                val forwarder = ResultForwarder(livenessHolder, requestId)
                                try {
                                    if (method == "verify") {
                                        faceLauncher.startFaceVerify(parameters, call.argument<Any?>("dark") == true, forwarder)
                                    } else {
                                        nfcLauncher.startNfcVerify(parameters, forwarder)
                                    }
                                } catch (e: Exception) {
                                    forwarder.invoke(mapOf(Pair("status", "failed")))
                                } catch (e: LinkageError) {
                                    forwarder.invoke(mapOf(Pair("status", "failed")))
                                }
                            }
                        }
                    }
                    else -> result.notImplemented()
                }
            }
            4 -> {
                val serviceHolder = target as ServiceHolder
                // In this kind, store holds the SharedPreferences that record the download's id,
                // name, artifact and release values.
                val sharedPreferences = serviceHolder.store as SharedPreferences
                try {
                    when (call.method) {
                        "start" -> {
                            val downloadId = serviceHolder.startDownload(call)
                            result.success(downloadId)
                        }
                        "progress" -> {
                            result.success(serviceHolder.progressMap(call))
                        }
                        "finish" -> {
                            // finish only cleans up when the caller's artifact matches the stored
                            // one. Otherwise it still succeeds with null and leaves everything in
                            // place.
                            if (call.argument<Any?>("artifact") == sharedPreferences.getString("artifact", null)) {
                                val id = sharedPreferences.getLong("id", 0L)
                                // An id of 0 is the default when nothing is stored, so only
                                // positive ids are removed from DownloadManager.
                                if (id > 0L) {
                                    (serviceHolder.service as DownloadManager).remove(id)
                                }
                                // commit() writes synchronously and returns false on failure. The
                                // thrown IllegalStateException is turned into
                                // SYSTEM_UPDATE_DOWNLOAD by the outer catch. The artifact key
                                // itself is not removed here.
                                if (!sharedPreferences.edit().remove("id").remove("name").commit()) {
                                    throw IllegalStateException("Check failed.")
                                }
                            }
                            result.success(null)
                        }
                        "release" -> {
                            result.success(sharedPreferences.getString("release", null))
                        }
                        "clear" -> {
                            val release = call.argument<String>("release")
                            // If neither the argument nor the stored release exists, both are null
                            // and compare equal, so clearRelease() still runs.
                            if (release == sharedPreferences.getString("release", null)) {
                                serviceHolder.clearRelease()
                            }
                            result.success(null)
                        }
                        else -> result.notImplemented()
                    }
                } catch (e: Exception) {
                    // Every Exception in this kind collapses to one error code with a fixed
                    // message and no details.
                    result.error("SYSTEM_UPDATE_DOWNLOAD", "Android update download unavailable", null)
                }
            }
            5 -> {
                val serviceHolder = target as ServiceHolder
                // Here store is assigned a ToneGenerator, while kind 4 reads store as
                // SharedPreferences and kind 9 as a String. Each kind needs a holder whose store
                // matches its use.
                val activity = serviceHolder.activity as Activity
                when (call.method) {
                    "registrationComplete", "notesLike" -> {
                        // Without window focus the call succeeds silently, with no vibration and
                        // no sound.
                        if (!activity.hasWindowFocus()) {
                            result.success(null)
                        } else {
                            val active = call.method == "notesLike"
                            try {
                                // notesLike uses VIRTUAL_KEY. registrationComplete uses CONFIRM on
                                // API 30 and above, and LONG_PRESS below that.
                                activity.window.decorView.performHapticFeedback(if (active) HapticFeedbackConstants.VIRTUAL_KEY else if (Build.VERSION.SDK_INT >= 30) HapticFeedbackConstants.CONFIRM else HapticFeedbackConstants.LONG_PRESS)
                                val audioManager = activity.getSystemService("audio") as AudioManager
                                val notificationManager = activity.getSystemService("notification") as NotificationManager
                                // A tone plays only when the ringer is normal, notification volume
                                // is above 0 and the interruption filter is ALL. Otherwise only
                                // the haptic runs.
                                if (audioManager.ringerMode == AudioManager.RINGER_MODE_NORMAL && audioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION) > 0 && notificationManager.currentInterruptionFilter == NotificationManager.INTERRUPTION_FILTER_ALL) {
                                    // Any earlier tone is stopped before the new generator
                                    // replaces it in store.
                                    serviceHolder.stopTone()
                                    val toneGenerator = ToneGenerator(AudioManager.STREAM_NOTIFICATION, 35)
                                    serviceHolder.store = toneGenerator
                                    // notesLike plays a 90 ms beep and registrationComplete a 220
                                    // ms ack, both at volume 35 on the notification stream.
                                    toneGenerator.startTone(if (active) ToneGenerator.TONE_PROP_BEEP else ToneGenerator.TONE_PROP_ACK, if (active) 90 else 220)
                                    (serviceHolder.service as Handler).postDelayed(PredictiveBackRunnable(serviceHolder, 4), 500L)
                                }
                            } catch (e: Exception) {
                                // On any failure the tone is stopped. The call still reports
                                // success below.
                                serviceHolder.stopTone()
                            }
                            result.success(null)
                        }
                    }
                    else -> result.notImplemented()
                }
            }
            6 -> {
                val activity = (target as ActivityHolder).activity
                try {
                    when (call.method) {
                        "read" -> {
                            val notificationManager = activity.getSystemService("notification") as NotificationManager
                            // Channels exist only from API 26, so older devices report an empty
                            // list. Only channels with one of three fixed ids are included.
                            val channels = if (Build.VERSION.SDK_INT >= 26) {
                                notificationManager.notificationChannels.filter {
                                    setOf("wedo_messages", "wedo_matches", "wedo_system").contains(it.id)
                                }.map { channel ->
                                    mapOf(
                                        Pair("id", channel.id),
                                        Pair("name", channel.name.toString()),
                                        Pair("importance", channel.importance),
                                        Pair("sound", channel.sound != null),
                                        Pair("vibration", channel.shouldVibrate()),
                                        Pair("lockscreenVisibility", channel.lockscreenVisibility)
                                    )
                                }
                            } else {
                                emptyList<Any>()
                            }
                            val enabled = NotificationManagerCompat.from(activity).areNotificationsEnabled()
                            result.success(mapOf(Pair("enabled", enabled), Pair("channels", channels)))
                        }
                        "open" -> {
                            val channelId = call.argument<String>("channelId")
                            // Per-channel settings are opened only on API 26 and above with a
                            // non-blank channelId. Otherwise the app-level notification settings
                            // screen is used.
                            val intent = if (Build.VERSION.SDK_INT >= 26 && channelId != null && !channelId.isBlank()) {
                                Intent("android.settings.CHANNEL_NOTIFICATION_SETTINGS")
                                    .putExtra("android.provider.extra.APP_PACKAGE", activity.packageName)
                                    .putExtra("android.provider.extra.CHANNEL_ID", channelId)
                            } else {
                                Intent("android.settings.APP_NOTIFICATION_SETTINGS")
                                    .putExtra("android.provider.extra.APP_PACKAGE", activity.packageName)
                            }
                            activity.startActivity(intent)
                            result.success(null)
                        }
                        else -> result.notImplemented()
                    }
                } catch (e: Exception) {
                    // Failures such as no activity to handle the intent reach Dart with the
                    // exception's message as the error message.
                    result.error("NOTIFICATION_SETTINGS_FAILED", e.message, null)
                }
            }
            7 -> {
                val linkHolder = target as WallShareHandler
                when (call.method) {
                    "takeLink" -> {
                        // Marks the handler ready, then returns the pending link once and clears
                        // it, so a second takeLink gets null.
                        linkHolder.ready = true
                        result.success(linkHolder.pendingLink)
                        linkHolder.pendingLink = null
                    }
                    else -> result.notImplemented()
                }
            }
            8 -> {
                val wechatShareHelper = target as WeChatShareHelper
                try {
                    when (call.method) {
                        "checkWechat" -> {
                            wechatShareHelper.getWeChatApi().detach()
                            result.success(null)
                        }
                        "shareWechat", "savePoster" -> {
                            if (wechatShareHelper.disposed || WeChatShareHelper.pendingResult != null) {
                                result.error("POSTER_BUSY", "\u6d77\u62a5\u6b63\u5728\u5904\u7406\uff0c\u8bf7\u7a0d\u5019", null)
                            } else {
                                // A missing image is reported through the generic catch as
                                // POSTER_FAILED with this message.
                                val bytes = call.argument<ByteArray>("bytes") ?: throw IllegalStateException("\u6d77\u62a5\u56fe\u7247\u4e3a\u7a7a")
                                // The image must be between 8 and 10485760 bytes, and its first 8
                                // bytes must equal pngSignature.
                                if (bytes.size < 8 || bytes.size >= 10485761 || !bytes.take(8).toByteArray().contentEquals(WeChatShareHelper.pngSignature)) {
                                    throw IllegalArgumentException("\u6d77\u62a5\u56fe\u7247\u683c\u5f0f\u65e0\u6548\u6216\u8fc7\u5927")
                                }
                                // Only shareWechat needs the WeChat API. savePoster passes null,
                                // which also skips the scene check below.
                                val iwxapi: IWXAPI? = if (call.method == "shareWechat") wechatShareHelper.getWeChatApi() else null
                                val scene = call.argument<String>("scene")
                                // Sharing accepts only scene friend or timeline. Any other value,
                                // including none, is rejected before work starts.
                                if (iwxapi != null && scene != "friend" && scene != "timeline") {
                                    throw IllegalArgumentException("\u5fae\u4fe1\u5206\u4eab\u573a\u666f\u65e0\u6548")
                                }
                                var name = call.argument<String>("name")
                                if (name != null) {
                                    // Characters other than letters, digits, underscore and hyphen
                                    // are stripped, then the name is cut to 40 characters. For
                                    // example, my poster!.png becomes myposterpng.
                                    name = Pattern.compile("[^\\p{L}\\p{N}_-]").matcher(name).replaceAll("")
                                    name = name.take(40)
                                } else {
                                    name = "\u5fae\u5bf9\u6d77\u62a5_"
                                }
                                wechatShareHelper.disposed = true
                                // The task runs on the helper's executor and receives result, so
                                // the reply for a share or save is sent from there, not from this
                                // method.
                                wechatShareHelper.executor.execute(ShareTask(iwxapi, wechatShareHelper, bytes, name, result, scene))
                            }
                        }
                        "shareWebpage" -> wechatShareHelper.share(call, result)
                        else -> result.notImplemented()
                    }
                } catch (e: ShareException) {
                    result.error(e.code, e.message, null)
                } catch (e: Exception) {
                    result.error("POSTER_FAILED", e.message ?: "\u6d77\u62a5\u5904\u7406\u5931\u8d25", null)
                }
            }
            9 -> {
                val serviceHolder = target as ServiceHolder
                try {
                    when (call.method) {
                        "takeLink" -> {
                            // store is read as a nullable String and cleared after the reply,
                            // making the link available only once.
                            result.success(serviceHolder.store as String?)
                            serviceHolder.store = null
                        }
                        "payWechat" -> {
                            WechatPayLauncher.pay(serviceHolder.activity as Activity, call, result)
                        }
                        else -> result.notImplemented()
                    }
                } catch (e: Exception) {
                    // Failures from either method share the RECRUITMENT_FAILED code with the
                    // exception message.
                    result.error("RECRUITMENT_FAILED", e.message, null)
                }
            }
            else -> {
                // Fallback for any other kind: target must be an Activity, and only pay is
                // supported.
                val activity = target as Activity
                if (call.method == "pay") {
                    WechatPayLauncher.pay(activity, call, result)
                } else {
                    result.notImplemented()
                }
            }
        }
    }
}
