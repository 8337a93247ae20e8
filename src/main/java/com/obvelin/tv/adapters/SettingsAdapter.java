/*
 * Binds each NotificationTopicItem, in list order, to a SettingsItemViewHolder inflated from
 * settings_item. RecyclerView reads getItemCount, then creates and binds holders for the visible
 * positions.
 */
package com.obvelin.tv.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.obvelin.tv.R;
import com.obvelin.tv.adapters.viewholders.SettingsItemViewHolder;
import com.obvelin.tv.models.notification.NotificationTopicItem;
import com.obvelin.tv.utils.Utils;

import java.util.List;

/**
 * One switch per notification topic. The caller's list is kept, not copied, because callers change
 * it in place and then call notifyDataSetChanged.
 */
public class SettingsAdapter extends RecyclerView.Adapter<SettingsItemViewHolder> {

    private List<NotificationTopicItem> dataset;

    public SettingsAdapter(List<NotificationTopicItem> dataset) {
        this.dataset = dataset;
    }

    @NonNull
    @Override
    public SettingsItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Not attached here because RecyclerView adds the row itself; the parent only supplies
        // layout params.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.settings_item, parent, false);
        return new SettingsItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull SettingsItemViewHolder holder, int position) {
        holder.setValues(dataset.get(position));
    }

    @Override
    public int getItemCount() {
        // A list that fails Utils.exists counts as zero rows, so dataset.get is never reached.
        return Utils.exists(dataset) ? dataset.size() : 0;
    }
}
