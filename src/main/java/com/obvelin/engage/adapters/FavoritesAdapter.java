/*
 * Shows favorite EngagePost items in a RecyclerView using the post_item layout. Each post goes to
 * FavoritesViewHolder together with the stored Context, and the holder wires the tap that opens
 * the post details. Binding animates each row, choosing the slide direction from the previously
 * bound position.
 */
package com.obvelin.engage.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.obvelin.engage.adapters.viewholders.FavoritesViewHolder;
import com.obvelin.engage.models.EngagePost;
import com.obvelin.tv.MyApp;
import com.obvelin.tv.R;
import com.obvelin.tv.utils.Utils;

import java.util.List;

public class FavoritesAdapter extends RecyclerView.Adapter<FavoritesViewHolder> {

    List<EngagePost> datasource;
    /**
     * Passed to every holder so that a tap can start the post details from it.
     */
    Context context;

    public FavoritesAdapter(List<EngagePost> datasource, Context context) {
        this.datasource = datasource;
        this.context = context;
    }

    @NonNull
    @Override
    public FavoritesViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.post_item, parent, false);
        return new FavoritesViewHolder(view);
    }

    private int prev_position = 0;

    @Override
    public void onBindViewHolder(@NonNull FavoritesViewHolder holder, int position) {
        holder.setValues(datasource.get(position), context);
        // Animations load from MyApp.ACTIVITY, not from the stored context. A position above the
        // last bound one, as when scrolling down, gets up_from_bottom, and anything else gets
        // bottom_from_top.
        Animation animation = AnimationUtils.loadAnimation(MyApp.ACTIVITY, (position > prev_position) ? R.anim.up_from_bottom : R.anim.bottom_from_top);
        prev_position = position;
        holder.itemView.startAnimation(animation);
    }

    @Override
    public int getItemCount() {
        return Utils.exists(datasource) ? datasource.size() : 0;
    }
}
