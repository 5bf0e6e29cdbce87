// Stand-in for an executor library's logger.
package logging;

public final class LogWriter {
    public static void log(String tag, String message, Throwable error) {
    }
}
