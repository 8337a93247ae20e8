/*
 * Shows a post's Meta entries as rows, keeping only entries whose Value and Icon are both non-null
 * and non-empty. Each row is told whether it is the last one, counted over the kept entries.
 */
package com.obvelin.tv.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.obvelin.tv.R;
import com.obvelin.tv.adapters.viewholders.MetaViewHolder;
import com.obvelin.tv.models.post.Meta;

import java.util.ArrayList;
import java.util.List;

public class MetaAdapter extends RecyclerView.Adapter<MetaViewHolder> {

    List<Meta> dataset = new ArrayList<>();

    public MetaAdapter(List<Meta> dataset)
    {
        // Filtering happens once here, so the passed list must not be null, and later changes to
        // it are not seen.
        for (Meta meta : dataset)
        {
            if (meta.Value != null && !meta.Value.isEmpty() && meta.Icon != null && !meta.Icon.isEmpty()) {
                this.dataset.add(meta);
            }
        }
    }

    @Override
    public MetaViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View layout = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.meta_item, parent, false);

        return new MetaViewHolder(layout);
    }

    @Override
    public void onBindViewHolder(MetaViewHolder holder, int position) {

        final Meta item = dataset.get(position);
        // With 3 kept entries, only position 2 is last.
        boolean isLastItem = (position == dataset.size() - 1);
        holder.setValues(item, isLastItem);
    }

    @Override
    public int getItemCount() {
        return dataset.size();
    }
}
