/*
 * Binds one media file into a playlist row. setValues fills the caption and thumbnail, and
 * setIsPlaying separately toggles the marker for the item now playing.
 */
package com.obvelin.tv.adapters.viewholders;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obvelin.tv.R;
import com.obvelin.tv.models.post.Media;
import com.squareup.picasso.Picasso;

public class PlaylistViewHolder extends RecyclerView.ViewHolder {
    public TextView title;
    public TextView isPlayingIcon;
    public ImageView image;

    public PlaylistViewHolder(View itemView) {
        super(itemView);
        title = itemView.findViewById(R.id.title);
        image = itemView.findViewById(R.id.image);
        isPlayingIcon = itemView.findViewById(R.id.is_playing_icon);
    }

    /**
     * Uses GONE rather than INVISIBLE, so a row that is not playing gives up the icon's space.
     */
    public void setIsPlaying(boolean isPlaying) {
        if (isPlayingIcon != null) {
            isPlayingIcon.setVisibility(isPlaying ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * file must be non-null. The thumbnail shows the no_image drawable while loading and when the
     * load fails.
     */
    public void setValues(Media file) {
        if (title != null) {
            title.setText(file.Caption);
        }
        if (image != null) {
            Picasso.get().load(file.thumbnail).placeholder(R.drawable.no_image).error(R.drawable.no_image).into(image);
        }
    }
}
