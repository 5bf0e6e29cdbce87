// Stand-in for RecyclerView's item animator.
package recycler;

public class ItemAnimations {
}
