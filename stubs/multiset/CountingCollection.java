// Stand-in for Guava's Multiset interface: a collection that counts repeated elements.
package multiset;

import java.util.Collection;

public interface CountingCollection<E> extends Collection<E> {
}
