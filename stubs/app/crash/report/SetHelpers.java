// Stand-in for Guava's set helper behind AbstractSet.removeAll.
package app.crash.report;

import java.util.Collection;
import java.util.Set;

public final class SetHelpers {
    private SetHelpers() {}

    /** Removes every element of collection from set; true when set changed. */
    public static boolean removeAllFrom(Set<?> set, Collection<?> collection) {
        boolean modified = false;
        for (Object element : collection) {
            modified |= set.remove(element);
        }
        return modified;
    }
}
