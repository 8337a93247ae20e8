// Stand-in for the carousel layout manager library (not served): shrinks items by their distance from the centre.
package com.azoft.carousellayoutmanager;

import android.view.View;

/**
 * The centre item keeps its full size; an item one item-size away or farther is drawn at
 * MIN_SCALE, and those in between in proportion.
 */
public class CarouselZoomPostLayoutListener implements CarouselLayoutManager.PostLayoutListener {
    private static final float MIN_SCALE = 0.7f;

    @Override
    public void transformChild(View child, float itemPositionToCenterDiff, int orientation) {
        float distance = Math.min(1f, Math.abs(itemPositionToCenterDiff));
        float scale = 1f - (1f - MIN_SCALE) * distance;
        child.setScaleX(scale);
        child.setScaleY(scale);
    }
}
