package com.obvelin.tv.widgets.snap;

import android.view.Gravity;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Snaps the list so an item lines up with one edge instead of the centre: Gravity.START / END
 * (LEFT / RIGHT) for horizontal lists, Gravity.TOP / BOTTOM for vertical ones. START and END
 * follow the layout direction. A list that scrolls only along the other axis is not snapped.
 */
public class GravitySnapHelper extends LinearSnapHelper {
    private final int gravity;
    private RecyclerView recyclerView;
    private OrientationHelper verticalHelper;
    private OrientationHelper horizontalHelper;

    public GravitySnapHelper(int gravity) {
        this.gravity = gravity;
    }

    @Override
    public void attachToRecyclerView(@Nullable RecyclerView recyclerView) throws IllegalStateException {
        this.recyclerView = recyclerView;
        super.attachToRecyclerView(recyclerView);
    }

    private boolean isHorizontalGravity() {
        return gravity != Gravity.TOP && gravity != Gravity.BOTTOM;
    }

    /**
     * Whether the snap edge is the one with the smaller coordinate (left or top). START is the
     * left edge, or the right edge in a right-to-left layout; END the opposite.
     */
    private boolean snapsToMinEdge(RecyclerView.LayoutManager layoutManager) {
        boolean rtl = layoutManager.getLayoutDirection() == ViewCompat.LAYOUT_DIRECTION_RTL;
        switch (gravity) {
            case Gravity.TOP:
            case Gravity.LEFT:
                return true;
            case Gravity.BOTTOM:
            case Gravity.RIGHT:
                return false;
            case Gravity.END:
                return rtl;
            case Gravity.START:
            default:
                return !rtl;
        }
    }

    private boolean canSnap(RecyclerView.LayoutManager layoutManager) {
        return isHorizontalGravity() ? layoutManager.canScrollHorizontally() : layoutManager.canScrollVertically();
    }

    private OrientationHelper getHelper(RecyclerView.LayoutManager layoutManager) {
        if (isHorizontalGravity()) {
            if (horizontalHelper == null || horizontalHelper.getLayoutManager() != layoutManager)
                horizontalHelper = OrientationHelper.createHorizontalHelper(layoutManager);
            return horizontalHelper;
        }
        if (verticalHelper == null || verticalHelper.getLayoutManager() != layoutManager)
            verticalHelper = OrientationHelper.createVerticalHelper(layoutManager);
        return verticalHelper;
    }

    /**
     * Distance, in scroll units, from the target's snap edge to the list's snap edge.
     */
    private int distanceToEdge(RecyclerView.LayoutManager layoutManager, View view) {
        OrientationHelper helper = getHelper(layoutManager);
        if (snapsToMinEdge(layoutManager))
            return helper.getDecoratedStart(view) - helper.getStartAfterPadding();
        return helper.getDecoratedEnd(view) - helper.getEndAfterPadding();
    }

    @Nullable
    @Override
    public int[] calculateDistanceToFinalSnap(@NonNull RecyclerView.LayoutManager layoutManager, @NonNull View targetView) {
        int[] out = new int[2];
        if (!canSnap(layoutManager)) return out;
        if (isHorizontalGravity())
            out[0] = distanceToEdge(layoutManager, targetView);
        else
            out[1] = distanceToEdge(layoutManager, targetView);
        return out;
    }

    /**
     * The item whose snap edge is nearest the list's snap edge. Returns null once the list cannot
     * scroll any further that way, so its last items stay reachable instead of being pulled back.
     */
    @Nullable
    @Override
    public View findSnapView(RecyclerView.LayoutManager layoutManager) {
        if (!canSnap(layoutManager) || layoutManager.getChildCount() == 0) return null;

        if (recyclerView != null) {
            // Lining an item up with the min edge moves the content toward the min side, which
            // needs room to scroll forward; the max edge needs room backward.
            int direction = snapsToMinEdge(layoutManager) ? 1 : -1;
            boolean canScroll = isHorizontalGravity() ? recyclerView.canScrollHorizontally(direction) : recyclerView.canScrollVertically(direction);
            if (!canScroll) return null;
        }

        View closest = null;
        int minDistance = Integer.MAX_VALUE;
        for (int i = 0; i < layoutManager.getChildCount(); i++) {
            View child = layoutManager.getChildAt(i);
            int distance = Math.abs(distanceToEdge(layoutManager, child));
            if (distance < minDistance) {
                minDistance = distance;
                closest = child;
            }
        }
        return closest;
    }
}
