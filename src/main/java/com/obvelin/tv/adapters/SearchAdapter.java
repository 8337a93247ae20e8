/*
 * Shows search results in rows inflated from the post_item layout, fills each
 * SearchResultViewHolder from its SearchItem, and slides every bound row in with an animation.
 */
package com.obvelin.tv.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.obvelin.tv.MyApp;
import com.obvelin.tv.R;
import com.obvelin.tv.adapters.viewholders.SearchResultViewHolder;
import com.obvelin.tv.models.search.SearchItem;
import com.obvelin.tv.utils.Utils;

import java.util.List;

public class SearchAdapter extends RecyclerView.Adapter<SearchResultViewHolder> {

    /**
     * Static, so the last bound position is shared by every SearchAdapter and carries over to a
     * new one. Example: binding 2 after 7 picks bottom_from_top.
     */
    private static int prev_position = 0;
    private List<SearchItem> dataSource;

    public SearchAdapter(List<SearchItem> datasource) {
        dataSource = datasource;
    }

    @NonNull
    @Override
    public SearchResultViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.post_item, parent, false);
        return new SearchResultViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull SearchResultViewHolder holder, int position) {
        SearchItem item = dataSource.get(position);
        holder.setValue(item);

        int animationResource = R.anim.up_from_bottom;
        if (position <= prev_position)
            animationResource = R.anim.bottom_from_top;
        // The animation is loaded through the activity held in MyApp.ACTIVITY, since this adapter
        // keeps no context of its own.
        Animation animation = AnimationUtils.loadAnimation(MyApp.ACTIVITY, animationResource);
        holder.itemView.startAnimation(animation);

        prev_position = position;
    }

    @Override
    public int getItemCount() {
        // Rows are counted only when Utils.exists accepts the list; otherwise there are none.
        return !Utils.exists(dataSource) ? 0 : dataSource.size();
    }
}
