// Stand-in for a plugin installer's error log.
package reporting;

import android.util.Log;

public final class ErrorLog {
    private ErrorLog() {}

    public static void log(Throwable t) {
        Log.e("ErrorLog", "install failed", t);
    }
}
