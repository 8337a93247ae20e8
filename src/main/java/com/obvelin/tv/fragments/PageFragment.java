/*
 * Shows a page of widgets stacked in a vertical scroll container, built either from a widget list
 * passed in the arguments or from an API response. onCreateView reads the arguments and wires
 * scroll broadcasts, then builds at once or calls getData. Responses arrive in onDataReady, which
 * refills the shared widgets list and schedules generateWidgets to rebuild the container's
 * children, place ads and send one analytics event. The fields loadedAds and tracked persist
 * across rebuilds, so non-interstitial ad handling happens once per widget id and tracking happens
 * once per fragment.
 */
package com.obvelin.tv.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.core.widget.NestedScrollView;

import com.google.gson.reflect.TypeToken;
import com.obvelin.tv.MyApp;
import com.obvelin.tv.R;
import com.obvelin.tv.activities.BaseMainActivity;
import com.obvelin.tv.enums.AdsType;
import com.obvelin.tv.enums.LoadMode;
import com.obvelin.tv.helpers.AdsHelper;
import com.obvelin.tv.helpers.AnalyticsHelper;
import com.obvelin.tv.helpers.ApiHelper;
import com.obvelin.tv.interfaces.RequestListener;
import com.obvelin.tv.models.settings.AnalyticsSettings;
import com.obvelin.tv.models.widget.Widget;
import com.obvelin.tv.utils.Utils;
import com.obvelin.tv.widgets.GalleryLayout;
import com.obvelin.tv.widgets.Styles;
import com.obvelin.tv.widgets.WidgetView;

import java.util.ArrayList;
import java.util.List;

public class PageFragment extends BaseDialogFragment implements RequestListener<Widget> {
    private NestedScrollView scrollView;
    private LinearLayout widgetsContainer;
    /**
     * Set by generateWidgets to the most recent WidgetView it added; read by the bottom-of-scroll
     * listener.
     */
    WidgetView lastWidget;
    private boolean tracked = false;
    /**
     * Widget ids whose inline ads have already been handed to AdsHelper, filled only through
     * isAdLoaded.
     */
    private List<String> loadedAds = new ArrayList<>();

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A recreated view reuses the earlier layout, so it is first detached from its old parent,
        // because Android refuses to add a view that already has a parent.
        if (mainLayout == null) {
            mainLayout = (ViewGroup) inflater.inflate(R.layout.fragment_widgets_listing, container, false);
        } else {
            ViewGroup parent = (ViewGroup) mainLayout.getParent();
            if (parent != null) {
                parent.removeView(mainLayout);
            }
        }
        initializeFragment();
        // Without arguments the fragment returns no view at all.
        if (bundle == null) {

            return null;
        }

        loadInitial = bundle.getBoolean("load_initial_widgets", false);
        swipeToReloadEnabled = bundle.getBoolean("swipable");
        isDialog = bundle.getBoolean("isDialog");
        screenName = bundle.getString("screenName");
        widgetsContainer = mainLayout.findViewById(R.id.widgets_container);
        progressBar = mainLayout.findViewById(R.id.progress_bar);

        initializeSwipeRefresh();

        scrollView = mainLayout.findViewById(R.id.main_nested_scroll_view);
        scrollView.setNestedScrollingEnabled(false);

        // Compares the new and old vertical offsets. Moving up sends SCROLL_UP, and reaching
        // exactly 0 also sends SCROLL_TOP. Moving down sends SCROLL_DOWN. An unchanged Y, such as
        // a horizontal-only change, sends nothing.
        scrollView.setOnScrollChangeListener((NestedScrollView.OnScrollChangeListener) (v, scrollX, scrollY, oldScrollX, oldScrollY) -> {
            if (activity == null)
                return;

            if (scrollY < oldScrollY) { // up
                activity.sendBroadcast(new Intent(BaseMainActivity.SCROLL_UP_RECEIVER));

                if (scrollY == 0)
                    activity.sendBroadcast(new Intent(BaseMainActivity.SCROLL_TOP_RECEIVER));
            }

            if (scrollY > oldScrollY) { // down
                activity.sendBroadcast(new Intent(BaseMainActivity.SCROLL_DOWN_RECEIVER));
            }
        });

        scrollView.getViewTreeObserver().addOnScrollChangedListener(() -> {
            if (scrollView.getChildAt(0).getBottom() <= (scrollView.getHeight() + scrollView.getScrollY())) {
                if (lastWidget != null) {
                }
            }

        });

        // Passed-in widgets are built at once; otherwise the page url doubles as the cache key and
        // a request is made.
        if (loadInitial) {
            widgets = (List<Widget>) bundle.getSerializable("widgets");
            generateWidgets();
        } else {
            cacheKey = url;
            getData(url);
        }
        if (isDialog) getDialog().setTitle(screenName);
        return mainLayout;
    }

    @Override
    public void getData(String requestUrl) {
        // The anonymous TypeToken subclass keeps the generic List<Widget> type so Gson can parse
        // the response. Requests are always page 1 and web-only.
        ApiHelper.LoadData(ApiHelper.getAPIUrl(requestUrl), cacheKey, 1, this,
                LoadMode.ONLY_WEB,
                new TypeToken<List<Widget>>() {
                }.getType()
        );
    }

    @Override
    public void onDataReady(List<Widget> data, boolean fromCache) {
        // A null or empty result, or one arriving after the fragment has lost its activity, leaves
        // the current widgets in place.
        if (getActivity() == null || data == null || data.isEmpty())
            return;

        // The list is emptied before filling, so each response replaces the page rather than
        // appending to it.
        if (Utils.exists(widgets))
            widgets.clear();

        widgets.addAll(data);
        // Both delays are posted on the calling thread's looper. The rebuild runs at 200 ms, and
        // the scroll back to the top runs at 450 ms, after the new views exist.
        new Handler().postDelayed(() -> {
            generateWidgets();
        }, 200);

        // Only a non-cache delivery stops the refresh spinner.
        if (!fromCache && swipeRefreshLayout != null)
            swipeRefreshLayout.setRefreshing(false);

        new Handler().postDelayed(() -> {
            scrollView.smoothScrollTo(0, 0);
            if (getActivity() != null)
                getActivity().sendBroadcast(new Intent(BaseMainActivity.SCROLL_UP_RECEIVER));
        }, 450);
    }

    /**
     * Returns true for an id already recorded; otherwise it records the id and returns false. For
     * ids "a" then "a", the calls return false then true.
     */
    private boolean isAdLoaded(String id) {
        for (String uid : loadedAds) {
            if (uid.equals(id))
                return true;
        }
        loadedAds.add(id);
        return false;
    }

    private void generateWidgets() {
        if (!Utils.exists(widgets)) {
            return;
        }

        // Rebuilds from scratch on every call, dropping all previous children, including inline
        // ads.
        widgetsContainer.removeAllViews();

        for (Widget w : widgets) {

            if (w == null)
                continue;

                /* Check if it's a post list or slider */
            if (Utils.exists(w.Posts) || Utils.exists(w.Content)) {
                // Widgets that have posts or content become a GalleryLayout when isBigSlider is
                // true, otherwise a WidgetView. The title is hidden for the "slider_big" style or
                // a missing title.
                if (w.isBigSlider()) {
                    GalleryLayout gallery = new GalleryLayout(MyApp.ACTIVITY);
                    gallery.loadPosts(w.Posts);
                    widgetsContainer.addView(gallery);
                } else {
                    WidgetView widgetView = new WidgetView(MyApp.ACTIVITY);

                    boolean hideTitle = Styles.isEqual(w.Style, "slider_big") || !Utils.exists(w.getTitle());

                    widgetView.downloadAndLoad(w, hideTitle);

                    // Only a WidgetView without a parent is added and remembered as lastWidget.
                    if (widgetView.getParent() == null) {
                        widgetsContainer.addView(widgetView);
                        lastWidget = widgetView;
                    }
                }
            }

            // Ads are checked even for widgets with no posts or content. Each interstitial
            // overwrites interstitialAd, while other ad types are inserted into the container only
            // the first time their widget id is seen.
            if (w.Ad != null) {
                if (w.Ad.getType() == AdsType.INTERSTITIAL)
                    interstitialAd = AdsHelper.startAdmobInterstitial(getActivity(), w.Ad);
                else {
                    if (!isAdLoaded(w.Id))
                        AdsHelper.handleAd(MyApp.ACTIVITY, w.Ad, widgetsContainer);
                }
            }

        }

        // Runs once per fragment instance. The post type code comes from the first post of the
        // first widget and falls back to an empty string when any link in that chain is missing.
        if (!tracked) {
            String postType = "";
            if (widgets != null && widgets.size() > 0 && widgets.get(0).Posts != null && widgets.get(0).Posts.size() > 0)
                if (widgets.get(0).Posts.get(0).PostType != null)
                    postType = widgets.get(0).Posts.get(0).PostType.Code;
            tracked = true;
            AnalyticsHelper.TrackPostsIndex(new AnalyticsSettings("5", postType), screenName);
        }
    }

}
