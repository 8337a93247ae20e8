/*
 * Holds the shared state and favorite behavior for the social widgets. Each constructor stores the
 * context, calls the overridable initializeViews, then calls hasChannelSetup to fill channelId.
 * Callers then pass the post and host activity to initialize, which loads the current user and
 * sets the favorite icon from the local UserFavorites store. On a favorite click, onClickValidator
 * requires a logged-in user; setFavorite then updates the local store, posts the change through
 * EngageAPI with favoritePostListener, and adjusts the shared engagement counts. Subclasses look
 * up favoriteIcon, favoriteCount and progressBar in their own layouts, and this class never calls
 * setupOnClickListeners itself.
 */
package com.obvelin.engage.widgets;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.gson.Gson;
import com.obvelin.engage.activities.LoginActivity;
import com.obvelin.engage.api.EngageAPI;
import com.obvelin.engage.models.PostEngagement;
import com.obvelin.engage.models.User;
import com.obvelin.engage.models.UserFavorites;
import com.obvelin.tv.MyApp;
import com.obvelin.tv.R;
import com.obvelin.tv.interfaces.PostListener;
import com.obvelin.tv.models.post.Post;
import com.obvelin.tv.utils.Utils;
import com.obvelin.tv.widgets.TextViewWithFont;
import com.sackcentury.shinebuttonlib.ShineButton;

import okhttp3.RequestBody;

public class BaseSocialWidget extends RelativeLayout {
    public Post post;
    protected View mainLayout;
    protected Context context;
    public AppCompatActivity activity;
    /**
     * Shared with subclasses, which use it to parse stats responses into engagement.
     */
    protected Gson gson = new Gson();
    protected BottomSheetDialog dialog;
    protected User mUser;
    protected View progressBar;
    /**
     * Starts as an empty PostEngagement, so setFavorite can adjust counts before any stats
     * response has arrived; subclasses replace it once stats are parsed.
     */
    protected PostEngagement engagement = new PostEngagement();
    protected TextViewWithFont favoriteCount;
    protected ShineButton favoriteIcon;
    /**
     * Set by hasChannelSetup during construction, and left null when no positive ChannelID is
     * configured.
     */
    protected String channelId;
    /**
     * While a request shows progress the icon is disabled, and it is re-enabled when the response
     * text is exactly "True". The null checks cover widgets that never assign progressBar.
     */
    PostListener favoritePostListener = new PostListener() {
        @Override
        public void onDataReady(String data) {
            if(data.equals("True")){
                favoriteIcon.setEnabled(true);
            }
        }

        @Override
        public void setProgressVisibility(boolean isVisible) {
            favoriteIcon.setEnabled(!isVisible);
            if(progressBar != null){
                progressBar.setVisibility(isVisible?VISIBLE:GONE);
            }
        }

        @Override
        public void onResultEmpty() {
            if(progressBar != null){
                progressBar.setVisibility(GONE);
            }
        }
    };

    public BaseSocialWidget(Context context) {
        super(context);
        this.context = context;
        // This runs the subclass override before the subclass's own field initializers. Overrides
        // must not rely on those fields, and a field they assign keeps its value only if it is
        // declared without an initializer.
        initializeViews();
        // The return value is ignored; the call is made only so that it sets channelId.
        hasChannelSetup();
    }

    public BaseSocialWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initializeViews();
        hasChannelSetup();
    }

    public BaseSocialWidget(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initializeViews();
        hasChannelSetup();
    }

    protected void setFavoriteCount(String count) {
        // The update is skipped when the layout has no count view, or when the formatted value
        // fails Utils.exists.
        if(this.favoriteCount != null && Utils.exists(count)){
            this.favoriteCount.setText(count);
        }
    }

    protected void inflateLayout(int layoutId){
        LayoutInflater li = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Because the root is null, the layout_ attributes on the inflated root are not applied;
        // addView attaches the view with default parameters.
        mainLayout = li.inflate(layoutId, null);
        this.addView(mainLayout);
    }

    /**
     * Resets channelId to null first, so an unconfigured channel leaves it null. A ChannelID of 42
     * yields "42". Returns true only when both the channel id and the API URL pass Utils.exists.
     */
    public boolean hasChannelSetup(){
        channelId = null;
        if(MyApp.InitializeConfigs().EngageConfigs != null &&
                MyApp.InitializeConfigs().EngageConfigs.ChannelID > 0){
            channelId = "" + MyApp.InitializeConfigs().EngageConfigs.ChannelID;
        }

        String apiUrl = null;
        if(channelId != null){
            // The API URL is read only after a channel id was found.
            apiUrl = MyApp.InitializeConfigs().EngageConfigs.APIURL;
        }

        return Utils.exists(channelId) && Utils.exists(apiUrl);
    }

    protected void initializeViews(){
        // The base layout's views are never looked up here, so favoriteIcon stays null unless a
        // subclass assigns it.
        inflateLayout(R.layout.social_bar);
    }

    /**
     * checked=true adds the post to the local favorites and false removes it. The matching add or
     * remove request is sent only when that local call returns true.
     */
    protected void setFavorite(boolean checked){
        try {
            // Despite its name, this holds the result of either the add or the remove, depending
            // on checked.
            boolean addedToFavorites = checked?
                    UserFavorites.getInstance().addToFavorites(post):
                    UserFavorites.getInstance().removeFavorite(post);
            favoriteIcon.setChecked(checked);
            if(addedToFavorites){
                // Unchecking sends the remove URL. Checking sends the add URL with the title, and
                // with the shortlink and thumbnail stripped of their http or https scheme.
                EngageAPI.PostData(!checked?EngageAPI.getRemoveFavoriteURL(post.guid, channelId):
                                EngageAPI.getAddFavoriteURL(post.guid, channelId,
                                        post.Title,
                                        post.Shortlink.replace("http://", "").replace("https://", ""),
                                        post.getThumbnail().replace("http://", "").replace("https://", "")),
                        RequestBody.create(null, new byte[0]), mUser.getHead(), favoritePostListener);
                // The count moves against the current IsFavorite flag, not against checked. With
                // FavoriteCount 5 and IsFavorite false, the count becomes 6 and the flag turns
                // true.
                engagement.FavoriteCount = engagement.FavoriteCount + (engagement.IsFavorite?-1:1);
                setFavoriteCount(Utils.withSuffixInt(engagement.FavoriteCount));
                // IsFavorite flips only when the local store changed and a request was sent.
                engagement.IsFavorite = !engagement.IsFavorite;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            // Any exception in the steps above shows the server error sheet, and the icon is
            // re-enabled so the user can tap again.
            Utils.ShowSheetDialog(activity, R.string.server_error,
                    R.string.fa_server, false, null,0,0);
            favoriteIcon.setEnabled(true);
        }
    }

    /**
     * Queries the current user only while none is cached. Once set, mUser is reused here, though
     * initialize overwrites it.
     */
    protected User initializeUser(){
        if(mUser == null){
            mUser = User.getCurrentUser();
        }
        return mUser;
    }

    protected void setupOnClickListeners(){
        favoriteIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(onClickValidator()){
                    // The post is added when it is not in the local store; otherwise it is
                    // removed.
                    boolean addToFavorites = UserFavorites.getInstance() != null &&
                            !UserFavorites.getInstance()
                                    .isFavorite(post);
                    setFavorite(addToFavorites);
                } else {
                    // When there is no user, the login sheet is already showing and the icon is
                    // reset to unchecked.
                    favoriteIcon.setChecked(false);
                }
            }
        });
    }

    /**
     * Returns true when a user exists. Otherwise it shows a login sheet on activity, which must
     * have been set by initialize.
     */
    protected boolean onClickValidator(){
        boolean validationStatus = initializeUser() != null;
        if(!validationStatus){
            dialog = Utils.ShowSheetDialog(activity,
                    R.string.user_not_logged_in, R.string.fa_user_circle, true,
                    new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The sheet is kept in dialog so this button can dismiss it after
                            // starting LoginActivity.
                            Intent intent = new Intent(BaseSocialWidget.this.activity, LoginActivity.class);
                            activity.startActivity(intent);
                            dialog.dismiss();
                        }
                    },
                    R.string.login,R.string.fa_sign_in);
        }
        return validationStatus;
    }

    /**
     * Must run before any click, because the click paths use post, activity and mUser. The current
     * user is re-read on every call.
     */
    public void initialize(Post post, AppCompatActivity activity){
        this.post = post;
        this.activity = activity;
        mUser = User.getCurrentUser();
        // A logged-out user always sees an unchecked icon, whatever the local store holds.
        boolean isFavorite = mUser != null &&
                UserFavorites.getInstance() != null &&
                UserFavorites.getInstance()
                .isFavorite(post);
        favoriteIcon.setChecked(isFavorite);
    }
}
