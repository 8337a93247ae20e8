/*
 * Shows a YouTube playlist in which the playing item has its own row layout, chosen through the
 * view type. Tapping a row, its title or its image makes that item current, broadcasts the
 * com.obvelin.PLAY_ITEM action with its index, and redraws the list. The current index is static,
 * so it carries across adapter instances.
 */
package com.obvelin.tv.adapters;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.obvelin.tv.R;
import com.obvelin.tv.adapters.viewholders.YouTubePlaylistViewHolder;
import com.obvelin.tv.models.post.YouTubeItem;
import com.obvelin.tv.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class YouTubePlaylistAdapter extends RecyclerView.Adapter<YouTubePlaylistViewHolder> {

    private List<YouTubeItem> DATASET = new ArrayList<>();
    private Activity activity;
    /**
     * Every instance shares this index. The constructor resets it to 0 when it falls past the end
     * of a new non-empty list; for example, index 7 with 5 items becomes 0.
     */
    public static int CURRENT_PLAYLIST_ITEM = 0;


    public YouTubePlaylistAdapter(List<YouTubeItem> datasource, Activity context) {
        if (Utils.exists(datasource)) {
            DATASET = datasource;
            CURRENT_PLAYLIST_ITEM = DATASET.size() <= CURRENT_PLAYLIST_ITEM ? 0 : CURRENT_PLAYLIST_ITEM;
        }
        activity = context;
    }

    /**
     * The view type doubles as the layout id that onCreateViewHolder inflates, so the playing row
     * is built from a different layout.
     */
    @Override
    public int getItemViewType(int position) {
        if (position == CURRENT_PLAYLIST_ITEM)
            return R.layout.playlist_item_playing;
        else
            return R.layout.playlist_item;
    }

    public void playItem(int playingPosition, Activity context) {
        // Taps on the current item, or on an index past the end, are ignored and send no
        // broadcast.
        if (playingPosition >= DATASET.size() || playingPosition == CURRENT_PLAYLIST_ITEM)
            return;

        CURRENT_PLAYLIST_ITEM = playingPosition;
        final Intent intent = new Intent("com.obvelin.PLAY_ITEM");
        intent.putExtra("index", CURRENT_PLAYLIST_ITEM);
        context.sendBroadcast(intent);

        // A full refresh lets both the old and the new current rows change their layout and
        // playing state.
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public YouTubePlaylistViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);
        return new YouTubePlaylistViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull YouTubePlaylistViewHolder holder, int position) {
        YouTubeItem item = DATASET.get(position);
        holder.setValues(item);
        holder.setIsPlaying(CURRENT_PLAYLIST_ITEM == position);

        holder.view.setOnClickListener((v) -> {
            playItem(position, activity);
        });

        holder.title.setOnClickListener((v) -> {
            playItem(position, activity);
        });

        holder.image.setOnClickListener((v) -> {
            playItem(position, activity);
        });
    }

    @Override
    public int getItemCount() {
        return !Utils.exists(DATASET) ? 0 : DATASET.size();
    }
}
