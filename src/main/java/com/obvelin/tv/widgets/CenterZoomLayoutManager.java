package com.obvelin.tv.widgets;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Vertical list whose items shrink the farther they are from the centre, so the middle item
 * stands out. Scales are recomputed on every layout and scroll.
 */
public class CenterZoomLayoutManager extends LinearLayoutManager {
    /**
     * An item at or beyond SHRINK_DISTANCE of half the list's height from the centre is drawn at
     * 1 - SHRINK_AMOUNT of its size; the centred item keeps full size.
     */
    private static final float SHRINK_AMOUNT = 0.15f;
    private static final float SHRINK_DISTANCE = 0.9f;

    public CenterZoomLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        super.onLayoutChildren(recycler, state);
        scaleChildren();
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        int scrolled = super.scrollVerticallyBy(dy, recycler, state);
        scaleChildren();
        return scrolled;
    }

    private void scaleChildren() {
        float midpoint = getHeight() / 2.f;
        float maxDistance = SHRINK_DISTANCE * midpoint;
        // Nothing to measure against before the list has a size.
        if (maxDistance <= 0) return;

        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            float childMidpoint = (getDecoratedTop(child) + getDecoratedBottom(child)) / 2.f;
            float distance = Math.min(maxDistance, Math.abs(midpoint - childMidpoint));
            float scale = 1.f - SHRINK_AMOUNT * distance / maxDistance;
            child.setScaleX(scale);
            child.setScaleY(scale);
        }
    }
}
