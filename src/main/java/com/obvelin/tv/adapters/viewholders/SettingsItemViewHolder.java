/*
 * Binds one notification topic to a switch row. The switch shows the topic name and its current
 * registration, and tapping it registers or unregisters the topic.
 */
package com.obvelin.tv.adapters.viewholders;

import android.graphics.Typeface;
import android.view.View;
import android.widget.Switch;

import androidx.recyclerview.widget.RecyclerView;

import com.obvelin.tv.MyApp;
import com.obvelin.tv.R;
import com.obvelin.tv.models.notification.NotificationTopicItem;

public class SettingsItemViewHolder extends RecyclerView.ViewHolder {
    Switch option;
    View background;
    View view;

    public SettingsItemViewHolder(View itemView) {
        super(itemView);
        view = itemView;
        option = itemView.findViewById(R.id.option_check);
        background = itemView.findViewById(R.id.option_background);
    }

    public void setValues(final NotificationTopicItem item) {
        option.setText(item.topic);
        option.setChecked(item.isRegistered());
        // Loads normal.ttf from the app assets through MyApp.ACTIVITY, which must be non-null when
        // binding.
        Typeface typeface = Typeface.createFromAsset(MyApp.ACTIVITY.getAssets(), "normal.ttf");
        option.setTypeface(typeface);
        // The switch toggles its checked state before click listeners run, so isChecked here is
        // the new state the user picked.
        option.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (option.isChecked()) {
                    item.Register();
                } else {
                    item.Unregister();
                }
            }
        });
    }
}
