/*
 * Set base whose bulk removal depends on a kind code fixed at construction. Kind 0 hands removeAll
 * to a shared helper. Any other kind picks one of two strategies by comparing sizes: it removes
 * each argument element, or it scans this set against the argument. Both retainAll branches reject
 * a null argument and then defer to AbstractSet.
 */
package app.crash.report;

import com.google.common.collect.Multiset;

import java.util.AbstractSet;
import java.util.Collection;
import java.util.Iterator;
import java.util.Set;

public abstract class FilteredSet extends AbstractSet {

    /**
     * Only 0 is told apart; every other value takes the same removeAll path.
     */
    public final int kind;

    public FilteredSet(int kind) {
        this.kind = kind;
    }

    @Override
    public boolean removeAll(Collection collection) {
        switch (kind) {
            case 0 -> {
                return SetHelpers.removeAllFrom(this, collection);
            }
            default -> {
                // getClass throws NullPointerException on a null collection before anything is
                // removed.
                collection.getClass();
                // A multiset is reduced to its distinct elements, so an element with several
                // counts is removed only once.
                if (collection instanceof Multiset) {
                    collection = ((Multiset) collection).elementSet();
                }
                boolean modified;
                // Iterate the argument when it is not a Set or is no larger than this set; for
                // example, removing 3 elements from a 1000-element set makes 3 remove calls. Only
                // a larger Set is ever asked contains while this set is scanned.
                if (!(collection instanceof Set) || collection.size() <= size()) {
                    modified = false;
                    for (Object element : collection) {
                        modified |= remove(element);
                    }
                } else {
                    modified = false;
                    Iterator<?> it = iterator();
                    while (it.hasNext()) {
                        if (collection.contains(it.next())) {
                            it.remove();
                            modified = true;
                        }
                    }
                }
                return modified;
            }
        }
    }

    @Override
    public boolean retainAll(Collection collection) {
        switch (kind) {
            case 0 -> {
                // getClass throws NullPointerException on a null argument before the superclass
                // runs.
                collection.getClass();
                return super.retainAll(collection);
            }
            default -> {
                collection.getClass();
                return super.retainAll(collection);
            }
        }
    }
}
