// Stand-in for Guava: RegularImmutableList.
package collect;

public class ArrayFrozenList<E> extends FrozenList<E> {
}
