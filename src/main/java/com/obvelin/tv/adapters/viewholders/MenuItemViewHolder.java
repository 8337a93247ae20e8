/*
 * Holds the views of one menu row, looked up once by id when the holder is created, so an adapter
 * can bind an icon, a title and their backgrounds without further lookups.
 */
package com.obvelin.tv.adapters.viewholders;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.obvelin.tv.R;
import com.obvelin.tv.widgets.TextViewWithFont;

public class MenuItemViewHolder extends RecyclerView.ViewHolder {
    public TextViewWithFont icon;
    public TextViewWithFont title;

    public View iconBackground;
    public View iconOuterBackground;
    public View textBackground;
    public View textOuterBackground;

    public View mainLayout;

    /**
     * Any id missing from the inflated layout leaves its field null, so callers must check a view
     * before using it.
     */
    public MenuItemViewHolder(View itemView) {
        super(itemView);
        icon = itemView.findViewById(R.id.icon);
        title = itemView.findViewById(R.id.title);

        iconBackground = itemView.findViewById(R.id.icon_background);
        iconOuterBackground = itemView.findViewById(R.id.icon_outer_background);
        textBackground = itemView.findViewById(R.id.text_background);
        textOuterBackground = itemView.findViewById(R.id.text_outer_background);
        mainLayout = itemView.findViewById(R.id.main_layout);
    }
}
