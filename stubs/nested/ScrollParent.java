// Stand-in for AndroidX's NestedScrollingParent2: a parent that takes nested scrolls of any type.
package nested;

import android.view.View;

public interface ScrollParent {
    void handlePreScroll(int dx, int dy, int[] consumed, int type);

    void handleScroll(View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int type);
}
