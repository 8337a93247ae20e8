/*
 * Binds one search result to a row that opens the post's details screen when tapped. setValue
 * fills the title, clears the term label, and attaches the same launch to the whole row and, when
 * an image URL exists, to the image. The launch happens only for items flagged as post details;
 * taps on other items do nothing.
 */
package com.obvelin.tv.adapters.viewholders;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obvelin.tv.MyApp;
import com.obvelin.tv.R;
import com.obvelin.tv.activities.PostDetailsActivity;
import com.obvelin.tv.models.search.SearchItem;
import com.obvelin.tv.utils.Utils;
import com.squareup.picasso.Picasso;

public class SearchResultViewHolder extends RecyclerView.ViewHolder {
    private View main;
    private TextView mainTerm;
    private TextView title;
    private ImageView image;

    public SearchResultViewHolder(View itemView) {
        super(itemView);
        title = itemView.findViewById(R.id.title);
        mainTerm = itemView.findViewById(R.id.main_term);
        image = itemView.findViewById(R.id.image);
        // The whole item view is the row's click target.
        main = itemView;
    }

    public void setValue(final SearchItem item) {
        if (mainTerm != null) {
            // Always blanked, so search results never show a term.
            mainTerm.setText("");
        }
        if (title != null) {
            title.setText(item.Title);
        }
        // The intent carries the post id and the title, or an empty string when the title does not
        // exist. Setting the action to the current time in milliseconds gives each launch a
        // distinct action string. MyApp.ACTIVITY must be non-null when the row is tapped.
        main.setOnClickListener(view -> {
            if (item.isPostDetails) {
                final Intent postDetailsIntent = new Intent(MyApp.ACTIVITY, PostDetailsActivity.class);
                postDetailsIntent.putExtra("isnotification", true);
                postDetailsIntent.putExtra("post_title", Utils.exists(item.Title) ? item.Title : "");
                postDetailsIntent.putExtra("postid", item.PostId);
                postDetailsIntent.setAction(Long.toString(System.currentTimeMillis()));
                MyApp.ACTIVITY.startActivity(postDetailsIntent);
            }
        });

        // The image gets its own listener and is loaded only when the item has an image URL;
        // otherwise it shows the placeholder and leaves taps to the row.
        if (image != null && Utils.exists(item.ImageUrl)) {
            image.setOnClickListener(view -> {
                if (item.isPostDetails) {
                    final Intent postDetailsIntent = new Intent(MyApp.ACTIVITY, PostDetailsActivity.class);
                    postDetailsIntent.putExtra("isnotification", true);
                    postDetailsIntent.putExtra("post_title", Utils.exists(item.Title) ? item.Title : "");
                    postDetailsIntent.putExtra("postid", item.PostId);
                    postDetailsIntent.setAction(Long.toString(System.currentTimeMillis()));
                    MyApp.ACTIVITY.startActivity(postDetailsIntent);
                }
            });
            Picasso.get().load(item.ImageUrl).placeholder(R.drawable.no_image).error(R.drawable.no_image).into(image);
        } else if (image != null) {
            Picasso.get().cancelRequest(image);
            image.setImageResource(R.drawable.no_image);
            image.setOnClickListener(null);
            image.setClickable(false);
        }
    }
}
