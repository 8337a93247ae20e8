/*
 * Builds one content section for a widget: downloadAndLoad inflates a layout chosen from the
 * widget's style, adds it to this LinearLayout, then sets up the header, adapter, RecyclerView,
 * load-more button and ad slot in that order. Posts come from the widget itself or are fetched
 * through requestListener, which appends each returned page to the posts list and moves the
 * load-more link forward. The order of the steps matters: the adapter is filled before the layout
 * manager is chosen, because load more is enabled only for grids and vertical lists that already
 * hold at least two posts.
 */
package com.obvelin.tv.widgets;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SnapHelper;

import com.azoft.carousellayoutmanager.CarouselLayoutManager;
import com.azoft.carousellayoutmanager.CarouselZoomPostLayoutListener;
import com.azoft.carousellayoutmanager.CenterScrollListener;
import com.google.gson.reflect.TypeToken;
import com.kingfisher.easyviewindicator.RecyclerViewIndicator;
import com.obvelin.tv.MyApp;
import com.obvelin.tv.R;
import com.obvelin.tv.adapters.PostsAdapter;
import com.obvelin.tv.enums.LayoutType;
import com.obvelin.tv.enums.LoadMode;
import com.obvelin.tv.helpers.AdsHelper;
import com.obvelin.tv.helpers.ApiHelper;
import com.obvelin.tv.interfaces.RequestListener;
import com.obvelin.tv.models.post.Post;
import com.obvelin.tv.models.settings.OctipulseAd;
import com.obvelin.tv.models.widget.Widget;
import com.obvelin.tv.widgets.snap.GravitySnapHelper;

import java.util.ArrayList;
import java.util.List;

import static com.obvelin.tv.utils.Utils.exists;

/**
 * This class is used to create and load the widgets
 * Most methods are self explanatory
 *
 */
public class WidgetView extends LinearLayout{

    /**
     * New pages are appended to this list, which was handed to PostsAdapter, and then the adapter
     * is notified; the list is never cleared, so it only grows.
     */
    List<Post> posts = new ArrayList<>();
    Widget widget;
    PostsAdapter adapter;
    RecyclerView.LayoutManager layoutManager;
    Context context;
    /**
     * Set to true only by manageRecyclerView, and only for grid and vertical-list designs. It
     * gates the button setup in manageLoadMore and loadMore itself, and onDataReady will not show
     * the button again without it.
     */
    boolean loadMoreVisible = false;

    ViewGroup mainLayout;
    RecyclerView recyclerView;

    Design design;

    View progressBar;
    View loadMoreButton;
    TextViewWithFont title;
    View titleMore;
    View header;
    boolean isLoading = false;

    boolean adsLoaded = false;



    public WidgetView(Context context) {
        super(context);
        this.context = context;
    }

    public WidgetView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public WidgetView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    /**
     * isFirst hides the header for the top widget. Each call inflates and adds another content
     * layout and keeps the existing posts, so a second call on the same view stacks onto the
     * first.
     */
    public void downloadAndLoad(Widget widget, boolean isFirst) {
        this.widget = widget;

        // The cache key comes from the initial load-more link and stays fixed while paging; pages
        // are told apart by lastPageRequested instead.
        this.cacheKey = ApiHelper.generateKey(this.widget.LoadMoreLink);
        // A missing style becomes an empty string, so Design always receives a non-null,
        // lowercased value.
        design = new Design(exists(this.widget.Style) ? this.widget.Style.toLowerCase() : "");
        initializeView();
        manageHeader(isFirst);
        manageAdapter();
        manageRecyclerView();
        manageLoadMore();
        manageAds();
    }

    private void initializeView() {
        // The carousel and big slider share a slider layout with a page indicator; other designs
        // use the dark layout when the widget reports it is dark.
        boolean isSlider = design.layoutType == LayoutType.HorizontalCarousel || design.layoutType == LayoutType.SliderBig;
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        boolean supportsDarkWidget = widget.isDark();
        mainLayout = (ViewGroup) inflater.inflate( isSlider ? R.layout.widget_content_slider :  supportsDarkWidget ? R.layout.widget_content_dark : R.layout.widget_content, null);
        // Color.parseColor throws IllegalArgumentException on a string it cannot read, so
        // itembackground must be a valid color string such as "#RRGGBB".
        if(widget.ViewOptions != null && exists(widget.ViewOptions.itembackground))
            mainLayout.setBackgroundColor(Color.parseColor(widget.ViewOptions.itembackground));
        recyclerView = mainLayout.findViewById(R.id.recycler);


        if(isSlider){
            LinearLayout.LayoutParams mainParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            mainLayout.setLayoutParams(mainParams);
            View pageIndicator = mainLayout.findViewById(R.id.page_indicator);
            if(pageIndicator != null){
                pageIndicator.setVisibility(VISIBLE);
                // Two indicator kinds are handled; a RecyclerViewIndicator also needs its item
                // count refreshed right after it is attached.
                if(pageIndicator instanceof IndefinitePagerIndicator)
                    ((IndefinitePagerIndicator)pageIndicator).attachToRecyclerView(recyclerView);
                else if(pageIndicator instanceof RecyclerViewIndicator){
                    ((RecyclerViewIndicator)pageIndicator).setRecyclerView(recyclerView);
                    ((RecyclerViewIndicator) pageIndicator).forceUpdateItemCount();
                }

            }
        }

        // Each call inflates and adds a new content layout to this view. Inflated without a
        // parent, a list takes the full width here, as sliders do above.
        if (!isSlider)
            mainLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(mainLayout);

        progressBar = mainLayout.findViewById(R.id.progress_bar);
        loadMoreButton = mainLayout.findViewById(R.id.load_more_button);
        title = mainLayout.findViewById(R.id.title);
        titleMore = mainLayout.findViewById(R.id.title_more);
        header = mainLayout.findViewById(R.id.header);

    }

    private void manageHeader(boolean isFirst) {
        // The first widget shows no header at all; on other widgets the title and its underline
        // appear only when a title exists.
        if (isFirst) {
            if(header != null)
                header.setVisibility(GONE);
        } else {
            if(header != null)
                header.setVisibility(VISIBLE);
            if (exists(widget.getTitle())) {
                if(mainLayout.findViewById(R.id.title_underline) != null)
                    mainLayout.findViewById(R.id.title_underline).setVisibility(VISIBLE);
                if (title != null) {
                    title.setVisibility(VISIBLE);
                    title.setText(widget.getTitle());
                    if(widget.ViewOptions != null && exists(widget.ViewOptions.itembackground) && MyApp.ACTIVITY.getResources().getBoolean(R.bool.widget_title_bg_follows_bg_color))
                        title.setBackgroundColor(Color.parseColor(widget.ViewOptions.itembackground));
                }
            }


            if (titleMore != null) {
                if (exists(widget.MoreLink)) {

                    titleMore.setVisibility(VISIBLE);
                    // The title and the "more" view share one listener, so both open the MoreLink
                    // page; a missing page title or style is passed as an empty string.
                    View.OnClickListener viewAllClickListener = v -> MyApp.loadPage(exists(widget.MoreLinkPageTitle) ? widget.MoreLinkPageTitle : "", widget.MoreLink, exists(widget.Style) ? widget.Style.toLowerCase() : "");
                    titleMore.setOnClickListener(viewAllClickListener);
                    if(title != null)
                        title.setOnClickListener(viewAllClickListener);
                } else {
                    titleMore.setVisibility(GONE);
                }
            }
        }
    }

    /**
     * INVISIBLE keeps the button's space while the next page loads; onDataReady then shows it
     * again or removes it.
     */
    public void loadMore() {
        if (loadMoreVisible) {
            requestListener.getData(widget.LoadMoreLink);
            loadMoreButton.setVisibility(INVISIBLE);
        }
    }

    final RequestListener requestListener = new RequestListener<Widget>() {
        @Override
        public void setProgressVisibility(int visibility) {
            progressBar.setVisibility(visibility);
        }

        @Override
        public void onResultEmpty() {
            if (loadMoreButton != null)
                loadMoreButton.setVisibility(GONE);
        }

        @Override
        public void onNoNewData() {

        }

        // lastPageRequested is bumped before the request, so this view's first fetch asks for page
        // 1 and the next for page 2. Requests always go to the web (ONLY_WEB).
        @Override
        public void getData(String link) {
            lastPageRequested++;
            ApiHelper.LoadData(ApiHelper.getAPIUrl(link), cacheKey, lastPageRequested, this, LoadMode.ONLY_WEB, new TypeToken<List<Widget>>() {
            }.getType());
            isLoading = true;
        }


        @Override
        public void onDataReady(List<Widget> widgets, boolean isLast) {
            isLoading = isLast;
            // An empty response, or one whose first widget has no posts, is ignored; only the
            // first returned widget is used.
            if (!exists(widgets) || !exists(widgets.get(0).Posts)) return;
            posts.addAll(widgets.get(0).Posts);
            adapter.notifyDataSetChanged();
            if(loadMoreButton == null) return;
            // A new load-more link in the response replaces the widget's link, so the next tap
            // asks for the following page; a response without one removes the button.
            if (exists(widgets.get(0).LoadMoreLink) && loadMoreVisible) {
                widget.LoadMoreLink = widgets.get(0).LoadMoreLink;
                loadMoreButton.setVisibility(VISIBLE);
            } else {
                loadMoreButton.setVisibility(GONE);
            }
        }
    };

    /**
     * Chooses the layout manager from the design, and a snap gravity to match: START for
     * horizontal lists and the big slider, TOP for every other design.
     */
    private void manageRecyclerView() {
        int gravity = Gravity.TOP;

        if (design.isGrid()) {
            layoutManager = new GridLayoutManager(context, design.numColumns);
            recyclerView.setNestedScrollingEnabled(false);
            // True only with two or more posts: a grid whose widget held a single post gets no
            // button. The count is whatever posts holds at this moment.
            loadMoreVisible = !(!exists(posts) || posts.size() <= 1);
            gravity = Gravity.TOP;
        } else if (design.layoutType == LayoutType.VerticalList) {
            layoutManager = new LinearLayoutManager(context);
            recyclerView.setNestedScrollingEnabled(false);
            loadMoreVisible = !(!exists(posts) || posts.size() <= 1);
            gravity = Gravity.TOP;
        } else if (design.layoutType == LayoutType.HorizontalList || design.layoutType == LayoutType.SliderBig) {
            layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
            gravity = Gravity.START;
            recyclerView.setScrollbarFadingEnabled(true);
            recyclerView.setNestedScrollingEnabled(true);
        } else if (design.layoutType == LayoutType.HorizontalCarousel){
            // The carousel zooms the centered item, shows at most two items, and uses
            // CenterScrollListener to keep an item centered after scrolling.
            layoutManager = new CarouselLayoutManager(CarouselLayoutManager.HORIZONTAL);
            ((CarouselLayoutManager) layoutManager).setPostLayoutListener(new CarouselZoomPostLayoutListener());
            ((CarouselLayoutManager) layoutManager).setMaxVisibleItems(2);
            recyclerView.setHasFixedSize(true);
            recyclerView.addOnScrollListener(new CenterScrollListener());
        } else if (design.layoutType == LayoutType.VerticalCarousel){
            layoutManager = new CenterZoomLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        }
        recyclerView.setLayoutManager(layoutManager);

        // The snap helper is attached for every design, including both carousels, which keep the
        // default TOP gravity.
        SnapHelper snapHelper = new GravitySnapHelper(gravity);
        snapHelper.attachToRecyclerView(recyclerView);
    }

    private int lastPageRequested = 0;
    private String cacheKey = "";

    /**
     * Must run after manageRecyclerView has set loadMoreVisible; without a LoadMoreLink the button
     * is hidden at once.
     */
    private void manageLoadMore() {
        if (!loadMoreVisible) return;
        if (loadMoreButton != null) {
            if (exists(widget.LoadMoreLink)) {
                loadMoreButton.setVisibility(VISIBLE);
                loadMoreButton.setOnClickListener(view -> loadMore());
            } else {
                loadMoreButton.setVisibility(GONE);
            }
        }
    }

    /**
     * Posts come from the first source present: a single Post, then the Posts list, then a fetch
     * from MoreLink. A widget with none of these has its whole content layout hidden.
     */
    private void manageAdapter() {
        adapter = new PostsAdapter(posts, design.layout_used, context, design.layoutType == LayoutType.VerticalList || design.isGrid(), design.isTight, widget.ViewOptions);
        if(design.isSchedule)
            adapter.setIsSchedule(true);
        recyclerView.setAdapter(adapter);
        if(widget.Post != null){
            posts.add(widget.Post);
            adapter.notifyDataSetChanged();
        }else if(widget.Posts != null){
            posts.addAll(widget.Posts);
            adapter.notifyDataSetChanged();
        }else if(exists(widget.MoreLink)){
            requestListener.getData(widget.MoreLink);
        }else{
            mainLayout.setVisibility(GONE);
        }

    }

    private void manageAds() {
        OctipulseAd ad = widget.Ad;
        // handleAd runs only when the widget carries an ad and none was placed yet; its boolean
        // result is kept, so a later call tries again only after a failure.
        if(!adsLoaded && ad != null) {
            adsLoaded = AdsHelper.handleAd(MyApp.ACTIVITY, ad, mainLayout.findViewById(R.id.ad_container));
        }
    }
}
