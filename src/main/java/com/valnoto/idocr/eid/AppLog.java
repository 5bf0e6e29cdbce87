/*
 * Sends the eID reader's log lines to Android's logcat; each method checks the shared enabled flag
 * first, so setting it false silences all four calls at once.
 */
package com.valnoto.idocr.eid;

import android.util.Log;

/**
 * The eID reader's log: every line goes to logcat under the tag named by the second argument,
 * while enabled is set.
 */
public class AppLog {
    public static boolean enabled = true;

    public static final String TAG = "EidSdk";
    public static final String TAG_MAIN = "EidSdk-main";
    public static final String TAG_FLOW = "EidSdk-flow";
    public static final String INFO = "EidSdk-info";
    public static final String DEBUG = "EidSdk-debug";
    /**
     * These four names only alias the INFO and DEBUG strings, so either name gives the same logcat
     * tag.
     */
    public static final String infoLevel = INFO;
    public static final String debugLevel = DEBUG;
    public static final String infoTag = INFO;
    public static final String debugTag = DEBUG;
    public static final String busyTag = "EidSdk-busy";
    public static final String nfcTag = "EidSdk-nfc";
    public static final String logMode = "EidSdk-channel";

    public static void log(String msg, String tag) {
        if (enabled) {
            // String.valueOf turns a null message into the text null before it reaches Log.d.
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void log(Throwable th) {
        if (enabled) {
            Log.w(TAG, Log.getStackTraceString(th));
        }
    }

    public static void logError(Throwable th) {
        if (enabled) {
            // th must not be null, since its message is read before logging.
            Log.e(TAG, String.valueOf(th.getMessage()), th);
        }
    }

    public static void logException(Exception e) {
        logError(e);
    }
}
