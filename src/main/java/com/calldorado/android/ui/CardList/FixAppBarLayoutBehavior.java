/*
 * Stops a fling from continuing to push an app bar that has already reached its fully expanded or
 * fully collapsed edge. Both nested-scroll callbacks let the base behavior move the bar first.
 * Each then passes its vertical delta to one shared check, which reads the offset the base class
 * just applied.
 */
package com.calldorado.android.ui.CardList;

import android.content.Context;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;
import android.util.AttributeSet;
import android.view.View;

import com.google.android.material.appbar.AppBarLayout;

public class FixAppBarLayoutBehavior extends AppBarLayout.Behavior {
    private boolean fixed = false;

    public FixAppBarLayoutBehavior() {
        // Required no arguments.
    }

    public FixAppBarLayoutBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onNestedScroll(CoordinatorLayout coordinatorLayout, AppBarLayout child, View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int type) {
        super.onNestedScroll(coordinatorLayout, child, target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, type);
        disableOverScrollAtEdge(dyUnconsumed, child, target, type);
    }

    @Override
    public void onNestedPreScroll(CoordinatorLayout coordinatorLayout, AppBarLayout child, View target, int dx, int dy, int[] consumed, int type) {
        super.onNestedPreScroll(coordinatorLayout, child, target, dx, dy, consumed, type);
        disableOverScrollAtEdge(dy, child, target, type);
    }

    private void disableOverScrollAtEdge(int dy, AppBarLayout appBarLayout, View target, int type) {
        // type 1 is a non-touch (fling) scroll
        if (type == 1) {
            int topOffset = getTopAndBottomOffset();
            // An offset of 0 means fully expanded, and minus the total scroll range means fully
            // collapsed. Example: with a range of 200, an offset of -200 and dy 15 (still
            // scrolling toward collapse), the fling is stopped.
            if ((dy < 0 && topOffset == 0) || (dy > 0 && topOffset == -appBarLayout.getTotalScrollRange())) {
                ViewCompat.stopNestedScroll(target, 1);
            }
        }
    }
}
