// Stand-in for RecyclerView's default item animator: its pending and running lists.
package recycler;

import java.util.ArrayList;

public class ItemGroups extends ItemAnimations {
    public final ArrayList pendingRemovals = new ArrayList();
    public final ArrayList pendingMoves = new ArrayList();
    public final ArrayList pendingChanges = new ArrayList();
    public final ArrayList pendingAdditions = new ArrayList();
    public final ArrayList additionsList = new ArrayList();
    public final ArrayList changesList = new ArrayList();
    public final ArrayList movesList = new ArrayList();
    /**
     * Starts at 0 here; RecyclerView's item animator defaults to 250 ms.
     */
    public long moveDuration;
    public long changeDuration;
}
