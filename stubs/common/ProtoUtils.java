// Stand-in for RecyclerView's outlined cast-failure helpers.
package common;

import java.util.Iterator;

public final class ProtoUtils {
    public static ClassCastException failCastNext(Iterator iterator) {
        iterator.next();
        return new ClassCastException();
    }

    public static void failCast(Object value) {
    }
}
