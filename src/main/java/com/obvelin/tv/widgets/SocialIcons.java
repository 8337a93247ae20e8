/*
 * Shows the organization's social links as a row of icons. Every constructor calls
 * initializeViews, which reads the about-us settings and inflates the icon layout. It then hides
 * the YouTube, Facebook and Twitter icons, along with their separators, when the matching link is
 * absent. The remaining icons are wired to open their link in the device browser, and the layout
 * is appended to this view.
 */
package com.obvelin.tv.widgets;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.obvelin.tv.MyApp;
import com.obvelin.tv.R;
import com.obvelin.tv.helpers.MediaHelper;
import com.obvelin.tv.models.settings.OrganizationInfo;
import com.obvelin.tv.utils.Utils;

public class SocialIcons extends LinearLayout {

    /**
     * Holds the about-us settings, read once per initializeViews call. The click listeners read
     * their links from this field when they are clicked.
     */
    OrganizationInfo organizationInfo;
    View mainLayout, facebookIcon, twitterIcon, youTubeIcon, website;

    public SocialIcons(Context context) {
        super(context);
        this.initializeViews();

    }

    public SocialIcons(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.initializeViews();
    }

    public SocialIcons(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.initializeViews();

    }

    @TargetApi(21)
    public SocialIcons(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.initializeViews();

    }

    /**
     * This method is public and can run again, but each call inflates and appends another copy of
     * the icon layout.
     */
    public void initializeViews() {
        // The settings object must be non-null, because its link fields are read immediately
        // after.
        this.organizationInfo = MyApp.InitializeConfigs().aboutUs;

        LayoutInflater inflater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.mainLayout = inflater.inflate(R.layout.social_icons, null);

        this.facebookIcon = this.mainLayout.findViewById(R.id.facebook_icon);
        this.twitterIcon = this.mainLayout.findViewById(R.id.twitter_icon);
        this.youTubeIcon = this.mainLayout.findViewById(R.id.youtube_icon);
        this.website = this.mainLayout.findViewById(R.id.website_icon);

        // A missing link hides both the icon and its separator so that no stray divider remains;
        // otherwise the icon becomes clickable. The Facebook and Twitter blocks below follow the
        // same pattern.
        if (!Utils.exists(this.organizationInfo.youtube)) {
            this.youTubeIcon.setVisibility(GONE);
            this.mainLayout.findViewById(R.id.youtube_separator).setVisibility(GONE);
        } else {
            this.youTubeIcon.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    MediaHelper.startNativeWebBrowser(organizationInfo.youtube);
                }
            });
        }

        if (!Utils.exists(this.organizationInfo.facebook)) {
            this.facebookIcon.setVisibility(GONE);
            this.mainLayout.findViewById(R.id.facebook_separator).setVisibility(GONE);
        } else {
            this.facebookIcon.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    MediaHelper.startNativeWebBrowser(organizationInfo.facebook);
                }
            });
        }


        if (!Utils.exists(this.organizationInfo.twitter)) {
            this.twitterIcon.setVisibility(GONE);
            this.mainLayout.findViewById(R.id.twitter_separator).setVisibility(GONE);
        } else {
            this.twitterIcon.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    MediaHelper.startNativeWebBrowser(organizationInfo.twitter);
                }
            });
        }

        // The website icon is never hidden. It opens the URL held in the website string resource
        // in an in-app web view titled with the app name.
        this.website.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                MediaHelper.startWebView(SocialIcons.this.getResources().getString(R.string.website), SocialIcons.this.getResources().getString(R.string.app_name), true, true, true);
            }
        });

        this.addView(this.mainLayout);
    }
}
