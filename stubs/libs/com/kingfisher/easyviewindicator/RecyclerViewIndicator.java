// Stand-in for the page indicator library (not served): no layout inflates it; WidgetView only checks for it, so it does nothing.
package com.kingfisher.easyviewindicator;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class RecyclerViewIndicator extends View {

    public RecyclerViewIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRecyclerView(RecyclerView recyclerView) {
    }

    public void forceUpdateItemCount() {
    }
}
