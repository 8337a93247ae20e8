// Stand-in for the carousel layout manager library (not served): a LinearLayoutManager that tells a listener where each item sits relative to the centre. The app builds it horizontal only.
package com.azoft.carousellayoutmanager;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Items are laid out and scrolled by LinearLayoutManager. After each layout and horizontal
 * scroll, every child is handed to the post-layout listener with its distance from the centre,
 * counted in item sizes; children farther than the maximum number of visible items are hidden.
 */
public class CarouselLayoutManager extends LinearLayoutManager {

    public interface PostLayoutListener {
        /**
         * @param itemPositionToCenterDiff 0 for the item in the centre, negative before it,
         *                                 positive after it, in item sizes
         */
        void transformChild(View child, float itemPositionToCenterDiff, int orientation);
    }

    private PostLayoutListener postLayoutListener;
    private int maxVisibleItems = Integer.MAX_VALUE;

    public CarouselLayoutManager(int orientation) {
        super(null, orientation, false);
    }

    public void setPostLayoutListener(PostLayoutListener postLayoutListener) {
        this.postLayoutListener = postLayoutListener;
        requestLayout();
    }

    /**
     * The number of items shown on each side of the centre item.
     */
    public void setMaxVisibleItems(int maxVisibleItems) {
        this.maxVisibleItems = maxVisibleItems;
        requestLayout();
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        super.onLayoutChildren(recycler, state);
        transformChildren();
    }

    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        int scrolled = super.scrollHorizontallyBy(dx, recycler, state);
        transformChildren();
        return scrolled;
    }

    private void transformChildren() {
        float center = (getPaddingLeft() + getWidth() - getPaddingRight()) / 2f;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            float childCenter = (getDecoratedLeft(child) + getDecoratedRight(child)) / 2f;
            int childSize = getDecoratedMeasuredWidth(child);
            float diff = childSize == 0 ? 0 : (childCenter - center) / childSize;

            child.setVisibility(Math.abs(diff) > maxVisibleItems ? View.INVISIBLE : View.VISIBLE);
            if (postLayoutListener != null)
                postLayoutListener.transformChild(child, diff, getOrientation());
        }
    }
}
