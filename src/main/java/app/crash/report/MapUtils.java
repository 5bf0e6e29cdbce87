/*
 * Small helpers over raw HashMaps: one sums float values and one counts occurrences of a string
 * key.
 */
package app.crash.report;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

public abstract class MapUtils {

    public static Float sumValues(HashMap counts) {
        float total = 0.0f;
        Iterator<Float> it = ((Collection<Float>) counts.values()).iterator();
        while (it.hasNext()) {
            Float num = it.next();
            // Null values are skipped, and an empty map sums to 0.0.
            if (num != null) {
                total = num + total;
            }
        }
        return total;
    }

    /**
     * Raises str's count by one and returns the new count; a missing key starts at 1, and an
     * existing 2 becomes 3. A null map returns -1 and nothing is stored.
     */
    public static Long incrementCount(String str, HashMap hashMap) {
        if (hashMap == null) {
            return -1L;
        }
        // Stored values must be Long, or the cast throws.
        Long previous = (Long) hashMap.get(str);
        long value = 1L;
        if (previous != null) {
            value = 1L + previous;
        }
        hashMap.put(str, value);
        return value;
    }
}
