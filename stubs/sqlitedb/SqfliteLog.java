// Stand-in for the sqflite plugin's log-level check.
package sqlitedb;

public final class SqfliteLog {
    private SqfliteLog() {}

    /** True when the level asks for verbose logs. */
    public static boolean isLoggable(int level) {
        return level >= 1;
    }
}
