// Stand-in for the npth crash SDK's log cleaner.
package reporter;

public class CrashReporter {
    public static void cleanOldLogs(CrashReporter reporter) {
    }
}
