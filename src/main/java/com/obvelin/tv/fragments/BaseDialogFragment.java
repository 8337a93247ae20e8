/*
 * Shared base for dialog fragments that load widget lists through ApiHelper. initializeFragment
 * captures the activity and reads the "url" argument. Subclasses then set mainLayout and cacheKey
 * before calling initializeSwipeRefresh, whose pull gesture clears the cache and reloads page one
 * from the network. The listener callbacks are empty except setProgressVisibility, which keeps
 * isLoading, the progress view and the refresh spinner in step.
 */
package com.obvelin.tv.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.ads.InterstitialAd;
import com.google.gson.reflect.TypeToken;
import com.obvelin.tv.R;
import com.obvelin.tv.enums.LoadMode;
import com.obvelin.tv.helpers.ApiHelper;
import com.obvelin.tv.helpers.CacheHelper;
import com.obvelin.tv.interfaces.RequestListener;
import com.obvelin.tv.models.widget.Widget;

import java.util.ArrayList;
import java.util.List;

public class BaseDialogFragment extends DialogFragment implements RequestListener<Widget> {
    protected List<Widget> widgets                                          =   new ArrayList<>();
    protected ViewGroup mainLayout;
    protected Activity activity;
    Bundle bundle;
    String screenName                       =   "";
    /**
     * Reset to zero whenever the user pulls to refresh.
     */
    int requestCount                        =   0;
    boolean swipeToReloadEnabled            =   true;
    SwipeRefreshLayout swipeRefreshLayout;
    InterstitialAd interstitialAd;
    boolean isDialog                        =   false;
    boolean loadInitial                     =   false;
    View progressBar;
    boolean isLoading                       =   false;
    String url, cacheKey;

    private void initializeFromBundle() {
        bundle                              =   getArguments();
        if(bundle != null)
            url                             =   bundle.getString("url");
    }
    @Override
     public void onPause() {
        // An interstitial, when one is assigned, is shown every time the fragment pauses.
        if(interstitialAd   !=  null)
            interstitialAd.show();
        super.onPause();
    }
    public void initializeFragment(){
        activity               =   getActivity();
        initializeFromBundle();
    }
    protected void initializeSwipeRefresh(){
        // Needs mainLayout to be set first. A layout without this view simply gets no refresh
        // gesture.
        swipeRefreshLayout                          =  mainLayout.findViewById(R.id.activity_main_swipe_refresh_layout);
        if(swipeRefreshLayout != null){
            swipeRefreshLayout.setProgressViewOffset(false, 150, 200);
            swipeRefreshLayout.setColorSchemeResources(R.color.pull_to_refresh_1, R.color.pull_to_refresh_2,
                    R.color.pull_to_refresh_3);
            swipeRefreshLayout.setOnRefreshListener(() -> {
                requestCount                        =   0;
                // Writing an empty string under the generated key discards the cached copy.
                // LoadMode.ONLY_WEB then forces page 1 from the network, so a refresh is never
                // served from cache.
                CacheHelper.setString(ApiHelper.generateKey(cacheKey), "");
                widgets                             =   new ArrayList<>();
                ApiHelper.LoadData(ApiHelper.getAPIUrl(url), cacheKey, 1, BaseDialogFragment.this, LoadMode.ONLY_WEB, new TypeToken<List<Widget>>(){}.getType());
            });
            // swipeToReloadEnabled is read only here, so it must be changed before this call to
            // take effect.
            this.swipeRefreshLayout.setEnabled(swipeToReloadEnabled);
        }
    }
    @Override
    public void setProgressVisibility(int visibility) {
        // isLoading is true exactly while progress is reported as VISIBLE, and the refresh spinner
        // follows the same test.
        isLoading                               =   visibility == View.VISIBLE;
        if(progressBar    !=  null){
            progressBar.setVisibility(visibility);
            if(!isDialog){
                progressBar.setVisibility(visibility);
            }
        }
        if(this.swipeRefreshLayout !=  null){
            this.swipeRefreshLayout.setRefreshing(visibility == View.VISIBLE);
        }
    }
    @Override
    public void getData(String url){

    }

    @Override
    public void onDataReady(List<Widget> currentData, boolean fromCache) {
    }

    @Override
    public void onResultEmpty() {

    }

    @Override
    public void onNoNewData() {

    }
}
