package app.util;

import com.tencent.cloud.huiyansdkface.normal.tools.WLogger;

/**
 * Log helpers of the face page.
 */
public final class LogHelper {
    private LogHelper() {}

    /** Appends value to the message and logs the whole line under tag. */
    public static void appendAndLog(int value, String tag, StringBuilder message) {
        message.append(value);
        WLogger.d(tag, message.toString());
    }
}
