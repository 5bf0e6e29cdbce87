// Stand-in for RecyclerView's staggered grid layout manager.
package androidx.recyclerview.widget;

public class StaggeredGridLayoutManager {
    public boolean J() {
        return false;
    }
}
