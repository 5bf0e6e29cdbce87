// Stand-in for Guava's compact hash map: keys and values in parallel arrays, or a backing map
// once it has been converted to one.
package app.crash.report;

import java.util.Arrays;
import java.util.Map;
import java.util.Objects;

public class CompactMap {
    private Object[] keys = new Object[4];
    private Object[] values = new Object[4];
    private int size;
    private Map backing;

    public Object[] keys() {
        return keys;
    }

    public Object[] valueArray() {
        return values;
    }

    public int size() {
        return backing != null ? backing.size() : size;
    }

    public Map backingMap() {
        return backing;
    }

    /** The slot of key, or -1. */
    public int indexOf(Object key) {
        for (int i = 0; i < size; i++) {
            if (Objects.equals(keys[i], key)) {
                return i;
            }
        }
        return -1;
    }

    public Object put(Object key, Object value) {
        if (backing != null) {
            return backing.put(key, value);
        }
        int index = indexOf(key);
        if (index >= 0) {
            Object previous = values[index];
            values[index] = value;
            return previous;
        }
        if (size == keys.length) {
            keys = Arrays.copyOf(keys, size * 2);
            values = Arrays.copyOf(values, size * 2);
        }
        keys[size] = key;
        values[size++] = value;
        return null;
    }
}
