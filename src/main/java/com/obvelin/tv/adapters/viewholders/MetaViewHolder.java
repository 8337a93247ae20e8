package com.obvelin.tv.adapters.viewholders;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.obvelin.tv.MyApp;
import com.obvelin.tv.R;
import com.obvelin.tv.models.post.Meta;
import com.obvelin.tv.widgets.TextViewWithFont;

public class MetaViewHolder extends RecyclerView.ViewHolder {
    TextViewWithFont icon;
    TextViewWithFont title;
    TextViewWithFont content;
    View separator;

    public MetaViewHolder(View itemView) {
        super(itemView);
        icon = itemView.findViewById(R.id.icon);
        title = itemView.findViewById(R.id.title);
        content = itemView.findViewById(R.id.content);
        separator = itemView.findViewById(R.id.separator);
    }

    /**
     * A map entry hides the title, icon and content; any other entry shows them. meta.Key must be
     * non-null.
     */
    public void setValues(Meta meta, boolean isLast) {
        //if map eliminate others
        if (meta.Key.toLowerCase().equals("map")) {
            title.setVisibility(View.GONE);
            icon.setVisibility(View.GONE);
            content.setVisibility(View.GONE);
        } else {
            title.setVisibility(View.VISIBLE);
            icon.setVisibility(View.VISIBLE);
            content.setVisibility(View.VISIBLE);
            title.setText(meta.Title);
            content.setText(meta.Value);
            if (meta.Icon != null && !meta.Icon.isEmpty()) {
                int iconRes = MyApp.getIconResId(meta.Icon);
                // Only a positive resource id is applied. Otherwise the layout's default icon is
                // shown.
                if (iconRes > 0) {
                    icon.setText(MyApp.context.getString(iconRes));
                } else {
                    icon.setText(MyApp.context.getString(R.string.fa_info_circle));
                }
            }
        }

        separator.setVisibility(isLast ? View.GONE : View.VISIBLE);
    }
}
