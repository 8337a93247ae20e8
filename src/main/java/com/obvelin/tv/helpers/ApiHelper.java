/*
 * Builds API URLs from Constants.API_BASE, turns URLs into cache keys, parses JSON into lists and
 * starts network loads that check the local cache first. Several URL builders fill
 * Constants.API_BASE from resources on first use; getSettings and getAPIUrl do not, so they give a
 * complete URL only after something else has set it. LoadData reads a cached copy through
 * DatabaseHelper, may hand it to the listener, then enqueues an OkHttp request whose result
 * GetCallbackHelper handles.
 */
package com.obvelin.tv.helpers;

import android.util.Log;
import android.view.View;

import com.google.firebase.perf.network.FirebasePerfOkHttpClient;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.google.gson.Gson;
import com.obvelin.engage.api.EngageAPI;
import com.obvelin.tv.MyApp;
import com.obvelin.tv.R;
import com.obvelin.tv.enums.LoadDataResult;
import com.obvelin.tv.enums.LoadMode;
import com.obvelin.tv.helpers.callbacks.GetCallbackHelper;
import com.obvelin.tv.interfaces.RequestListener;
import com.obvelin.tv.models.CacheItem;
import com.obvelin.tv.utils.Constants;
import com.obvelin.tv.utils.NetworkUtils;
import com.obvelin.tv.utils.Utils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

public class ApiHelper {

    private static FirebaseRemoteConfig mFirebaseRemoteConfig;

    /**
     * A queryKey that already contains "search", in any case, is appended as is. Otherwise the
     * search path resource is put in front, e.g. "news" becomes API_BASE + search_api + "news".
     */
    public static String getSearchLink(String queryKey){
        String searchLink = "";

        if(!Utils.exists(Constants.API_BASE)) {
            Constants.API_BASE = MyApp.ACTIVITY.getResources().getString(R.string.api_url);
        }

        if(queryKey.toLowerCase().contains("search")) {
            searchLink += queryKey;
        }else{
            searchLink += MyApp.ACTIVITY.getResources().getString(R.string.search_api) + queryKey;
        }

        return Constants.API_BASE + searchLink;
    }

    public static String getDeepLink() {

        if(!Utils.exists(Constants.API_BASE)) {
            Constants.API_BASE = MyApp.ACTIVITY.getResources().getString(R.string.api_url);
        }

        return Constants.API_BASE + "deeplink?platform=mobile&target=android";
    }

    public static String getPostRelations(String id) {
        if(!Utils.exists(Constants.API_BASE)) {
            Constants.API_BASE = MyApp.ACTIVITY.getResources().getString(R.string.api_url);
        }

        return Constants.API_BASE + "posts/"+id+"/downrelatives";
    }

    /**
     * Before building the URL, sends an empty JSON POST to the tracking URL with the id appended.
     * Any exception there is swallowed, so the details URL is still returned.
     */
    public static String getPostDetails(String id) {
        // Reports the post view to the tracking endpoint, if one is configured; failures are ignored
        try {
            final String tracking_link = MyApp.ACTIVITY.getResources().getString(R.string.tracking_url);
            if (Utils.exists(tracking_link))
                EngageAPI.PostData(
                        tracking_link + id,
                        RequestBody.create(
                                MediaType.parse("application/json; charset=utf-8"),
                                ""),
                        null, null);
        } catch (final Exception e) {

        }
        if(!Utils.exists(Constants.API_BASE)) {
            Constants.API_BASE = MyApp.ACTIVITY.getResources().getString(R.string.api_url);
        }

        return Constants.API_BASE + "posts/"+id;
    }

    public static String getSettings() {
        return Constants.API_BASE + "configs";
    }

    public static String getAPIUrl(String str){
        return  Constants.API_BASE +str;
    }

    /**
     * Strips slashes, question marks and ampersands and turns hyphens into underscores, e.g.
     * "posts/12?page=2&x-y" becomes "posts12page=2x_y". An empty or missing URL gives "random", so
     * all such calls share one key.
     */
    public static String generateKey(String url) {
        if(!Utils.exists(url))
            return "random";

        url = url.replace("/", "");
        url = url.replace("?", "");
        url = url.replace("&", "");
        url = url.replace("-", "_");

        return url;
    }

    /**
     * Returns null for missing JSON. Text starting with "[" is parsed directly with classObject,
     * which must then describe the whole list. Otherwise one object is parsed with classObject and
     * wrapped in a new list. A parse failure is logged, and an empty list is returned.
     */
    public static <T> List<T> convertToJsonList(String json, Type classObject) {
        if (!Utils.exists(json))
            return null;

        List<T> item = new ArrayList<>();
        try {
            if (json.startsWith("[")) {
                item = (new Gson()).fromJson(json, classObject);
            } else {
                item.add((new Gson()).fromJson(json, classObject));
            }
        } catch (Exception ex) {
            Log.d("convert to json",ex.getMessage());
            ex.printStackTrace();
        }
        return item;
    }

    /**
     * Creates and configures the shared Remote Config instance once, with default settings and
     * defaults from the XML resource. fetchConfigs runs on every call.
     */
    public static FirebaseRemoteConfig fetchRemoteConfigs() {
        if (mFirebaseRemoteConfig == null) {

            mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();

            FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                    .build();

            mFirebaseRemoteConfig.setConfigSettings(configSettings);
            mFirebaseRemoteConfig.setDefaults(R.xml.remote_config_defaults);
        }
        if (mFirebaseRemoteConfig != null)
            fetchConfigs();
        return mFirebaseRemoteConfig;
    }

    private static void fetchConfigs() {
    }


    /**
     * The cache is keyed by cacheKeyUrl, not url. Returns NO_NETWORK when offline, otherwise
     * RUNNING once the request is queued; fresh data arrives later through the listener via
     * GetCallbackHelper.
     */
    public static <T> LoadDataResult LoadData(String url, final String cacheKeyUrl, int pageNum, RequestListener listener, final LoadMode loadMode, final Type classObject) {
        List<T> item = null;

        String cacheKey = ApiHelper.generateKey(cacheKeyUrl);

        CacheItem cachedItem = DatabaseHelper.getFromCache(MyApp.ACTIVITY, cacheKey);

        // A cached literal "null" counts as missing. The else branch passes an empty string, so
        // item ends up null.
        if (cachedItem != null && Utils.exists(cachedItem.value) && !cachedItem.value.equalsIgnoreCase("null"))
            item = convertToJsonList(cachedItem.value, classObject);
        else
            item = convertToJsonList("",classObject);

        // Cached data is delivered early, flagged true, only in ONLY_CACHE mode. The method still
        // continues to the network check and the request afterwards.
        if (listener != null && Utils.exists(item) && loadMode == LoadMode.ONLY_CACHE) {
            listener.onDataReady(item, true);
            listener.setProgressVisibility(View.GONE);
        }
        if (!NetworkUtils.isNetworkAvailable())
            return LoadDataResult.NO_NETWORK;
        if(listener != null)
            listener.setProgressVisibility(View.VISIBLE);

        // Appends the platform parameters with the right separator, e.g. "posts?page=2" becomes
        // "posts?page=2&platform=mobile&target=android".
        String target = url + (url.contains("?") ? "&" : "?") + "platform=mobile&target=android";

        final Request request = new Request.Builder()
                .url(target)
                .build();

        // Builds a new client with 30-second connect and read timeouts for each call.
        final OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .build();

        // Enqueued through the Firebase Performance wrapper so the call is measured. The callback
        // receives the cached list, page number, target type, cache key and mode.
        FirebasePerfOkHttpClient.enqueue(client.newCall(request), new GetCallbackHelper<>(listener,url,item,pageNum,classObject,cacheKey,loadMode));
        return LoadDataResult.RUNNING;
    }

}
