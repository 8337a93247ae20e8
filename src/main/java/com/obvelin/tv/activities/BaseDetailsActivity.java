/*
 * Shows one post's details: onCreate takes the post (or, for a notification, only its id and
 * title) from the intent, binds the views, fills them from any passed post and then requests the
 * post's widgets from the web. onDataReady splits the response: the first post of the widget whose
 * style contains "details" replaces the current post and refills the views, and the remaining
 * widgets become related blocks, playlist, social bar and participation entry. The fields post,
 * widgets, mainMedia and playlistIndex are shared by these steps, so views must be bound before
 * any value is written into them. The app bar's scroll offset drives the toolbar title, the social
 * bar animation and which options menu is inflated.
 */
package com.obvelin.tv.activities;

import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;
import com.google.gson.reflect.TypeToken;
import com.obvelin.engage.activities.LoginActivity;
import com.obvelin.engage.fragments.AddParticipationFragment;
import com.obvelin.engage.models.User;
import com.obvelin.engage.widgets.SocialBar;
import com.obvelin.tv.MyApp;
import com.obvelin.tv.R;
import com.obvelin.tv.adapters.MetaAdapter;
import com.obvelin.tv.adapters.TermsAdapter;
import com.obvelin.tv.enums.ActionType;
import com.obvelin.tv.enums.LoadMode;
import com.obvelin.tv.fragments.SubPostsFragment;
import com.obvelin.tv.helpers.AdsHelper;
import com.obvelin.tv.helpers.AnalyticsHelper;
import com.obvelin.tv.helpers.ApiHelper;
import com.obvelin.tv.helpers.MediaHelper;
import com.obvelin.tv.interfaces.RequestListener;
import com.obvelin.tv.models.post.Media;
import com.obvelin.tv.models.post.Meta;
import com.obvelin.tv.models.post.Post;
import com.obvelin.tv.models.post.Term;
import com.obvelin.tv.models.widget.Widget;
import com.obvelin.tv.utils.Utils;
import com.obvelin.tv.widgets.Styles;
import com.obvelin.tv.widgets.WidgetView;
import com.obvelin.tv.widgets.snap.GravitySnapHelper;
import com.squareup.picasso.Picasso;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Acts as its own RequestListener, so the result of the details request started in getData comes
 * back through the overridden callbacks below.
 */
public abstract class BaseDetailsActivity extends AppCompatActivity implements RequestListener<Widget> {
    /**
     * Widgets other than the details widget from the latest response; cleared and refilled on each
     * onDataReady, and playlistIndex points into this list.
     */
    public List<Widget> widgets = new ArrayList<>();
    /**
     * Set from the intent unless opened from a notification, then replaced by the details widget's
     * first post when data arrives.
     */
    public Post post;
    public Menu menu;
    protected boolean isNotification;
    protected Media mainMedia;
    /**
     * -1 means no playlist widget has been found; loadRelatives sets it once, to the first
     * PLAYLIST widget, and only when a play button exists.
     */
    protected int playlistIndex = -1;
    /**
     * Inflated by onPrepareOptionsMenu and switched between the play and share menus by
     * enableMenuShareButton.
     */
    protected int menuLayout = R.menu.menu_play;
    protected View headingLayout, progressBar, headerImage, playNow, buttonsLayout;
    protected Dialog noticeDialog;
    protected RecyclerView termsRecyclerView, metaRecyclerView;
    protected LinearLayoutManager termsLayoutManager, metaLayoutManager;
    protected String title = "", postId;
    protected ImageView image;
    protected TextView mainTermTextView, toolbarTitle, postTitle, postDate, postViews, description;
    protected Toolbar toolbar;
    protected AppBarLayout appBarLayout;
    protected View participateButton;
    protected LinearLayout templateWrapper;
    /**
     * Keeps the analytics call to one per activity even if onDataReady runs more than once.
     */
    protected boolean postTracked = false;
    protected boolean hasParticipation = false;
    protected MetaAdapter metaAdapter;
    protected NestedScrollView nestedScrollView;
    protected Date participationEndDate;
    /**
     * Once true, showSocialBar returns at once, so the bar is initialized at most one time.
     */
    protected boolean isSocialBarLoaded = false;
    protected SocialBar socialBar;
    /**
     * Tracks the last animated state so animateSocialBar starts an animation only on a change.
     */
    protected boolean socialBarVisible = false;
    protected AddParticipationFragment fragment;
    /**
     * Reset to false for each response and set to true when a details widget is found.
     */
    boolean hasDetails = true;
    View termsLayout;
    /**
     * Counts getData attempts; the retry dialog resets it to 0.
     */
    protected int requestCount = 0;
    /**
     * Holds the result of AdsHelper.handleAd, so ads are handled again on a later initializeValues
     * only while no attempt has succeeded.
     */
    private boolean adsLoaded = false;

    @Override
    public void onResume() {
        super.onResume();
        // onDataReady ignores results unless this activity is MyApp.ACTIVITY, so it is set again
        // each time the screen returns to the foreground.
        MyApp.ACTIVITY = this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyApp.ACTIVITY = this;
        // The enter transition is postponed and started again at once, so it does not wait for the
        // image to load.
        supportPostponeEnterTransition();
        supportStartPostponedEnterTransition();
        setContentView(R.layout.activity_post_details);
        // A notification intent carries only "postid" and "post_title"; any other intent must
        // carry a serialized "post", because its fields are read directly below.
        isNotification = getIntent().getBooleanExtra("isnotification", false);
        post = isNotification ? null : (Post) getIntent().getSerializableExtra("post");
        postId = isNotification ? getIntent().getStringExtra("postid") : post.PublicId;
        title = isNotification ? getIntent().getStringExtra("post_title") : post.Title;
        MyApp.InitializeConfigs();
        forceRTLIfSupported();
        // Views are bound before values are written into them; a notification has no post yet, so
        // its views stay empty until onDataReady, while the details request is always sent.
        initializeViews();
        setupStatusBar();
        if (post != null)
            initializeValues();
        getData("");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    protected void setupStatusBar() {
        // setStatusBarColor exists only from API 21, so older devices keep the default status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.colorPrimary));
        }
    }

    protected void setToolbarTitle() {
        if (post != null && toolbarTitle != null) {
            // Pages show their post type's name instead of the post title.
            toolbarTitle.setText(post.isPage() ? post.getPostTypeName() : post.Title);
        }
    }

    public void forceRTLIfSupported() {
        if (getResources().getBoolean(R.bool.is_rtl)) {
            getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        }
    }

    protected void clearToolbarTitle() {
        // Unlike setToolbarTitle, this assumes the toolbar title view was found.
        toolbarTitle.setText("");
    }

    protected void showSocialBar(boolean show) {
        if (socialBar == null) return;
        if (isSocialBarLoaded) return;
        // The bar is initialized only when an engage widget exists and the bar has a channel set
        // up; otherwise it only receives the current post and stays hidden.
        if (show && socialBar.hasChannelSetup()) {
            socialBar.setVisibility(View.VISIBLE);
            socialBar.initialize(post, this);
            isSocialBarLoaded = true;
        } else
            socialBar.post = post;
    }

    protected void enableMenuShareButton(boolean show) {
        // The layout shown before this call is kept so the rebuild below happens only on a real
        // change; when collapsed with playable media it is menu_play, otherwise menu_share.
        int shownLayout = menuLayout;
        if (menu != null) {
            if (show)
                menuLayout = hasPlayButton() ? R.menu.menu_play : R.menu.menu_share;
            else
                menuLayout = R.menu.menu_share;
        }
        // A rebuilt menu lays the app bar out again, which reports its offset again, so the menu
        // is rebuilt only when it has not been created or its layout changed.
        if (menu == null || menuLayout != shownLayout)
            supportInvalidateOptionsMenu();
    }


    /**
     * Any exception while restoring saved state is swallowed, so the activity goes on with the
     * state built in onCreate.
     */
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        try {
            super.onRestoreInstanceState(savedInstanceState);
        } catch (Exception e) {
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu is kept so enableMenuShareButton can tell it exists; its items are added in
        // onPrepareOptionsMenu.
        this.menu = menu;
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Prepare runs on every invalidate, so the old items are cleared first or each rebuild
        // would add a second copy.
        menu.clear();
        getMenuInflater().inflate(menuLayout, menu);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button

            case android.R.id.home:
                // When opened from a notification, Up starts MainActivity instead of going back.
                if (getIntent().getBooleanExtra("isnotification", false))
                    startActivity(new Intent(this, MainActivity.class));
                else
                    onBackPressed();
                return true;
            case R.id.menu_share:
                if (post != null)
                    MyApp.shareContent(this, post.Title, post.getSharableLink());
                return true;
            case R.id.menu_play:
                // The view argument is not read by onClickPlayNow, so null is passed.
                onClickPlayNow(null);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void getData(String data) {
        // After a few attempts, ask the user before retrying
        if (requestCount++ > 2) {
            // Attempts with requestCount 0, 1 and 2 load; the fourth call shows the retry sheet,
            // whose button resets the count so the next call loads again.
            Utils.ShowSheetDialog(this, R.string.failed_to_connect, R.string.fa_plug, true, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    requestCount = 0;
                    getData(data);
                }
            }, R.string.retry, R.string.fa_refresh);
        } else
            ApiHelper.LoadData(ApiHelper.getPostDetails(postId), "post" + postId, 1, this, LoadMode.ONLY_WEB, new TypeToken<List<Widget>>() {
            }.getType());
    }

    @Override
    public void onDataReady(List<Widget> newWidgets, boolean isCached) {
        // Empty results, or results arriving while another activity is current, are dropped
        // without touching the screen.
        if (!Utils.exists(newWidgets) || MyApp.ACTIVITY != this)
            return;
        try {
            if (Utils.exists(widgets))
                widgets.clear();
            hasDetails = false;
            // A widget with no posts, terms or content is dropped. For example [details, playlist,
            // empty] replaces the post with the details widget's first post and leaves widgets as
            // [playlist].
            for (Widget widget : newWidgets) {
                if (Utils.exists(widget.Posts) || Utils.exists(widget.Terms) || Utils.exists(widget.Content)) {
                    if (Utils.exists(widget.Style) && widget.Style.toLowerCase().contains("details")) {
                        post = widget.Posts.get(0);
                        hasDetails = true;
                    } else
                        widgets.add(widget);
                }
            }
        } catch (Exception e) {
            // On a failure the list may be partly filled and nothing is rendered for this
            // response.
            e.printStackTrace();
            return;
        }
        if (post != null) {
            // Views are filled again from the full post, and sub-posts are loaded only here, after
            // the response.
            initializeValues();
            loadSubPosts();

            if (!postTracked) {
                AnalyticsHelper.TrackPostDetails(post.PostType.SeoSettings, post.Title, post.PublicId);
                postTracked = true;
            }
        }
        // With no related widgets left, the social bar and participation entry are not set up.
        if (Utils.exists(widgets))
            loadRelatives();
    }

    @Override
    public void onNoNewData() {
    }

    @Override
    public void setProgressVisibility(int visibility) {
        progressBar.setVisibility(visibility);
    }

    @Override
    public void onResultEmpty() {
        Utils.ShowSheetDialog(this, R.string.no_post_found, R.string.fa_circle_thin, false, null, R.string.fa_ban, R.string.fa_ban);
        // The "no post" sheet stays for one second before the screen closes.
        new Handler().postDelayed(this::finish, 1000);
    }

    public void initializeViews() {
        termsLayout = findViewById(R.id.terms_layout);
        toolbar = findViewById(R.id.toolbar);
        description = findViewById(R.id.description);
        mainTermTextView = findViewById(R.id.main_term);
        toolbarTitle = findViewById(R.id.toolbar_title);
        postTitle = findViewById(R.id.title);
        postDate = findViewById(R.id.post_date);
        postViews = findViewById(R.id.view_count);
        templateWrapper = findViewById(R.id.template_wrapper);
        headingLayout = findViewById(R.id.heading_layout);
        socialBar = findViewById(R.id.social_bar);
        playNow = findViewById(R.id.play_now);
        headerImage = findViewById(R.id.header_image);
        buttonsLayout = findViewById(R.id.buttons_layout);
        nestedScrollView = findViewById(R.id.details_nested_scroll);
        // Lets the scroll view pass its scrolling to a nested-scrolling parent.
        nestedScrollView.setNestedScrollingEnabled(true);
        progressBar = findViewById(R.id.progress_bar);
        image = findViewById(R.id.image);
        termsRecyclerView = findViewById(R.id.terms_recycler);
        metaRecyclerView = findViewById(R.id.meta_recycler);
        participateButton = findViewById(R.id.participate_button);
        // The transition name "img" plus the public id is set only when a post came with the
        // intent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && post != null)
            image.setTransitionName("img" + post.PublicId);
        View share = findViewById(R.id.share);
        if (share != null) {
            // The post is read when the button is clicked, so a post replaced by onDataReady is
            // the one shared. Before the post has loaded there is nothing to share.
            share.setOnClickListener(view -> {
                if (post != null)
                    MyApp.shareContent(MyApp.ACTIVITY, post.Title, post.getSharableLink());
            });
        }
        // The app bar listener is attached before the toolbar becomes the action bar, whose Up
        // button is then enabled.
        initializeAppBar();
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Utils.setSystemBarColor(this, R.color.details_toolbar);
    }

    protected void initializeAppBar() {
        appBarLayout = findViewById(R.id.app_bar);
        if (appBarLayout != null)
            appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
                boolean isShow = false;
                int scrollRange = -1;

                @Override
                public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                    // The total scroll range is read once, on the first offset callback, and kept
                    // for later ones.
                    if (scrollRange == -1) {
                        scrollRange = appBarLayout.getTotalScrollRange();
                    }
                    // With a range of 300, offset -300 gives 0, the fully collapsed state: title
                    // set and social bar animated. A later offset such as -250 clears them once;
                    // isShow stops repeated clears while expanded.
                    if (scrollRange + verticalOffset == 0) {
                        setToolbarTitle();
                        isShow = true;
                        animateSocialBar(true);
                    } else if (isShow) {
                        clearToolbarTitle();
                        isShow = false;
                        animateSocialBar(false);
                    }
                    // Called on every offset change; enableMenuShareButton rebuilds the menu only
                    // when the layout changes.
                    enableMenuShareButton(isShow);
                }
            });
    }

    protected void animateSocialBar(boolean show) {
        if (socialBar == null) return;
        // Returns when the bar is already in the requested state.
        if ((socialBarVisible && show) || (!socialBarVisible && !show)) return;
        socialBarVisible = show;
        // With show true the bar moves down by twice its height, e.g. 56 px tall gives 112 px;
        // with show false it returns to its laid-out place.
        int height = show ? socialBar.getHeight() * 2 : 0;
        socialBar.animate().translationY(height).setStartDelay(100).setDuration(300).start();
    }

    protected boolean hasPlayButton() {
        // Playable when the main media is not an image or a playlist widget has been found.
        return (mainMedia != null && !mainMedia.isImage()) || playlistIndex >= 0;
    }

    protected void initializeValues() {
        if (post != null) {
            if (postTitle != null)
                postTitle.setText(post.Title);
            if (postDate != null)
                postDate.setText(post.getDisplayDate());
            if (postViews != null)
                postViews.setText(post.Views + " ");
            if (description != null && Utils.exists(post.Summary))
                description.setText(post.Summary);
            mainMedia = post.getMainMedia();
            // Three cases: playable shows the play button; a cover crop alone hides it but keeps
            // the header; neither hides the header image and buttons, which must then have been
            // found.
            if (hasPlayButton()) {
                if (playNow != null)
                    playNow.setVisibility(View.VISIBLE);
            } else if (Utils.exists(post.getCoverImageCrop())) {
                if (playNow != null)
                    playNow.setVisibility(View.GONE);
            } else {
                headerImage.setVisibility(View.GONE);
                buttonsLayout.setVisibility(View.GONE);
            }
            // initializeValues can run twice, from onCreate and onDataReady; terms and ads guard
            // against repeating, while meta is rebuilt each time.
            loadPost();
            loadMeta();
            loadAds();
            loadTerms();
        }
    }

    public void onClickPlayNow(View view) {
        // The playlist starts only when there is no main media, from item 0 of that widget's
        // posts.
        if (playlistIndex >= 0 && mainMedia == null)
            MediaHelper.startPlaylist(widgets.get(playlistIndex).Posts, 0);
        else
            MediaHelper.startMedia(mainMedia);
    }

    protected void loadPost() {
        // With no cover image an empty URL is passed, which loadImage skips.
        loadImage(post.getCoverImage() != null ? MediaHelper.generateImageURL(post.getCoverImage()) : "");
        loadPostSummary();
    }

    protected void loadRelatives() {
        // Old views are removed so a later response does not stack a second set of blocks.
        templateWrapper.removeAllViews();
        boolean hasEngage = false;
        if (Utils.exists(widgets)) {
            for (int i = 0; i < widgets.size(); i++) {
                Widget widget = widgets.get(i);
                if (Utils.exists(widget.getTitle()))
                    widget.MoreLinkPageTitle = widget.getTitle() + (post != null ? " | " + post.Title : "");
                // Only the first playlist widget counts, and only if the play button exists.
                if (widget.ViewOptions != null && widget.ViewOptions.getActionType() == ActionType.PLAYLIST && playlistIndex == -1) {
                    if (playNow != null) {
                        playlistIndex = i;
                        playNow.setVisibility(View.VISIBLE);
                    }
                }
                // Engage and participation widgets set flags instead of views; others become a
                // WidgetView only when they have posts or terms, so content-only widgets are not
                // shown here.
                if (Styles.isEqual(widget.Style, "engage")) {
                    hasEngage = true;
                } else if (Styles.isEqual(widget.Style, "participation")) {
                    hasParticipation = true;
                } else if (Utils.exists(widget.Posts) || Utils.exists(widget.Terms)) {
                    WidgetView widgetView = new WidgetView(this);
                    // The second argument is true when the widget has no title.
                    widgetView.downloadAndLoad(widget, !Utils.exists(widget.getTitle()));
                    widgetView.setBackgroundColor(getResources().getColor(android.R.color.transparent));
                    if (widgetView.getParent() == null)
                        templateWrapper.addView(widgetView);
                }
            }
            // The separator is shown once at least one widget view was added.
            if (templateWrapper.getChildCount() > 0)
                findViewById(R.id.template_separator).setVisibility(View.VISIBLE);
        }
        showSocialBar(hasEngage);
        initializeParticipation();
    }

    protected void initializeParticipation() {
        // hasParticipation is never set back to false here, so once found the button stays set up.
        if (hasParticipation && participateButton != null) {
            participateButton.setVisibility(View.VISIBLE);
            fragment = new AddParticipationFragment();
            Bundle bundle = new Bundle();
            // Defaults are one image and no video; keys are matched ignoring case, and a value
            // that fails to parse, e.g. imagecount "abc", keeps the default.
            int imageCount = 1;
            int videoCount = 0;
            if (post.Metas != null) for (Meta meta : post.Metas) {

                try {
                    if (meta.Key.equalsIgnoreCase("imagecount")) {
                        imageCount = Integer.parseInt(meta.Value);
                    } else if (meta.Key.equalsIgnoreCase("videocount")) {
                        videoCount = Integer.parseInt(meta.Value);
                    } else if (meta.Key.equalsIgnoreCase("enddate")) {
                        try {
                            // An end date in "yyyy-MM-dd HH:mm" that has passed hides the button;
                            // a date that fails to parse leaves it visible.
                            participationEndDate = new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(meta.Value);
                            if (new Date().after(participationEndDate))
                                participateButton.setVisibility(View.GONE);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } catch (NumberFormatException ex) {
                    ex.printStackTrace();
                }

            }
            bundle.putInt("image_count", imageCount);
            bundle.putInt("video_count", videoCount);
            // The fragment gets the post's guid as "postid" and its public id as "publicid".
            bundle.putString("postid", post.guid);
            bundle.putString("publicid", post.PublicId);
            fragment.setArguments(bundle);

            participateButton.setOnClickListener(view -> {
                // Logged-out users get a login sheet; its button opens LoginActivity and dismisses
                // the sheet through the noticeDialog field.
                if (User.getCurrentUser() == null)
                    noticeDialog = Utils.ShowSheetDialog(MyApp.ACTIVITY, R.string.user_not_logged_in, R.string.fa_user_circle, true, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(MyApp.ACTIVITY, LoginActivity.class);
                            MyApp.ACTIVITY.startActivity(intent);
                            noticeDialog.dismiss();
                        }
                    }, R.string.login, R.string.fa_sign_in);
                else
                    fragment.show(getSupportFragmentManager().beginTransaction(), "");
            });
        }
    }

    protected void loadMeta() {
        // The meta card is hidden when the post has no metas or the adapter built from getMetas()
        // has no items.
        if (!Utils.exists(post.Metas)) {
            findViewById(R.id.meta_card).setVisibility(View.GONE);
        } else {
            metaRecyclerView.setVisibility(View.VISIBLE);
            metaAdapter = new MetaAdapter(post.getMetas());
            if (metaAdapter.getItemCount() == 0)
                findViewById(R.id.meta_card).setVisibility(View.GONE);
            else {
                metaLayoutManager = new LinearLayoutManager(this);
                metaRecyclerView.setLayoutManager(metaLayoutManager);
                metaRecyclerView.setAdapter(metaAdapter);
                findViewById(R.id.meta_card).setVisibility(View.VISIBLE);
            }
            metaRecyclerView.setNestedScrollingEnabled(false);
        }
    }

    public void loadSubPosts() {
        // Content or gallery becomes an untitled sub-post inserted at index 0, so it shows before
        // the other sub-posts.
        if (Utils.exists(post.Content) || Utils.exists(post.getGallery())) {
            Post firstPost = new Post();
            firstPost.Title = "";
            firstPost.Content = post.Content;
            firstPost.Medias = post.getGallery();
            if (!Utils.exists(post.SubPosts))
                post.SubPosts = new ArrayList<>();
            post.SubPosts.add(0, firstPost);
        }
        if (Utils.exists(post.SubPosts)) {
            SubPostsFragment fragment = new SubPostsFragment();
            Bundle bundle = new Bundle();
            bundle.putSerializable("subposts", (Serializable) post.SubPosts);
            fragment.setArguments(bundle);
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            // replace keeps one sub-posts fragment in the frame.
            ft.replace(R.id.subposts_frame, fragment, fragment.toString());
            ft.commit();
        }
    }

    public void closeForm(View view) {
        finish();
    }

    protected void loadTerms() {
        if (mainTermTextView != null) {
            Term term = post.getMainTerm();
            if (term != null) {
                mainTermTextView.setText(term.name);
                mainTermTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The click intent is built from the term and the post's type code.
                        Intent intent = term.getTermClickIntent(post.getPostTypeCode());
                        startActivity(intent);
                    }
                });
                if (termsLayout != null)
                    termsLayout.setVisibility(View.VISIBLE);
            }
        }
        // The tag list is built only while termsLayoutManager is null, so a second
        // initializeValues leaves it as it is.
        if (Utils.exists(post.getTags()) && termsRecyclerView != null && termsLayoutManager == null) {
            termsLayoutManager
                    = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
            termsRecyclerView.setLayoutManager(termsLayoutManager);
            TermsAdapter adapter = new TermsAdapter(post.getTags(), post.PostType.Code);
            termsRecyclerView.setAdapter(adapter);
            new GravitySnapHelper(Gravity.START).attachToRecyclerView(termsRecyclerView);
            adapter.notifyDataSetChanged();
            if (termsLayout != null)
                termsLayout.setVisibility(View.VISIBLE);
        }
    }

    protected void loadAds() {
        // A false result from handleAd leaves adsLoaded false, allowing another attempt on the
        // next initializeValues.
        if (post != null && Utils.exists(post.ads) && !adsLoaded)
            adsLoaded = AdsHelper.handleAd(this, post.ads, null);
    }

    protected void loadPostSummary() {
        if (description != null) {
            if (Utils.exists(post.Summary)) {
                description.setText(post.Summary);
            } else {
                // A post with no summary hides the description view.
                description.setVisibility(View.GONE);
            }
        }
    }

    protected void loadImage(String imageURL) {
        if (Utils.exists(imageURL) && image != null) {
            Picasso.get().load(imageURL).placeholder(R.drawable.no_image).error(R.drawable.no_image).into(image);
            // At click time, an image main media's thumbnail is opened instead of the cover URL.
            image.setOnClickListener(view -> {
                String thumbnail = imageURL;
                if (mainMedia != null && mainMedia.isImage())
                    thumbnail = mainMedia.thumbnail;
                MediaHelper.startImageViewer(thumbnail, post.Title, post.getSharableLink());
            });
        }
    }
}
