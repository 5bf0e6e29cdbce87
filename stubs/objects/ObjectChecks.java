// Stand-in for an SDK's null-safe equality helper.
package objects;

import java.util.Objects;

public final class ObjectChecks {
    private ObjectChecks() {}

    public static boolean areEqual(Object a, Object b) {
        return Objects.equals(a, b);
    }
}
