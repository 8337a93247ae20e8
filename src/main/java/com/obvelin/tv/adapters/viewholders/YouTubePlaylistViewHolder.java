package com.obvelin.tv.adapters.viewholders;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obvelin.tv.R;
import com.obvelin.tv.models.post.YouTubeItem;
import com.squareup.picasso.Picasso;

/**
 * Binds one YouTube playlist entry and its playing indicator.
 */
public class YouTubePlaylistViewHolder extends RecyclerView.ViewHolder {
    public View view;
    public TextView title;
    public ImageView image;
    public TextView isPlayingIcon;

    public YouTubePlaylistViewHolder(View itemView) {
        super(itemView);
        view = itemView;
        title = (TextView) itemView.findViewById(R.id.title);
        image = (ImageView) itemView.findViewById(R.id.image);
        isPlayingIcon = (TextView) itemView.findViewById(R.id.is_playing_icon);
    }

    /**
     * GONE rather than INVISIBLE, so the row gives up the icon's space when not playing.
     */
    public void setIsPlaying(boolean isPlaying) {
        if (isPlayingIcon != null) {
            isPlayingIcon.setVisibility(isPlaying ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Shows the video's own YouTube thumbnail (imageUrl); playlistImageUrl is the post cover used
     * as the player's background art.
     */
    public void setValues(YouTubeItem item) {
        if (title != null) {
            title.setText(item.title);
        }
        if (image != null) {
            Picasso.get().load(item.imageUrl).placeholder(R.drawable.no_image).error(R.drawable.no_image).into(image);
        }
    }
}
