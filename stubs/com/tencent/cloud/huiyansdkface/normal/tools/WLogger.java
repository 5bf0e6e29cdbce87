// Stand-in for the face SDK's logger: writes to android.util.Log, and also appends to a local
// file once localLogFileName has named one; setEnable switches it on or off.
package com.tencent.cloud.huiyansdkface.normal.tools;

import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public final class WLogger {
    private static volatile boolean enabled = true;
    private static volatile String prefix = "";
    private static volatile File logFile;

    private WLogger() {}

    public static void d(String tag, String msg) {
        if (enabled) {
            Log.d(prefix + tag, String.valueOf(msg));
            toFile("D", tag, msg);
        }
    }

    public static void i(String tag, String msg) {
        if (enabled) {
            Log.i(prefix + tag, String.valueOf(msg));
            toFile("I", tag, msg);
        }
    }

    public static void w(String tag, String msg) {
        if (enabled) {
            Log.w(prefix + tag, String.valueOf(msg));
            toFile("W", tag, msg);
        }
    }

    public static void e(String tag, String msg) {
        if (enabled) {
            Log.e(prefix + tag, String.valueOf(msg));
            toFile("E", tag, msg);
        }
    }

    /** Logging on or off; tag goes before every log tag ("tag-Name"). */
    public static void setEnable(boolean enable, String tag) {
        enabled = enable;
        prefix = tag == null || tag.isEmpty() ? "" : tag + "-";
    }

    /** From now on lines are also appended to NAME.log in the temporary directory. */
    public static void localLogFileName(String name) {
        logFile = new File(System.getProperty("java.io.tmpdir"), name + ".log");
    }

    private static void toFile(String level, String tag, String msg) {
        File file = logFile;
        if (file == null) {
            return;
        }
        synchronized (WLogger.class) {
            try (FileWriter writer = new FileWriter(file, true)) {
                writer.write(System.currentTimeMillis() + " " + level + "/" + prefix + tag + ": " + msg + "\n");
            } catch (IOException ignored) {
                // a log line that cannot be written is dropped
            }
        }
    }
}
