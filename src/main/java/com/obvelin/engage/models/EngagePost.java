package com.obvelin.engage.models;

import android.content.Context;
import android.content.Intent;

import com.obvelin.tv.activities.PostDetailsActivity;

/**
 * A favorite post as the Engage server lists it. PostId is the id the Engage calls send (the
 * post's guid); PostImage has no scheme.
 */
public class EngagePost {
    public String PostId;
    public String PostTitle;
    public String PostImage;

    /**
     * Opens the details screen by id, the way notifications and search hits do.
     */
    public void startPostDetails(Context context) {
        Intent intent = new Intent(context, PostDetailsActivity.class);
        intent.putExtra("isnotification", true);
        intent.putExtra("postid", PostId);
        intent.putExtra("post_title", PostTitle != null ? PostTitle : "");
        context.startActivity(intent);
    }
}
