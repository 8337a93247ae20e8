/*
 * Shows a picked participation item as a tile. Images appear through their display URI and
 * anything else as a small video thumbnail made from the file path, next to a remove button that
 * the adapter wires up.
 */
package com.obvelin.engage.adapters.viewholders;

import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.obvelin.engage.models.ParticipationMedia;
import com.obvelin.tv.R;

public class ParticipationSelectionViewHolder extends RecyclerView.ViewHolder {
    public ImageView image;
    public View removeButton;

    public ParticipationSelectionViewHolder(View view) {
        super(view);
        image = view.findViewById(R.id.image);
        removeButton = view.findViewById(R.id.remove);
    }

    public void setValues(ParticipationMedia media) {
        // Any mediaType containing "image", such as image/png, takes the URI path, and all other
        // types are treated as video.
        if (media.mediaType.contains("image")) {
            image.setImageURI(media.displayUri);
        } else {
            image.setImageBitmap(createThumbnailFromPath(media.fullPath, MediaStore.Video.Thumbnails.MICRO_KIND));
        }
    }

    public Bitmap createThumbnailFromPath(String filePath, int type) {
        return ThumbnailUtils.createVideoThumbnail(filePath, type);
    }
}
