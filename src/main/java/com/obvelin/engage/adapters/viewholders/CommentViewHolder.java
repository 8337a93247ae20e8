package com.obvelin.engage.adapters.viewholders;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obvelin.engage.models.Comment;
import com.obvelin.tv.R;
import com.obvelin.tv.utils.Utils;
import com.squareup.picasso.Picasso;

/**
 * Binds one comment: the author's photo and name, the text and its date.
 */
public class CommentViewHolder extends RecyclerView.ViewHolder {
    ImageView image;
    TextView name;
    TextView content;
    TextView date;

    public CommentViewHolder(View view) {
        super(view);
        image = view.findViewById(R.id.image);
        name = view.findViewById(R.id.title);
        content = view.findViewById(R.id.content);
        date = view.findViewById(R.id.post_date);
    }

    /**
     * A comment without a photo shows the default avatar. CreationDate is shown as given; a
     * comment added locally carries the "recently" text there.
     */
    public void setValues(Comment comment) {
        if (Utils.exists(comment.UserPhotoURL))
            Picasso.get().load(comment.UserPhotoURL).placeholder(R.drawable.user_image).error(R.drawable.user_image).into(image);
        else
            image.setImageResource(R.drawable.user_image);
        name.setText(comment.Fullname);
        content.setText(comment.Content);
        date.setText(comment.CreationDate);
    }
}
