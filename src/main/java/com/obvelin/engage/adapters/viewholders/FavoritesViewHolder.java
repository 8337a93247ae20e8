/*
 * Fills one favorite row from an EngagePost. A tap on the main layout opens the post's details,
 * the title and image are shown, and the play and content views are hidden.
 */
package com.obvelin.engage.adapters.viewholders;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.obvelin.engage.models.EngagePost;
import com.obvelin.tv.R;
import com.obvelin.tv.widgets.TextViewWithFont;
import com.squareup.picasso.Picasso;

public class FavoritesViewHolder extends RecyclerView.ViewHolder {
    EngagePost post;
    TextViewWithFont title;
    TextViewWithFont content;
    View mainLayout;
    View playNow;
    ImageView image;

    public FavoritesViewHolder(View view) {
        super(view);
        title = view.findViewById(R.id.title);
        content = view.findViewById(R.id.content);
        mainLayout = view.findViewById(R.id.main_layout);
        image = view.findViewById(R.id.image);
        playNow = view.findViewById(R.id.play_now);
    }

    /**
     * Every view except mainLayout is null-checked, so the layout may leave out title, content,
     * image or play_now, but mainLayout must exist.
     */
    public void setValues(final EngagePost post, final Context context) {
        this.post = post;
        mainLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                post.startPostDetails(context);
            }
        });
        if (playNow != null)
            playNow.setVisibility(View.GONE);
        if (title != null)
            title.setText(post.PostTitle);
        if (image != null)
            Picasso.get().load("http://" + post.PostImage).placeholder(R.drawable.no_image).error(R.drawable.no_image).into(image);
        if (content != null)
            content.setVisibility(View.GONE);
    }
}
