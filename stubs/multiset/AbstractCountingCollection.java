// Stand-in for Guava's abstract Multiset base: its distinct elements.
package multiset;

import java.util.AbstractCollection;
import java.util.Set;

public abstract class AbstractCountingCollection<E> extends AbstractCollection<E> implements CountingCollection<E> {
    public abstract Set<E> distinctElements();
}
