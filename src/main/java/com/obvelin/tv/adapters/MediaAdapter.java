/*
 * Inflates a media_item_gallery view for each Media and loads its thumbnail with Picasso.
 * RecyclerView sizes the grid from getItemCount and fills reused holders by position. The list is
 * kept by reference, not copied.
 */
package com.obvelin.tv.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.obvelin.tv.R;
import com.obvelin.tv.models.post.Media;
import com.obvelin.tv.utils.Utils;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * Thumbnail grid of a post's gallery media. Taps are handled by the RecyclerView's
 * CustomTouchListener by position, so items have no click code.
 */
public class MediaAdapter extends RecyclerView.Adapter<MediaAdapter.MediaViewHolder> {

    /**
     * getItemCount guards it with Utils.exists, so when that check fails the grid has no rows and
     * get is never reached.
     */
    private List<Media> medias;

    public MediaAdapter(List<Media> medias) {
        this.medias = medias;
    }

    @NonNull
    @Override
    public MediaViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the view itself; the parent only
        // supplies layout params.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.media_item_gallery, parent, false);
        return new MediaViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MediaViewHolder holder, int position) {
        holder.setValues(medias.get(position));
    }

    @Override
    public int getItemCount() {
        return Utils.exists(medias) ? medias.size() : 0;
    }

    static class MediaViewHolder extends RecyclerView.ViewHolder {
        ImageView image;

        MediaViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.image);
        }

        /**
         * Shows the same thumbnail the image viewer opens for this item.
         */
        void setValues(Media media) {
            // fit waits until the ImageView is measured, then centerCrop fills it and crops the
            // overflow; no_image shows while loading and on failure.
            Picasso.get().load(media.thumbnail).placeholder(R.drawable.no_image).error(R.drawable.no_image).fit().centerCrop().into(image);
        }
    }
}
