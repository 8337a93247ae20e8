/*
 * Follows an attached RecyclerView through a scroll listener and an adapter data observer, both of
 * which call update. update reads the adapter's item count and the centred child's position and
 * stores them as itemCount and selectedPosition. It requests a new layout only when the count
 * changes, because onMeasure sizes the row from itemCount, and it redraws when either value
 * changes. onDraw places the dots from those two fields and shrinks spacing and radii when the
 * view is narrower than the measured row.
 */
package com.obvelin.tv.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Row of dots under a slider RecyclerView: one dot per item, the item nearest the list's centre
 * drawn larger in the accent colour. It follows the list as it scrolls or changes.
 */
public class IndefinitePagerIndicator extends View {
    /**
     * Sizes in dp, converted to pixels once in init.
     */
    private static final int DOT_RADIUS_DP = 3;
    private static final int SELECTED_DOT_RADIUS_DP = 4;
    private static final int DOT_SPACING_DP = 8;
    private static final int UNSELECTED_DOT_COLOR = Color.parseColor("#BDBDBD");

    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint selectedDotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float dotRadius;
    private float selectedDotRadius;
    private float dotSpacing;

    private RecyclerView recyclerView;
    private int itemCount = 0;
    private int selectedPosition = 0;

    private final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
            // Also called with 0, 0 after a layout that changes the visible items, which covers
            // adapter changes.
            update();
        }
    };

    /**
     * Catches item-count changes that leave the visible items as they were, such as a page
     * appended past the end.
     */
    private RecyclerView.Adapter<?> observedAdapter;
    /**
     * Registered by update on the adapter the list holds at that moment, and moved whenever that
     * adapter changes.
     */
    private final RecyclerView.AdapterDataObserver dataObserver = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            update();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            update();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            update();
        }
    };

    public IndefinitePagerIndicator(Context context) {
        super(context);
        init(context);
    }

    public IndefinitePagerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public IndefinitePagerIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        dotRadius = dp(DOT_RADIUS_DP);
        selectedDotRadius = dp(SELECTED_DOT_RADIUS_DP);
        dotSpacing = dp(DOT_SPACING_DP);
        dotPaint.setColor(UNSELECTED_DOT_COLOR);

        // Reads the theme's colorAccent, falling back to dark grey when the theme gives none.
        TypedArray a = context.obtainStyledAttributes(new int[]{android.R.attr.colorAccent});
        selectedDotPaint.setColor(a.getColor(0, Color.DKGRAY));
        a.recycle();
    }

    private float dp(int value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    public void attachToRecyclerView(RecyclerView recyclerView) {
        // Stops the previous list from driving this indicator; passing null detaches it entirely.
        if (this.recyclerView != null)
            this.recyclerView.removeOnScrollListener(scrollListener);
        this.recyclerView = recyclerView;
        if (recyclerView != null)
            recyclerView.addOnScrollListener(scrollListener);
        // update also moves the data observer to the new list's adapter, or unregisters it when
        // recyclerView is null, because the adapter it then sees differs from observedAdapter.
        update();
    }

    private void update() {
        RecyclerView.Adapter<?> adapter = recyclerView != null ? recyclerView.getAdapter() : null;
        // Compared on every update, so an adapter set on the list after attaching is picked up by
        // the next update.
        if (adapter != observedAdapter) {
            if (observedAdapter != null)
                observedAdapter.unregisterAdapterDataObserver(dataObserver);
            observedAdapter = adapter;
            if (adapter != null)
                adapter.registerAdapterDataObserver(dataObserver);
        }

        int count = adapter != null ? adapter.getItemCount() : 0;
        int position = findCentredPosition();
        // No child with a position (empty list, not yet laid out, no layout manager): keeps the
        // previous selection clamped to the last item, e.g. selectedPosition 5 with count 3 gives
        // 2, and count 0 gives 0.
        if (position == RecyclerView.NO_POSITION)
            position = Math.min(selectedPosition, Math.max(count - 1, 0));

        boolean countChanged = count != itemCount;
        // Nothing visible changed, so neither layout nor redraw is needed.
        if (!countChanged && position == selectedPosition) return;

        itemCount = count;
        selectedPosition = position;
        // Only the width depends on itemCount, so a position change alone needs just a redraw.
        if (countChanged)
            requestLayout();
        invalidate();
    }

    /**
     * Adapter position of the child whose centre is nearest the list's centre, along the
     * direction the list scrolls.
     */
    private int findCentredPosition() {
        if (recyclerView == null || recyclerView.getLayoutManager() == null) return RecyclerView.NO_POSITION;
        boolean horizontal = recyclerView.getLayoutManager().canScrollHorizontally();
        // Centre in the list's own coordinates, the same frame as the children's getLeft/getTop.
        float centre = horizontal ? recyclerView.getWidth() / 2.f : recyclerView.getHeight() / 2.f;

        int position = RecyclerView.NO_POSITION;
        float nearest = Float.MAX_VALUE;
        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            View child = recyclerView.getChildAt(i);
            float childCentre = horizontal ? (child.getLeft() + child.getRight()) / 2.f : (child.getTop() + child.getBottom()) / 2.f;
            float distance = Math.abs(childCentre - centre);
            int childPosition = recyclerView.getChildAdapterPosition(child);
            // Children without an adapter position are skipped; on a tie the earlier child wins
            // because the comparison is strict.
            if (distance < nearest && childPosition != RecyclerView.NO_POSITION) {
                nearest = distance;
                position = childPosition;
            }
        }
        return position;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The selected dot's diameter plus one centre-to-centre step per further dot: at xhdpi (2
        // px per dp) with 5 items, 16 + 4 × (12 + 16) = 128 px.
        float rowWidth = itemCount > 0 ? 2 * selectedDotRadius + (itemCount - 1) * (2 * dotRadius + dotSpacing) : 0;
        int desiredWidth = (int) Math.ceil(getPaddingLeft() + getPaddingRight() + rowWidth);
        int desiredHeight = (int) Math.ceil(getPaddingTop() + getPaddingBottom() + 2 * selectedDotRadius);
        // resolveSize lets an exact or smaller at-most spec override the desired width, so onDraw
        // cannot assume the row fits.
        setMeasuredDimension(resolveSize(desiredWidth, widthMeasureSpec), resolveSize(desiredHeight, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (itemCount <= 0) return;

        // Span left for dot centres after reserving a selected dot's radius at each end.
        float available = getWidth() - getPaddingLeft() - getPaddingRight() - 2 * selectedDotRadius;
        // Distance between dot centres; tightened when all dots would not fit.
        float step = 2 * dotRadius + dotSpacing;
        if (itemCount > 1 && (itemCount - 1) * step > available)
            step = Math.max(available, 0) / (itemCount - 1);
        // Radii shrink with the step so dots cannot overlap: two unselected dots of step/3 leave a
        // gap of a third of the step. The selected dot is capped at half the step, yet never drawn
        // smaller than an unselected one. With step 18.4: radius 6, selected 8.
        float radius = Math.min(dotRadius, step / 3.f);
        float selectedRadius = Math.min(selectedDotRadius, Math.max(step / 2.f, radius));

        float rowWidth = (itemCount - 1) * step;
        // Centres the row using the tightened step, so it stays centred at any width.
        float startX = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - rowWidth) / 2.f;
        float centreY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2.f;
        // In a right-to-left layout the first item sits on the right, as in the list itself.
        boolean rtl = getLayoutDirection() == LAYOUT_DIRECTION_RTL;

        for (int i = 0; i < itemCount; i++) {
            // Mirrors the index in a right-to-left layout: with 5 items, item 0 goes to slot 4.
            int slot = rtl ? itemCount - 1 - i : i;
            float x = startX + slot * step;
            if (i == selectedPosition)
                canvas.drawCircle(x, centreY, selectedRadius, selectedDotPaint);
            else
                canvas.drawCircle(x, centreY, radius, dotPaint);
        }
    }
}
