/*
 * Connects a Flutter method channel to JPush and to a message queue persisted in the "wedo_jpush"
 * SharedPreferences. handleCall dispatches the channel methods. "prepare" records consent, an
 * account and a 32-character binding, then configures and starts the SDK. "next" hands out the
 * head of the queue as a lease held in currentMessageId and currentSource; "ack" deletes the
 * leased message, "release" drops the lease without deleting it, and "stop" wipes everything.
 * notifyMessagesAvailable decides who gets told that messages are waiting, and flushPending tears
 * down the background side. Messages only pass isValidMessage after a successful "prepare",
 * because validation needs the stored consent, account and binding.
 */
package app.plugin.tasks

import android.content.Context
import android.app.NotificationManager
import android.os.Handler
import android.os.Looper

import io.flutter.plugin.common.MethodChannel

import cn.jiguang.api.utils.JCollectionAuth
import cn.jpush.android.api.JPushInterface
import cn.jpush.android.data.JPushCollectControl

import com.caltetro.wedo.R

import engine.BackgroundEngine

import java.util.LinkedHashMap
import java.util.UUID
import java.util.regex.Pattern

import launch.LoaderCallback

import loader.LoaderProvider

import org.json.JSONArray
import org.json.JSONObject

import startup.AppLoader

import wakeup.WakeupNotifier

object JPushBridge {
    private const val PREFERENCES = "wedo_jpush"
    private const val AVAILABLE_METHOD = "messagesAvailable"

    /**
     * Main-looper handler that is shared by wakeupNotifier, the loader's readiness callback and
     * the CleanupTask posted from flushPending.
     */
    @JvmField val mainHandler = Handler(Looper.getMainLooper())
    @JvmField val wakeupNotifier = WakeupNotifier(mainHandler)

    /**
     * Makes sure JPushInterface.init runs once per process. "stop" does not clear this flag, so a
     * later "prepare" restarts push through resumePush instead of initialising again.
     */
    var jpushInitialized = false
    @JvmField var foregroundReady = false
    /**
     * Set by a "ready" call from the background source and cleared only by flushPending.
     */
    var backgroundPending = false
    /**
     * Together with currentSource, this is the single outstanding lease. While it is set, "next"
     * returns null to every caller.
     */
    @JvmField var currentMessageId: String? = null
    @JvmField var currentSource: String? = null
    @JvmField var channel: MethodChannel? = null
    @JvmField var backgroundChannel: MethodChannel? = null
    /**
     * Handed to CleanupTask and cleared by flushPending. While it is null, notifyMessagesAvailable
     * may start the AppLoader.
     */
    @JvmField var pendingSink: BackgroundEngine? = null

    /**
     * Missing preference values come back as empty strings; the appKey is read from resources, not
     * from preferences.
     */
    fun getStatusMap(context: Context): Map<String, String> {
        val preferences = context
            .getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)
        return mapOf(
            "account" to preferences.getString("account", "").orEmpty(),
            "bindingId" to preferences.getString("binding", "").orEmpty(),
            "registrationId" to preferences.getString("registration", "").orEmpty(),
            "appKey" to context.getString(R.string.jpush_app_key)
        )
    }

    fun clearAccount(context: Context) {
        val preferences = context
            .getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)
        // commit writes synchronously, and check throws IllegalStateException if the write fails.
        // Consent is stored as false rather than removed.
        val committed = preferences
            .edit()
            .remove("account")
            .remove("binding")
            .remove("queue")
            .putBoolean("consent", false)
            .commit()
        check(committed)
        currentMessageId = null
        currentSource = null
        wakeupNotifier.reset()
        // Cancels every notification this app has posted, not only the ones from push.
        context
            .getSystemService(Context.NOTIFICATION_SERVICE)
            .let { it as NotificationManager }
            .cancelAll()
    }

    @JvmStatic fun hasConsent(context: Context): Boolean = context
        .getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)
        .getBoolean("consent", false)

    @JvmStatic fun handleCall(
        context: Context,
        source: String,
        method: String,
        arguments: Any?,
        result: MethodChannel.Result,
    ) {
        // Arguments that are not a map are treated as an empty map, so every lookup below yields
        // null.
        val args = arguments as? Map<*, *> ?: emptyMap<Any?, Any?>()
        when (method) {
            "prepare" -> {
                val account = args["account"] as? String ?: ""
                val consent = args["consent"] == true
                // consent must be exactly Boolean true, so the string "true" fails. The account
                // must be 1–32 characters from letters, digits, "_" and "-": "user_01" passes,
                // while "" or "a b" fails.
                if (!consent || !Pattern.compile("[A-Za-z0-9_-]{1,32}").matcher(account).matches()) {
                    result.error("JPUSH_CONSENT", "请先登录并同意隐私政策", null)
                    return
                }
                val appKey = context.getString(R.string.jpush_app_key)
                // If the app key is not 24 hex characters, the call succeeds with an empty map and
                // touches neither preferences nor the SDK.
                if (!Pattern.compile("[a-fA-F0-9]{24}").matcher(appKey).matches()) {
                    result.success(emptyMap<Any?, Any?>())
                    return
                }

                val preferences = context
                    .getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)
                // A new binding is made only when the account changes or no binding is stored.
                // clearAccount first wipes the old queue and lease. The UUID loses its 4 hyphens,
                // going from 36 to 32 hex characters, which is the length isValidMessage demands.
                if (preferences.getString("account", "") != account ||
                    preferences.getString("binding", "").isNullOrEmpty()
                ) {
                    clearAccount(context)
                    val committed = preferences
                        .edit()
                        .putString("account", account)
                        .putString("binding", UUID.randomUUID().toString().replace("-", ""))
                        .putBoolean("consent", true)
                        .commit()
                    check(committed)
                }

                // The collection and auth settings are applied on every prepare, before init or
                // resumePush runs.
                JCollectionAuth.setAuth(context, true)
                JCollectionAuth.enableAutoWakeup(context, false)
                JCollectionAuth.enableDynamicLoad(context, false)
                JCollectionAuth.enableAppTerminate(context, false)
                JPushInterface.setDebugMode(false)
                JPushInterface.setStatisticsEnable(false)
                JPushInterface.setCollectControl(
                    context,
                    JPushCollectControl.Builder()
                        .imei(false)
                        .imsi(false)
                        .mac(false)
                        .ssid(false)
                        .bssid(false)
                        .cell(false)
                        .wifi(false)
                        .build()
                )
                if (!jpushInitialized) {
                    JPushInterface.init(context)
                    jpushInitialized = true
                }
                if (JPushInterface.isPushStopped(context)) {
                    JPushInterface.resumePush(context)
                }

                // The registration id can still be empty right after init, so only a non-empty id
                // is saved, and apply writes it asynchronously.
                val registrationId = JPushInterface.getRegistrationID(context).orEmpty()
                if (registrationId.isNotEmpty()) {
                    context
                        .getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)
                        .edit()
                        .putString("registration", registrationId)
                        .apply()
                }
                result.success(getStatusMap(context))
            }
            "binding" -> result.success(getStatusMap(context))
            "ready" -> {
                // The caller's reply is sent before the announcement, so the channel sees its
                // "ready" call finish first.
                if (source == "foreground") foregroundReady = true else backgroundPending = true
                result.success(null)
                notifyMessagesAvailable(context)
            }
            "next" -> {
                // The lease blocks both sources alike; a held message is not handed out twice.
                if (currentMessageId != null) {
                    result.success(null)
                    return
                }
                val queue = loadQueue(context)
                while (queue.length() > 0) {
                    val item = queue.getJSONObject(0)
                    // messages older than a day are dropped
                    if (item.optLong("receivedAt") < System.currentTimeMillis() - 86_400_000L ||
                        !isValidMessage(context, item.getJSONObject("data"))
                    ) {
                        queue.remove(0)
                        saveQueue(context, queue)
                        continue
                    }
                    // The head item stays in the queue until a matching "ack", so after a
                    // "release" it is offered again.
                    currentMessageId = item.getString("id")
                    currentSource = source
                    val data = item.getJSONObject("data")
                    val fields = LinkedHashMap<String, String>()
                    // Each value is turned into a string with optString. LinkedHashMap keeps the
                    // order in which keys() returned them.
                    for (key in data.keys()) {
                        fields[key] = data.optString(key)
                    }
                    result.success(
                        mapOf(
                            "id" to currentMessageId!!,
                            "data" to fields
                        )
                    )
                    return
                }
                result.success(null)
                // With nothing left to hand out, the background source tears down its pending
                // state, and the foreground only resets the notifier.
                if (source == "background") {
                    flushPending(context)
                } else {
                    wakeupNotifier.reset()
                }
            }
            "ack" -> {
                // Only the lease holder may ack, and only with the leased id; a mismatch still
                // succeeds but changes nothing. Every entry with that id is removed, walking
                // backwards so a removal never shifts an index still to be visited.
                if (currentSource == source && currentMessageId == args["id"]) {
                    val queue = loadQueue(context)
                    for (index in queue.length() - 1 downTo 0) {
                        if (queue.getJSONObject(index).optString("id") == currentMessageId) {
                            queue.remove(index)
                        }
                    }
                    saveQueue(context, queue)
                    currentMessageId = null
                    currentSource = null
                }
                result.success(null)
            }
            "release" -> {
                // Drops the lease only if the caller holds it; the message stays at the head of
                // the queue for the next "next".
                if (currentSource == source) {
                    currentMessageId = null
                    currentSource = null
                }
                result.success(null)
                if (source == "background") {
                    flushPending(context)
                } else {
                    wakeupNotifier.reset()
                }
            }
            "stop" -> {
                // Consent is read before clearAccount sets it to false. Push is stopped and auth
                // revoked only when a consented session existed.
                val existingSession = hasConsent(context)
                clearAccount(context)
                if (existingSession) {
                    JPushInterface.stopPush(context)
                    JCollectionAuth.setAuth(context, false)
                }
                result.success(null)
            }
            else -> result.notImplemented()
        }
    }

    @JvmStatic fun isValidMessage(context: Context, message: JSONObject): Boolean {
        val status = getStatusMap(context)
        // Requires consent, a non-empty account and a message bindingId equal to the stored one,
        // which must be 32 characters long.
        if (!hasConsent(context) || status["account"].isNullOrEmpty() ||
            message.optString("bindingId") != status["bindingId"] ||
            status["bindingId"].toString().length != 32
        ) {
            return false
        }
        if (message.optString("type") != "WALL_UPDATE") {
            // Any other message type is accepted only if targetAccount equals the stored account.
            return message.optString("targetAccount") == status["account"]
        }
        val fields = message.keys().asSequence().toSet()
        // A WALL_UPDATE must have exactly these three keys, so an extra targetAccount key rejects
        // it. eventId must be a lowercase hyphenated UUID.
        return fields == setOf("type", "eventId", "bindingId") &&
            Pattern.compile("[a-f0-9]{8}-[a-f0-9]{4}-[a-f0-9]{4}-[a-f0-9]{4}-[a-f0-9]{12}")
                .matcher(message.optString("eventId"))
                .matches()
    }

    @JvmStatic fun loadQueue(context: Context): JSONArray = try {
        JSONArray(
            context
                .getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)
                .getString(
                    "queue",
                    "[]"
                )
        )
    } catch (error: Exception) {
        // An unparsable stored value reads as an empty queue; it is not overwritten until the next
        // saveQueue.
        JSONArray()
    }

    @JvmStatic fun saveQueue(context: Context, queue: JSONArray) {
        val committed = context
            .getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)
            .edit()
            .putString("queue", queue.toString())
            .commit()
        // The write is synchronous, and a failed commit throws IllegalStateException.
        check(committed)
    }

    @JvmStatic fun notifyMessagesAvailable(context: Context) {
        // The branches are checked in order: an empty queue resets the notifier; a background
        // lease suppresses announcements; otherwise the foreground channel wins over the
        // background channel. Only when neither is ready and no sink is pending is the app loader
        // started.
        if (loadQueue(context).length() == 0) {
            wakeupNotifier.reset()
        } else if (currentSource == "background") {
            // nothing is announced while the background source holds a message
        } else if (foregroundReady) {
            channel?.send(AVAILABLE_METHOD, null, null)
        } else if (backgroundPending) {
            backgroundChannel?.send(AVAILABLE_METHOD, null, null)
        } else if (pendingSink == null) {
            // Casts the provider's loader to AppLoader and waits for it on mainHandler.
            with((LoaderProvider.instance().loader as AppLoader)) {
                start(context)
                whenReady(context, mainHandler, LoaderCallback(context, this, 5))
            }
        }
    }

    @JvmStatic fun flushPending(context: Context) {
        // The sink is taken and every background field cleared before cleanup is posted. The sink
        // may be null and is passed along as it is.
        val sink = pendingSink
        pendingSink = null
        backgroundChannel = null
        backgroundPending = false
        if (currentSource == "background") {
            currentMessageId = null
            currentSource = null
        }
        wakeupNotifier.reset()
        // Cleanup runs later on the main looper, not inside this call.
        CleanupTask(sink, context, 1).let(mainHandler::post)
    }
}
