// Stand-in for AndroidX's NestedScrollingParent3: a parent that reports what it consumed.
package nested;

import android.view.View;

public interface ScrollParentConsumed extends ScrollParent {
    void handleScrollConsumed(View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed,
                              int type, int[] consumed);
}
