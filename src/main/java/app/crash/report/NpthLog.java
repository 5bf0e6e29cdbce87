/*
 * Logging that runs only in debug mode: each method writes to Android's Log under the tag npth
 * when isDebugMode returns true, and does nothing otherwise.
 */
package app.crash.report;

import android.util.Log;

public abstract class NpthLog {
    public static void logInfo(String str) {
        if (com.apm.lite.f_2.e.isDebugMode()) {
            // String.valueOf turns a null message into the text "null".
            Log.i("npth", String.valueOf(str));
        }
    }

    public static void logInfoPair(String key, String value) {
        if (com.apm.lite.f_2.e.isDebugMode()) {
            Log.i("npth", key + " " + value);
        }
    }

    public static void logError(Throwable th) {
        if (com.apm.lite.f_2.e.isDebugMode()) {
            // Errors and warnings share the same message and stack trace and differ only in log
            // level.
            Log.e("npth", "NPTH Catch Error", th);
        }
    }

    public static void logWarning(Throwable th) {
        if (com.apm.lite.f_2.e.isDebugMode()) {
            Log.w("npth", "NPTH Catch Error", th);
        }
    }
}
