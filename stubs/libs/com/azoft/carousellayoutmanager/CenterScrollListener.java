// Stand-in for the carousel layout manager library (not served): settles a scrolled list on its centre item.
package com.azoft.carousellayoutmanager;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * When scrolling stops, the item whose centre is nearest the list's centre is scrolled to it.
 */
public class CenterScrollListener extends RecyclerView.OnScrollListener {

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        if (newState != RecyclerView.SCROLL_STATE_IDLE)
            return;
        boolean horizontal = recyclerView.getLayoutManager().canScrollHorizontally();
        float center = horizontal
                ? (recyclerView.getPaddingLeft() + recyclerView.getWidth() - recyclerView.getPaddingRight()) / 2f
                : (recyclerView.getPaddingTop() + recyclerView.getHeight() - recyclerView.getPaddingBottom()) / 2f;
        View nearest = null;
        float nearestOffset = 0;
        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            View child = recyclerView.getChildAt(i);
            float childCenter = horizontal
                    ? (child.getLeft() + child.getRight()) / 2f
                    : (child.getTop() + child.getBottom()) / 2f;
            float offset = childCenter - center;
            if (nearest == null || Math.abs(offset) < Math.abs(nearestOffset)) {
                nearest = child;
                nearestOffset = offset;
            }
        }
        int distance = Math.round(nearestOffset);
        if (nearest == null || distance == 0)
            return;
        if (horizontal)
            recyclerView.smoothScrollBy(distance, 0);
        else
            recyclerView.smoothScrollBy(0, distance);
    }
}
