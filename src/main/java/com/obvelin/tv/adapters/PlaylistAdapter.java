/*
 * Builds a playlist from posts, keeping each post's main media when it is a YouTube, Stream or
 * Octivid item, and marks the row at the static CURRENT_PLAYLIST_ITEM as playing. Tapping a row's
 * title goes through playItem, which records the position and broadcasts the chosen Media.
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
import com.obvelin.tv.adapters.viewholders.PlaylistViewHolder;
import com.obvelin.tv.models.post.Media;
import com.obvelin.tv.models.post.MediaType;
import com.obvelin.tv.models.post.Post;
import com.obvelin.tv.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class PlaylistAdapter extends RecyclerView.Adapter<PlaylistViewHolder> {

    public List<Media> DATASET = new ArrayList<>();
    public static int CURRENT_PLAYLIST_ITEM = 0;
    private Activity activity;

    public PlaylistAdapter(List<Post> posts, Activity activity)
    {
        if (Utils.exists(posts))
        {
            for (Post p : posts)
            {
                Media media = p.getMainMedia();

                // Because && binds tighter than ||, this skips media that is null or whose type is
                // none of the three kinds.
                if (media == null || media.getMediaType() != MediaType.YouTube
                        && media.getMediaType() != MediaType.Stream
                        && media.getMediaType() != MediaType.Octivid) {

                    continue;
                }

                // The post's id, title and VAST ads are written onto the Media returned by
                // getMainMedia, so rows and broadcasts carry them without the Post.
                media.postID = p.PublicId;
                media.Title = p.Title;
                media.vastAds = p.getVastAds();

                DATASET.add(media);
            }

            // The shared position is reset to 0 when it no longer fits the new list: 4 kept items
            // with position 4 gives 0. With no posts it is left unchanged.
            CURRENT_PLAYLIST_ITEM = DATASET.size() <= CURRENT_PLAYLIST_ITEM ? 0 : CURRENT_PLAYLIST_ITEM;
        }

        this.activity = activity;
    }

    /**
     * Positions past the end are ignored. The selected Media is broadcast under "media" with the
     * action com.obvelin.PLAY_ITEM.
     */
    public void playItem(int position, Activity activity)
    {
        if (position < DATASET.size()) {
            PlaylistAdapter.CURRENT_PLAYLIST_ITEM = position;

            Intent intent = new Intent("com.obvelin.PLAY_ITEM");
            intent.putExtra("media", DATASET.get(CURRENT_PLAYLIST_ITEM));
            activity.sendBroadcast(intent);
        }
    }

    @NonNull
    @Override
    public PlaylistViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View layout = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.playlist_item, parent, false);

        return new PlaylistViewHolder(layout);
    }

    @Override
    public void onBindViewHolder(@NonNull PlaylistViewHolder holder, int position) {

        holder.setValues(DATASET.get(position));
        holder.setIsPlaying(CURRENT_PLAYLIST_ITEM == position);

        holder.title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The click uses the position captured when the row was bound.
                playItem(position, activity);

            }
        });
    }

    @Override
    public int getItemCount() {
        return Utils.exists(DATASET) ? DATASET.size() : 0;
    }
}
