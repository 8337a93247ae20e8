/*
 * Builds the full social bar for one post: share, comments, favorite with count, a rating icon
 * that slides a rating card in and out, and a view count. initialize runs the base favorite setup,
 * passes the post to the comments fragment, shows the view count and requests the post's stats.
 * When stats arrive, postEngagementListener hides the rating card and fills the counts and checked
 * states. Only then does it wire the favorite, comment and rating listeners, so these do nothing
 * until that response. ratingBarVisible records whether the card is up; both the icon toggle and a
 * successful rating update it.
 */
package com.obvelin.engage.widgets;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateInterpolator;

import androidx.appcompat.app.AppCompatActivity;

import com.obvelin.engage.api.EngageAPI;
import com.obvelin.engage.fragments.CommentsFragment;
import com.obvelin.engage.models.PostEngagement;
import com.obvelin.tv.MyApp;
import com.obvelin.tv.R;
import com.obvelin.tv.helpers.AnimationHelper;
import com.obvelin.tv.interfaces.PostListener;
import com.obvelin.tv.models.post.Post;
import com.obvelin.tv.utils.Utils;
import com.obvelin.tv.widgets.TextViewWithFont;
import com.sackcentury.shinebuttonlib.ShineButton;

import okhttp3.RequestBody;

public class SocialBar extends BaseSocialWidget {
    protected TextViewWithFont ratingValue,commentsCount, viewCount;
    protected ShineButton ratingIcon;
    protected View commentsIcon, ratingCard;
    /**
     * This progressBar is separate from the base field. The listeners in this class use it, while
     * the base favorite listener reads the base field, which stays null here.
     */
    protected View icon_share, progressBar;
    protected android.widget.RatingBar ratingBar;
    /**
     * True while the rating card is slid up.
     */
    protected boolean ratingBarVisible = false;

    PostListener ratingPostListener = new PostListener() {
        @Override
        public void onDataReady(String data) {
            if(data.equals("True")) {
                // The card slides down only while the rating icon is not GONE.
                if(ratingIcon.getVisibility() != GONE){
                    AnimationHelper.slideDownView(ratingCard);
                }
                // Reset so that the next icon tap slides the card up again.
                ratingBarVisible = false;
                ratingBar.setEnabled(true);
                ratingIcon.setChecked(true);
            }
        }

        @Override
        public void setProgressVisibility(boolean isVisible) {
            ratingBar.setEnabled(!isVisible);
            progressBar.setVisibility(isVisible?VISIBLE:GONE);
        }

        @Override
        public void onResultEmpty() {
            progressBar.setVisibility(GONE);
        }
    };

    public SocialBar(Context context) {
        super(context);
    }

    public SocialBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SocialBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void setupOnClickListeners() {
        super.setupOnClickListeners();
        // The empty listener makes the card clickable, so taps on it are consumed rather than
        // passed to views behind it.
        ratingCard.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        commentsIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Arguments come from initializeCommentsFragment. Each tap starts a new
                // transaction, with an empty tag.
                commentsFragment.show(activity.getSupportFragmentManager().beginTransaction(), "");
            }
        });
        ratingIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(onClickValidator()){
                    // A visible card slides down and a hidden one slides up; the flag is then
                    // flipped to match.
                    if(ratingBarVisible){
                        AnimationHelper.slideDownView(ratingCard);
                    } else {
                        AnimationHelper.slideUpView(ratingCard);
                    }
                    ratingBarVisible = !ratingBarVisible;
                }
            }
        });


        // fromUser is not checked, so any change that reaches this listener sends a rating,
        // including setRating once the listener is attached. The rating is truncated to an int.
        ratingBar.setOnRatingBarChangeListener(new android.widget.RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(android.widget.RatingBar ratingBar, float rating, boolean fromUser) {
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
     * Created together with the widget; its arguments are filled on each initialize call.
     */
    CommentsFragment commentsFragment = new CommentsFragment();

    public void initializeCommentsFragment(){
        Bundle args = new Bundle();
        // The post is stored as a Serializable under the key "post".
        args.putSerializable("post", post);
        commentsFragment.setArguments(args);
    }
    @Override
    protected void initializeViews() {
        inflateLayout(R.layout.social_bar);
        icon_share = mainLayout.findViewById(R.id.icon_share);
        // Share is wired at construction, unlike the other controls, but a tap still needs post to
        // have been set by initialize.
        icon_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MyApp.shareContent(context, post.Title, post.getSharableLink());
            }
        });

        ratingCard = mainLayout.findViewById(R.id.rating_card);
        ratingBar = mainLayout.findViewById(R.id.rating_bar);
        favoriteCount = mainLayout.findViewById(R.id.favorites_count);
        favoriteIcon = mainLayout.findViewById(R.id.favorite_button);
        commentsCount = mainLayout.findViewById(R.id.comments_count);
        commentsIcon = mainLayout.findViewById(R.id.icon_comment);
        ratingValue = mainLayout.findViewById(R.id.rating);
        ratingIcon = mainLayout.findViewById(R.id.icon_rating);
        viewCount = mainLayout.findViewById(R.id.view_count);

        // INVISIBLE keeps the card's layout space until the stats response sets it to GONE.
        ratingCard.setVisibility(INVISIBLE);
        progressBar = mainLayout.findViewById(R.id.progress_bar);
    }

    PostListener postEngagementListener = new PostListener() {
        @Override
        public void onDataReady(String data) {
            try {
                // Hides the card, resets the flag and moves it down by twice its measured height,
                // so a 60 px card ends up 120 px below its rest position.
                ratingCard.setVisibility(GONE);
                ratingBarVisible = false;
                ratingCard.animate()
                        .translationY(ratingCard.getHeight()*2)
                        .setInterpolator(new AccelerateInterpolator(2))
                        .start();
                // Uses the same fallback as RatingBar: a null or malformed response leaves an
                // empty engagement.
                engagement = gson.fromJson(data, PostEngagement.class)==null?new PostEngagement():gson.fromJson(data, PostEngagement.class);
                if(engagement != null){
                    ratingBar.setRating(engagement.UserRating);
                    setFavoriteCount(Utils.withSuffixInt(engagement.FavoriteCount));
                    commentsCount.setText(Utils.withSuffixInt(engagement.CommentCount));
                    ratingValue.setText(Utils.withSuffix(engagement.Rating));
                    // This only ever checks the icon, so a favorite set from the local store in
                    // initialize is never unchecked here.
                    if(engagement.IsFavorite){
                        favoriteIcon.setChecked(true);
                    }
                    // Any positive user rating marks the rating icon as checked.
                    if(engagement.UserRating > 0.0f){
                        ratingIcon.setChecked(true);
                    }
                } else {
                    engagement = new PostEngagement();
                }
            } catch (Exception ex){
                engagement = new PostEngagement();
            }
            // The listeners are wired after the fields are filled, so on first load the setRating
            // above runs before the rating listener exists.
            setupOnClickListeners();
            setProgressVisibility(false);
        }

        @Override
        public void setProgressVisibility(boolean isVisible) {
            progressBar.setVisibility(isVisible?VISIBLE:GONE);
        }

        @Override
        public void onResultEmpty() {
            // An empty result hides progress but wires no listeners.
            setProgressVisibility(false);
        }
    };

    @Override
    public void initialize(Post post, AppCompatActivity activity) {
        // The base version sets post, activity and mUser, and checks the favorite icon from the
        // local store.
        super.initialize(post, activity);
        initializeCommentsFragment();
        // Uses post.Views, or 1 when post is null.
        updateViewCount(post!=null?post.Views:1);

        EngageAPI.PostData(EngageAPI.getPostStatsURL(this.post.guid, channelId),
                RequestBody.create(null, new byte[0]),
                mUser!=null?mUser.getHead(): null,
                postEngagementListener);
    }

    /**
     * The count is displayed in the form produced by Utils.withSuffixInt.
     */
    public void updateViewCount(int count) {
        viewCount.setText(Utils.withSuffixInt(count));
    }
}
