// Stand-in for Guava: ImmutableList.Builder.
package collect;

public class ListBuilder {
    public ArrayFrozenList build() {
        return new ArrayFrozenList();
    }
}
