/*
 * Extends the app bar's coordinator behavior: each nested scroll and pre-scroll first goes to the
 * stock behavior. For fling-driven (non-touch) scrolls only, it then stops the nested scroll on
 * the scrolling view when the app bar is fully expanded and the fling still moves up, or fully
 * collapsed and it still moves down. The two-argument constructor lets the behavior be set from
 * layout XML.
 */
package renlabex.statusdownloader.helper;

import android.content.Context;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.View;

public class FixAppBarLayoutBehavior extends AppBarLayout.Behavior {

    public FixAppBarLayoutBehavior() {
        super();
    }

    public FixAppBarLayoutBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onNestedScroll(CoordinatorLayout coordinatorLayout, AppBarLayout child, View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int type) {
        super.onNestedScroll(coordinatorLayout, child, target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, type);
        // Passes dyUnconsumed, the part of the scroll the child view could not take.
        fixScrollState(dyUnconsumed, child, target, type);
    }

    @Override
    public void onNestedPreScroll(CoordinatorLayout coordinatorLayout, AppBarLayout child, View target, int dx, int dy, int[] consumed, int type) {
        super.onNestedPreScroll(coordinatorLayout, child, target, dx, dy, consumed, type);
        fixScrollState(dy, child, target, type);
    }

    // Stops a non-touch (fling) nested scroll once the app bar has reached either end
    private void fixScrollState(int dy, AppBarLayout child, View target, int type) {
        // Touch-driven scrolls are left unchanged.
        if (type != ViewCompat.TYPE_NON_TOUCH) return;

        // An offset of 0 means fully expanded and -totalScrollRange means fully collapsed; with a
        // range of 200 px, top == -200 and dy == 15 stops the fling.
        int top = getTopAndBottomOffset();
        if ((dy < 0 && top == 0) || (dy > 0 && top == -child.getTotalScrollRange())) {
            ViewCompat.stopNestedScroll(target, ViewCompat.TYPE_NON_TOUCH);
        }
    }
}
