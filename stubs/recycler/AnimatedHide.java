// Stand-in for RecyclerView's fast-scroller hide animation state.
package recycler;

import android.animation.ValueAnimator;

public class AnimatedHide {
    public ValueAnimator animator;
    public int animationState;
}
