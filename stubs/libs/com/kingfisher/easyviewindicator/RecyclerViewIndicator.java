// Stand-in for the page indicator library (not served): a row of dots that follows a RecyclerView's centre item.
package com.kingfisher.easyviewindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * One dot per adapter item; the dot of the item nearest the list's centre is drawn opaque. The
 * item count is re-read by forceUpdateItemCount and whenever the list scrolls or lays out.
 */
public class RecyclerViewIndicator extends View {
    private static final int DOT_DP = 8;
    private static final int GAP_DP = 8;
    private static final int SELECTED_COLOR = Color.WHITE;
    private static final int UNSELECTED_COLOR = 0x80FFFFFF;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float dotSize;
    private final float gap;
    private RecyclerView recyclerView;
    private int itemCount;
    private int currentPosition;

    public RecyclerViewIndicator(Context context) {
        this(context, null);
    }

    public RecyclerViewIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecyclerViewIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = context.getResources().getDisplayMetrics().density;
        dotSize = DOT_DP * density;
        gap = GAP_DP * density;
    }

    public void setRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView rv, int dx, int dy) {
                forceUpdateItemCount();
                int position = centrePosition(rv);
                if (position != RecyclerView.NO_POSITION && position != currentPosition) {
                    currentPosition = position;
                    invalidate();
                }
            }
        });
    }

    public void forceUpdateItemCount() {
        RecyclerView.Adapter<?> adapter = recyclerView.getAdapter();
        int count = adapter == null ? 0 : adapter.getItemCount();
        if (count == itemCount)
            return;
        itemCount = count;
        currentPosition = Math.max(0, Math.min(currentPosition, count - 1));
        requestLayout();
        invalidate();
    }

    private static int centrePosition(RecyclerView rv) {
        boolean horizontal = rv.getLayoutManager() == null || rv.getLayoutManager().canScrollHorizontally();
        float centre = horizontal ? rv.getWidth() / 2f : rv.getHeight() / 2f;
        int position = RecyclerView.NO_POSITION;
        float nearest = Float.MAX_VALUE;
        for (int i = 0; i < rv.getChildCount(); i++) {
            View child = rv.getChildAt(i);
            float childCentre = horizontal ? (child.getLeft() + child.getRight()) / 2f : (child.getTop() + child.getBottom()) / 2f;
            float distance = Math.abs(childCentre - centre);
            if (distance < nearest) {
                nearest = distance;
                position = rv.getChildAdapterPosition(child);
            }
        }
        return position;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = (int) Math.ceil(itemCount * dotSize + Math.max(0, itemCount - 1) * gap) + getPaddingLeft() + getPaddingRight();
        int height = (int) Math.ceil(dotSize) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (itemCount == 0)
            return;
        float rowWidth = itemCount * dotSize + (itemCount - 1) * gap;
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - rowWidth) / 2f;
        float centreY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        float radius = dotSize / 2f;
        for (int i = 0; i < itemCount; i++) {
            paint.setColor(i == currentPosition ? SELECTED_COLOR : UNSELECTED_COLOR);
            canvas.drawCircle(left + i * (dotSize + gap) + radius, centreY, radius, paint);
        }
    }
}
