/*
 * Inflates the overlay layout into itself and keeps the description and share text it is given.
 * Each of the two views is shown only while Utils.exists holds for its text. The share button's
 * listener reads both fields when tapped, so setter calls made after construction take effect
 * without registering anything again.
 */
package com.obvelin.tv.widgets;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.obvelin.tv.MyApp;
import com.obvelin.tv.R;
import com.obvelin.tv.utils.Utils;

/**
 * Overlay drawn over the full-screen image viewer: the image description and a share button. The
 * share button appears once there is something to share.
 */
public class ImageOverlayView extends FrameLayout {
    private TextView descriptionView;
    private View shareButton;
    private String description;
    private String shareText;

    public ImageOverlayView(Context context) {
        super(context);
        // Passing true for attachToRoot adds the layout's views as children of this FrameLayout,
        // which is why findViewById on this finds them.
        LayoutInflater.from(context).inflate(R.layout.image_overlay, this, true);
        descriptionView = findViewById(R.id.description);
        shareButton = findViewById(R.id.share);
        shareButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shares the values held at tap time; before either setter has run, both are null.
                MyApp.shareContent(getContext(), description, shareText);
            }
        });
    }

    public void setDescription(String description) {
        this.description = description;
        descriptionView.setText(description);
        descriptionView.setVisibility(Utils.exists(description) ? VISIBLE : GONE);
    }

    public void setShareText(String shareText) {
        this.shareText = shareText;
        shareButton.setVisibility(Utils.exists(shareText) ? VISIBLE : GONE);
    }
}
