// Stand-in for Guava's null-safe equality check.
package app.crash.report;

import java.util.Objects;

public final class Equality {
    private Equality() {}

    public static boolean areEqual(Object a, Object b) {
        return Objects.equals(a, b);
    }
}
