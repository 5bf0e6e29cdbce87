// Stand-in for Guava's argument precondition, in the argument order ByteCasts calls it with.
package app.crash.report;

public final class Checks {
    private Checks() {}

    /** Throws IllegalArgumentException with the message formatted around value when ok is false. */
    public static void checkArgument(long value, String message, boolean ok) {
        if (!ok) {
            throw new IllegalArgumentException(String.format(message, value));
        }
    }
}
