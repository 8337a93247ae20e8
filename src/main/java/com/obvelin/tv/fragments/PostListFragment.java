/*
 * Shows a paginated grid of posts in a RecyclerView, starting from posts passed in the arguments
 * or from the first API page, and requests more as the user nears the end. The url field holds the
 * next link to request: it starts as the page link, onDataReady swaps in each response's
 * LoadMoreLink once past page 1, and swipe-to-refresh restores originalUrl and page 1. getData
 * sets isLoading, which stops the scroll listener from re-requesting, and on page 1 it shows a
 * retry sheet instead once requestCount has passed 2. The first request uses CACHE_AND_STORE_WEB
 * and later ones ONLY_WEB.
 */
package com.obvelin.tv.fragments;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.reflect.TypeToken;
import com.obvelin.tv.R;
import com.obvelin.tv.adapters.PostsAdapter;
import com.obvelin.tv.enums.AdsType;
import com.obvelin.tv.enums.LoadMode;
import com.obvelin.tv.helpers.AdsHelper;
import com.obvelin.tv.helpers.ApiHelper;
import com.obvelin.tv.helpers.CacheHelper;
import com.obvelin.tv.interfaces.RequestListener;
import com.obvelin.tv.models.post.Post;
import com.obvelin.tv.models.settings.OctipulseAd;
import com.obvelin.tv.models.widget.ViewOptions;
import com.obvelin.tv.models.widget.Widget;
import com.obvelin.tv.utils.Utils;
import com.obvelin.tv.widgets.Design;

import java.util.ArrayList;
import java.util.List;

public class PostListFragment extends BaseDialogFragment implements RequestListener<Widget> {

    List<Post> posts;
    PostsAdapter adapter = null;
    RecyclerView recyclerView;
    GridLayoutManager gridlayoutManager;
    Design design;
    String initialStyle = "";
    int oldSize = 300;
    OctipulseAd ad;
    String originalUrl;

    ViewOptions viewOptions;

    /**
     * Switched to ONLY_WEB after the first getData request, so only that request may be served
     * from cache.
     */
    LoadMode loadMode = LoadMode.CACHE_AND_STORE_WEB;

    private int totalItemCount;
    private int lastVisibleItem;
    /**
     * A next page is requested once the last visible position is within 4 of the item count. For
     * example, with 20 items and the last visible item at 16, 20 <= 16 + 4 triggers a request.
     */
    private int visibleThreshold = 4;
    /**
     * Number of the next page to request; it starts at 2 when posts arrive through the arguments.
     */
    private int page = 1;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mainLayout = (ViewGroup) inflater.inflate(R.layout.fragment_posts_listing, container, false);
        initializeSwipeRefresh();
        initializeFragment();

        // Kept because url is later overwritten with LoadMoreLink values.
        originalUrl = url; //store reference of the original URL

        cacheKey = url;
        initialStyle = bundle.getString("initial_style");
        loadInitial = bundle.getBoolean("load_initial_posts");
        isDialog = bundle.getBoolean("isDialog");
        ad = (OctipulseAd) bundle.getSerializable("widget_ads");

        // An interstitial ad passed in the arguments is started when the view is created.
        if (ad != null && ad.getType() == AdsType.INTERSTITIAL)
            interstitialAd = AdsHelper.startAdmobInterstitial(getActivity(), ad);

        screenName = bundle.getString("screenName");
        viewOptions = (ViewOptions) bundle.getSerializable("view_options");

        progressBar = mainLayout.findViewById(R.id.progress_bar);
        recyclerView = mainLayout.findViewById(R.id.recycler);

        // With passed-in posts, the recycler is built at once, and the first scroll-triggered
        // request fetches url as page 2. Otherwise the list starts empty. getData ignores its
        // argument and always requests the url field.
        if (loadInitial) {
            posts = (List<Post>) bundle.getSerializable("posts");
            oldSize = posts.size();
            page = 2;
            setupRecycler();
        } else {
            posts = new ArrayList<>();
            oldSize = 0;
            getData("");
        }

        View splitter = mainLayout.findViewById(R.id.splitter);
        if (bundle.getBoolean("hide_splitter"))
            splitter.setVisibility(View.GONE);

        return mainLayout;
    }

    @Override
    protected void initializeSwipeRefresh() {
        swipeRefreshLayout = mainLayout.findViewById(R.id.activity_main_swipe_refresh_layout);

        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setProgressViewOffset(false, 150, 200);
            swipeRefreshLayout.setColorSchemeResources(R.color.pull_to_refresh_1, R.color.pull_to_refresh_2, R.color.pull_to_refresh_3);

            // Resets the request counter, link and page, blanks the cached string under the
            // generated key, and empties the shared posts list. It then loads page 1 web-only
            // directly, so the retry-sheet check in getData does not apply and isLoading is not
            // set.
            swipeRefreshLayout.setOnRefreshListener(() -> {
                requestCount = 0;
                url = originalUrl; //set the original request URL
                page = 1;
                CacheHelper.setString(ApiHelper.generateKey(cacheKey), "");
                posts.clear();
                if (adapter != null)
                    adapter.notifyDataSetChanged();

                if (Utils.exists(url))
                    ApiHelper.LoadData(ApiHelper.getAPIUrl(url), cacheKey,
                            1, PostListFragment.this,
                            LoadMode.ONLY_WEB,
                            new TypeToken<List<Widget>>() {
                            }.getType()
                    );
            });
        }
    }

    public void setupRecycler() {
        // Design, built from initialStyle, picks the adapter layout and the grid. The adapter
        // shares the posts list, so changes to posts show after notifyDataSetChanged.
        design = new Design(initialStyle);

        adapter = new PostsAdapter(posts, design.layout_used, getActivity(), true, false, viewOptions);
        recyclerView.setAdapter(adapter);
        gridlayoutManager = Utils.generateGridLayout(getContext(), design);
        recyclerView.setLayoutManager(gridlayoutManager);
        recyclerView.setNestedScrollingEnabled(true);


        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                totalItemCount = gridlayoutManager.getItemCount();
                lastVisibleItem = gridlayoutManager.findLastVisibleItemPosition();

                // Fires on every scroll event, so isLoading is what keeps repeated events near the
                // end from sending duplicate requests.
                if (!isLoading && totalItemCount <= (lastVisibleItem + visibleThreshold)) {
                    getData(url);
                }
            }

        });
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Rebuilds the grid manager for the new configuration and stores it in the field the
        // scroll listener reads, keeping the item counts in step with the visible grid.
        design = new Design(initialStyle);
        gridlayoutManager = Utils.generateGridLayout(getContext(), design);
        recyclerView.setLayoutManager(gridlayoutManager);
    }

    @Override
    public void onDataReady(List<Widget> data, boolean fromCache) {
        // Only the first widget of a response is used. On page 1, the recycler is built once,
        // using the argument style or else the first widget's Style in lower case.
        if (Utils.exists(data) && data.get(0) != null) {
            if (page == 1) {
                if (adapter == null) {
                    initialStyle = Utils.exists(initialStyle) ? initialStyle : (Utils.exists(data.get(0).Style) ? data.get(0).Style.toLowerCase() : "");
                    setupRecycler();
                }

                // A cached page 1 is shown but leaves page at 1, so the network copy that follows
                // clears it. For example, cached posts are shown, then the network result clears
                // them, page becomes 2, url becomes its LoadMoreLink, and the fresh posts are
                // added.
                if (!fromCache) {
                    posts.clear();
                    page++;
                    isLoading = false;
                }
            }
            if (page > 1) // page 2+
                url = data.get(0).LoadMoreLink;

            posts.addAll(data.get(0).Posts);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (isDialog) {
            // In dialog mode the window gets full width and a fixed 1300-pixel height, and the
            // header shows the screen name and a close button.
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.height = 1300;
            getDialog().getWindow().setLayout(params.width, params.height);

            mainLayout.findViewById(R.id.header_layout).setVisibility(View.VISIBLE);
            TextView title = mainLayout.findViewById(R.id.title);
            title.setText(screenName);
            mainLayout.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    getDialog().dismiss();
                }
            });
        }
    }

    @Override
    public void getData(String requestUrl) {
        // Post-increment compares the old count, so on page 1 the first three calls request and
        // the fourth shows the sheet. Retry resets the count and calls again.
        if (requestCount++ > 2 && page == 1) {
            Utils.ShowSheetDialog(getActivity(), R.string.failed_to_connect, R.string.fa_plug, true,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            requestCount = 0;
                            getData(requestUrl);
                        }
                    }
                    , R.string.retry, R.string.fa_refresh);
        } else if (Utils.exists(url)) {
            ApiHelper.LoadData(ApiHelper.getAPIUrl(url), cacheKey, page, PostListFragment.this,
                    loadMode,
                    new TypeToken<List<Widget>>() {
                    }.getType()
            );
            // Switched only after a request is actually sent.
            loadMode = LoadMode.ONLY_WEB;
            isLoading = true;
        } else {
            // An empty url, for example when no further link is set, just hides the progress bar
            // and stops the refresh spinner.
            progressBar.setVisibility(View.GONE);
            if (swipeRefreshLayout != null)
                swipeRefreshLayout.setRefreshing(false);
        }
    }


}
