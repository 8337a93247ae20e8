package com.obvelin.tv.widgets;

import android.app.Activity;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.obvelin.tv.interfaces.onItemClickListener;

/**
 * Turns a single tap on a RecyclerView item into onClick(itemView, adapterPosition). Scrolls and
 * flings are left to the RecyclerView.
 */
public class CustomTouchListener implements RecyclerView.OnItemTouchListener {
    private GestureDetector gestureDetector;
    private onItemClickListener clickListener;

    public CustomTouchListener(Activity context, onItemClickListener clickListener) {
        this.clickListener = clickListener;
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return true;
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(@NonNull RecyclerView recyclerView, @NonNull MotionEvent e) {
        // Every event goes to the detector, so it sees the whole down/up sequence of a tap.
        if (gestureDetector.onTouchEvent(e) && clickListener != null) {
            View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
            int position = child != null ? recyclerView.getChildAdapterPosition(child) : RecyclerView.NO_POSITION;
            if (position != RecyclerView.NO_POSITION)
                clickListener.onClick(child, position);
        }
        // Never consumes the gesture, so the list still scrolls.
        return false;
    }

    @Override
    public void onTouchEvent(@NonNull RecyclerView recyclerView, @NonNull MotionEvent e) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }
}
