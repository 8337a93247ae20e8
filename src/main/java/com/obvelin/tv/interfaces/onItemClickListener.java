package com.obvelin.tv.interfaces;

import android.view.View;

/**
 * Tap on a RecyclerView item, reported with the item's adapter position.
 */
public interface onItemClickListener {
    void onClick(View view, int position);
}
