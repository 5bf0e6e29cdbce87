/*
 * Process-wide configuration and runtime state held in plain static fields that any part of the
 * SDK reads and writes. The helpers derive values from these fields. getPacketSize picks a size
 * from two flags. getDeviceId fills deviceIdCache on first use once appContext is set.
 * getHashedDeviceId builds on that cached id, and isInitOk interprets initCode.
 */
package com.valnoto.idocr.eid;

import android.content.Context;
import android.text.TextUtils;

import com.valnoto.idocr.sdk.listener.EidLinkReadCardCallBack;

import org.json.JSONObject;

public class SdkConfig {
    public static String cacheDir = "";
    public static int cardSlot = 0;
    public static int cardState = 0;
    public static boolean retryEnabled = true;
    public static boolean soundEnabled = true;
    public static int readTimeout = 0;
    public static boolean useDefaultSize = false;
    public static boolean verboseLogging = false;
    public static boolean sslEnabled = false;
    public static String serverDomain = "";
    public static boolean authenticated = false;
    public static int defaultSizeEnvCode = 48810;

    public static String tokenValue = "";
    public static String serverHost = null;
    public static String tagAddress = null;
    public static int batteryLevel = 0;
    public static int pendingCount = 0;
    public static String appVersion = null;
    public static boolean pinVerified = false;
    public static String deviceSerial = null;
    public static String deviceName = null;
    public static boolean debugMode = false;
    public static String appId = null;
    public static boolean tamperDetected = false;
    public static int readProgress = 0;
    public static JSONObject configJson;

    public static boolean autoReconnect = true;
    public static boolean cardInserted = false;
    public static boolean readingStopped = false;
    public static String timeoutValue = "100000";
    public static String deviceIdCache = null;
    public static long lastTimestamp = 0;
    public static Context appContext = null;
    public static boolean travelOverHttp = true;
    public static int initCode = 0;
    public static int maxLength = 18;
    public static int bufferSize = 128;
    public static boolean connected = false;
    public static int maxAttempts = 3;
    public static int channelCount = 0;
    public static String pinCode= "";
    public static String simState= null;
    public static String msgType = null;
    public static boolean vibrateOnRead = true;
    public static EidLinkReadCardCallBack readCardCallback = null;
    public static int currentState = -1;
    public static String lastResponse = null;
    public static int failedSendCount = 0;
    public static int retryIndex = 0;
    public static int httpsPort = 0;
    public static boolean nfcEnabled = true;
    /** The 40-character request id of the current read. */
    public static String reqId = null;
    /** The 17-character DID piece from the server's first business reply. */
    public static String mimi = null;
    /** The key argument of the native encryptJNI. */
    public static int keyIndex = 0;
    /** The environment code given at init. */
    public static int envCode = 0;
    /** The last latency probe result in ms, "0" for an error. */
    public static String delayText = "0";

    /**
     * Falls back to 8 when useDefaultSize is set or maxLength is 0; otherwise it returns
     * maxLength, which is 18 by default.
     */
    public static int getPacketSize() {
        if (useDefaultSize) {
            return 8;
        }
        if (maxLength == 0) {
            return 8;
        }
        return maxLength;
    }
    /**
     * The lookup runs only while the cache is empty and appContext is set. Any exception or error
     * is swallowed, so the result can still be null or empty, and a later call will try again.
     */
    public static String getDeviceId() {
        try {
            if (TextUtils.isEmpty(deviceIdCache) && appContext != null) {
                deviceIdCache = DeviceInfo.readDeviceId(appContext);
            }
        } catch (Exception e) {
            // fall through and return whatever is cached
        } catch (Throwable th) {
            // fall through and return whatever is cached
        }
        return deviceIdCache;
    }

    /**
     * 0 counts as ok; only negative values, the error of a failed init or server lookup, mean
     * failed.
     */
    public static boolean isInitOk() {
        return initCode >= 0;
    }

    /**
     * Falls back to 32 "F" characters when there is no device id or the hash is empty. A hash
     * longer than 32 characters keeps only what follows its first 32, so a 64-character hash
     * yields its last 32. The result is upper-cased.
     */
    public static String getHashedDeviceId() {
        String deviceId = getDeviceId();
        if (TextUtils.isEmpty(deviceId)) {
            return "FFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFF";
        }
        String str = DigestUtils.hashToHex(deviceId.getBytes());
        if (str.length() > 32) {
            str = str.substring(32);
        }
        AppLog.log(LogHelper.LogFormatter.format("sm3Str", str), AppLog.logMode);
        if (TextUtils.isEmpty(str)) {
            return "FFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFF";
        }
        return str.toUpperCase();
    }
}
