/*
 * Holds an ok flag and an optional error, plus shared failure and success instances created when
 * the class loads.
 */
package app.crash.report;

public final class Outcome {
    public static Outcome failure;
    public static Outcome success;
    public final boolean ok;
    public final Throwable error;

    static {
        // When skipPresets is set at class load, both presets stay null for the life of the class.
        if (RuntimeFlags.skipPresets) {
            failure = null;
            success = null;
        } else {
            failure = new Outcome(false, null);
            success = new Outcome(true, null);
        }
    }

    public Outcome(boolean ok, Throwable error) {
        this.ok = ok;
        this.error = error;
    }
}
