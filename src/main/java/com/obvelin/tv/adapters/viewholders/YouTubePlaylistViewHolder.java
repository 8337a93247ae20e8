package com.obvelin.tv.adapters.viewholders;

import android.view.View;

import com.obvelin.tv.R;
import com.obvelin.tv.models.post.YouTubeItem;
import com.squareup.picasso.Picasso;

/**
 * Binds one YouTube playlist entry; the row and its playing indicator are those of a media
 * playlist entry.
 */
public class YouTubePlaylistViewHolder extends PlaylistViewHolder {
    public View view;

    public YouTubePlaylistViewHolder(View itemView) {
        super(itemView);
        view = itemView;
    }

    /**
     * Shows the video's own YouTube thumbnail (imageUrl); playlistImageUrl is the post cover used
     * as the player's background art.
     */
    public void setValues(YouTubeItem item) {
        title.setText(item.title);
        Picasso.get().load(item.imageUrl).placeholder(R.drawable.no_image).error(R.drawable.no_image).into(image);
    }
}
