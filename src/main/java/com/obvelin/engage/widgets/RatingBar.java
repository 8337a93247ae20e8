/*
 * Shows a star rating control for one post. initialize requests the post's stats. When they
 * arrive, postEngagementListener restores the user's earlier rating and then attaches the change
 * listener. That listener posts each new rating through EngageAPI once a logged-in user is
 * confirmed. ratingPostListener disables the control while a rating request is in flight.
 */
package com.obvelin.engage.widgets;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.app.AppCompatActivity;

import com.obvelin.engage.api.EngageAPI;
import com.obvelin.engage.models.PostEngagement;
import com.obvelin.engage.models.User;
import com.obvelin.tv.R;
import com.obvelin.tv.interfaces.PostListener;
import com.obvelin.tv.models.post.Post;
import com.willy.ratingbar.BaseRatingBar;
import com.willy.ratingbar.ScaleRatingBar;

import okhttp3.RequestBody;

public class RatingBar extends BaseSocialWidget {
    protected ScaleRatingBar ratingBar;

    public RatingBar(Context context) {
        super(context);
    }

    public RatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RatingBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void setupOnClickListeners() {
        ratingBar.setOnRatingChangeListener(new BaseRatingBar.OnRatingChangeListener() {
            @Override
            public void onRatingChange(BaseRatingBar ratingBar, float rating) {
                // The rating is truncated to an int, so 3.5 stars is sent as 3. mUser below is
                // non-null because the validator has just cached it.
                if(onClickValidator()){
                    EngageAPI.PostData(EngageAPI
                                    .getAddRatingURL((int)rating, post.guid, channelId,
                                    post.Title,
                                    post.Shortlink.replace("http://", "").replace("https://", ""),
                                    post.getThumbnail().replace("http://", "").replace("https://", "")),
                            RequestBody.create(null, new byte[0]), mUser.getHead(), ratingPostListener);
                }
            }
        });
    }

    /**
     * Initialized after the base constructor has already run initializeViews, so these listeners
     * are only usable from then on.
     */
    PostListener ratingPostListener = new PostListener() {
        @Override
        public void onDataReady(String data) {
            if(data.equals("True")){
                ratingBar.setEnabled(true);
            }
        }

        @Override
        public void setProgressVisibility(boolean isVisible) {
            ratingBar.setEnabled(!isVisible);
            // There is no null check here, so the rating_bar layout must contain progress_bar.
            progressBar.setVisibility(isVisible?VISIBLE:GONE);
        }

        @Override
        public void onResultEmpty() {
            progressBar.setVisibility(GONE);
        }
    };


    @Override
    protected void initializeViews() {
        inflateLayout(R.layout.rating_bar);
        ratingBar = mainLayout.findViewById(R.id.rating_bar);
        progressBar = mainLayout.findViewById(R.id.progress_bar);
    }

    PostListener postEngagementListener = new PostListener() {
        @Override
        public void onDataReady(String data) {
            try {
                // A null parse result becomes an empty engagement, and malformed JSON reaches the
                // catch, which does the same.
                engagement = gson.fromJson(data, PostEngagement.class)==null?new PostEngagement():gson.fromJson(data, PostEngagement.class);
                if(engagement != null){
                    ratingBar.setRating(engagement.UserRating);
                } else {
                    engagement = new PostEngagement();
                }
            } catch (Exception ex){
                engagement = new PostEngagement();
            }
            // Attached only after setRating, so the rating restored on first load is not posted
            // back. This runs on both the success path and the parse-failure path.
            setupOnClickListeners();
            setProgressVisibility(false);
        }

        @Override
        public void setProgressVisibility(boolean isVisible) {
            progressBar.setVisibility(isVisible?VISIBLE:GONE);
        }

        @Override
        public void onResultEmpty() {
            // An empty result only hides progress and attaches no listener, so later rating
            // changes send nothing.
            setProgressVisibility(false);
        }
    };

    @Override
    public void initialize(Post post, AppCompatActivity activity) {
        this.post = post;
        this.activity = activity;
        mUser = User.getCurrentUser();

        EngageAPI.PostData(EngageAPI.getPostStatsURL(this.post.guid, channelId),
                RequestBody.create(null, new byte[0]),
                mUser!=null?mUser.getHead():null,
                postEngagementListener);
    }
}
