// Stand-in for Guava: ImmutableList.
package collect;

import java.util.ArrayList;
import java.util.Collection;

public class FrozenList<E> extends ArrayList<E> {
    /**
     * Ignores elements and gives an empty list, unlike Guava's copyOf.
     */
    public static FrozenList copyOf(Collection elements) {
        return new FrozenList();
    }
}
