// Stand-in for RecyclerView: its item animator.
package androidx.recyclerview.widget;

import recycler.ItemAnimations;

public class RecyclerView {
    public ItemAnimations p1;
}
