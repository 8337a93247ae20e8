// Stand-in for the carousel layout manager library (not served): settles a scrolled horizontal list on its centre item.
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
        float center = (recyclerView.getPaddingLeft() + recyclerView.getWidth() - recyclerView.getPaddingRight()) / 2f;
        View nearest = null;
        float nearestOffset = 0;
        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            View child = recyclerView.getChildAt(i);
            float offset = (child.getLeft() + child.getRight()) / 2f - center;
            if (nearest == null || Math.abs(offset) < Math.abs(nearestOffset)) {
                nearest = child;
                nearestOffset = offset;
            }
        }
        int distance = Math.round(nearestOffset);
        if (nearest == null || distance == 0)
            return;
        recyclerView.smoothScrollBy(distance, 0);
    }
}
