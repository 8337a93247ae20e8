/*
 * Post details screen on BaseDetailsActivity. It adds a grey system bar and the same orientation
 * lock as MainActivity, and loads the image with Picasso using a placeholder. The participation
 * section and the subposts frame show only when hasDetails is set.
 */
package com.obvelin.tv.activities;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;

import com.obvelin.tv.R;
import com.obvelin.tv.models.widget.Widget;
import com.obvelin.tv.utils.Utils;
import com.squareup.picasso.Picasso;

import java.util.List;

public class PostDetailsActivity extends BaseDetailsActivity {

    View participationWrapper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        Utils.setSystemBarColor(this, R.color.grey_1000);

        if (!getResources().getBoolean(R.bool.isTablet) && !getResources().getBoolean(R.bool.isTV))
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        else
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

    }

    @Override
    public void onDataReady(List<Widget> widgetWrappers, boolean fromCache) {
        super.onDataReady(widgetWrappers, fromCache);
    }


    @Override
    protected void loadImage(String imageUrl) {
        // Skips an empty URL or a missing image view; no_image shows while loading and on error.
        if (Utils.exists(imageUrl) && image != null)
            Picasso.get()
                    .load(imageUrl)
                    .placeholder(R.drawable.no_image)
                    .error(R.drawable.no_image)
                    .into(image);

    }

    @Override
    public void initializeViews() {
        // Looked up before the base call, so any base step that reaches loadPost finds it already
        // set.
        participationWrapper = findViewById(R.id.participation_wrapper);

        super.initializeViews();
    }

    @Override
    protected void loadPost() {
        // Without details, the buttons, participation and subposts views are hidden, and the base
        // loadPost is not called.
        if (hasDetails) {
            participationWrapper.setVisibility(View.VISIBLE);
            findViewById(R.id.subposts_frame).setVisibility(View.VISIBLE);
            super.loadPost();
        } else {
            buttonsLayout.setVisibility(View.GONE);
            participationWrapper.setVisibility(View.GONE);
            findViewById(R.id.subposts_frame).setVisibility(View.GONE);

        }
    }
}
