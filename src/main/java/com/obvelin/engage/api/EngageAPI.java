/*
 * Builds the Engage service URLs as query strings and sends requests through OkHttp. Each URL
 * builder first makes sure the shared API_BASE is set, filling it from the app configs the first
 * time, then appends an endpoint path and its parameters. PostData takes a built URL, checks the
 * network, shows progress through the listener and queues the call asynchronously. The result is
 * handed to PostCallbackHelper.
 */
package com.obvelin.engage.api;

import android.net.Uri;

import com.google.firebase.perf.network.FirebasePerfOkHttpClient;
import com.obvelin.tv.MyApp;
import com.obvelin.tv.enums.LoadDataResult;
import com.obvelin.tv.helpers.callbacks.PostCallbackHelper;
import com.obvelin.tv.interfaces.PostListener;
import com.obvelin.tv.utils.NetworkUtils;
import com.obvelin.tv.utils.Utils;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Headers;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

public class EngageAPI {

    /**
     * The URL builders fill this lazily from MyApp.InitializeConfigs().getEngageUrl() whenever
     * Utils.exists rejects it, and once it is set, later calls reuse it.
     */
    public static String API_BASE = "";

    /**
     * These paths have no leading slash and are joined to API_BASE as they are.
     */
    public static String SIGN_IN = "Account/SignIn";
    public static String SIGN_UP = "Account/MobileRegister";
    public static String SOCIAL_SIGN_IN = "Account/InitializeWebUser";

    public static String FAVORITE_LIST = "Favorites/GetList";
    public static String ADD_FAVORITE = "Favorites/Add";
    public static String REMOVE_FAVORITE = "Favorites/Remove";

    public static String ADD_RATING = "Rating/Add";
    public static String GET_COMMENTS = "Comments/List";
    public static String ADD_COMMENT = "Comments/AddMobileComment";

    public static String POST_INFO = "Posts/GetInfo";
    public static String TRENDING_POSTS = "TrendingPosts";

    public static String getSignInURL(String channelId) {
        if (!Utils.exists(API_BASE))
            API_BASE = MyApp.InitializeConfigs().getEngageUrl();
        return API_BASE + SIGN_IN + "?channelId=" + channelId;
    }

    public static String getSocialSignUpURL(String provider, String userId, String name, String photoURL, String channelId) {
        if (!Utils.exists(API_BASE))
            API_BASE = MyApp.InitializeConfigs().getEngageUrl();
        // The name must be non-null because replaceAll is called on it; only its spaces become %20.
        return API_BASE + SOCIAL_SIGN_IN + "?channelId=" + channelId + "&provider=" + provider + "&userid=" + userId + "&username=" + name.replaceAll(" ", "%20") + "&photoUrl=" + photoURL;
    }

    public static String getSignUpURL(String channelId, String name) {
        if (!Utils.exists(API_BASE))
            API_BASE = MyApp.InitializeConfigs().getEngageUrl();
        // The photo URL is fixed, so every mobile sign-up gets the same default image, and the
        // name is passed without encoding.
        return API_BASE + SIGN_UP + "?channelId=" + channelId + "&name=" + name + "&photoUrl=media.example/uploads/media/temp/2018627_1530103458378_unknown_user_large.png";
    }

    public static String getFavoritesListURL(String channelId, String userId) {
        if (!Utils.exists(API_BASE))
            API_BASE = MyApp.InitializeConfigs().getEngageUrl();
        return API_BASE + FAVORITE_LIST + "?channelId=" + channelId + "&userid=" + userId;
    }

    public static String getAddFavoriteURL(String postId, String channelId, String title, String url, String image) {
        if (!Utils.exists(API_BASE))
            API_BASE = MyApp.InitializeConfigs().getEngageUrl();
        // Parameters go in as given, without encoding; of the URL builders, only getAddCommentURL
        // encodes a value.
        return API_BASE + ADD_FAVORITE + "?postId=" + postId + "&channelId=" + channelId + "&postTitle=" + title + "&postUrl=" + url + "&postImage=" + image;
    }

    public static String getRemoveFavoriteURL(String postId, String channelId) {
        if (!Utils.exists(API_BASE))
            API_BASE = MyApp.InitializeConfigs().getEngageUrl();
        return API_BASE + REMOVE_FAVORITE + "?postId=" + postId + "&channelId=" + channelId;
    }

    public static String getCommentsURL(String postId, String channelId, int pageIndex) {
        if (!Utils.exists(API_BASE))
            API_BASE = MyApp.InitializeConfigs().getEngageUrl();
        // The page size is fixed at 20, so for pageIndex 2 the query ends with &size=20&page=2.
        return API_BASE + GET_COMMENTS + "?postId=" + postId + "&channelId=" + channelId + "&size=" + 20 + "&page=" + pageIndex;
    }

    public static String getPostStatsURL(String postId, String channelId) {
        if (!Utils.exists(API_BASE))
            API_BASE = MyApp.InitializeConfigs().getEngageUrl();
        return API_BASE + POST_INFO + "?postId=" + postId + "&channelId=" + channelId;
    }

    public static String getAddRatingURL(int rating, String postId, String channelId, String title, String url, String image) {
        if (!Utils.exists(API_BASE))
            API_BASE = MyApp.InitializeConfigs().getEngageUrl();
        // The rating integer is appended last, after the same post fields that the favorite URL
        // sends.
        return API_BASE + ADD_RATING + "?postId=" + postId + "&channelId=" + channelId + "&postTitle=" + title + "&postUrl=" + url + "&postImage=" + image + "&rating=" + rating;
    }

    public static String getAddCommentURL(String content, String postId, String channelId, String title, String url, String image) {
        if (!Utils.exists(API_BASE))
            API_BASE = MyApp.InitializeConfigs().getEngageUrl();
        // Only content goes through Uri.encode, so free text containing spaces, & or # stays a
        // single parameter. The other fields are sent as given.
        return API_BASE + ADD_COMMENT + "?postId=" + postId + "&channelId=" + channelId + "&postTitle=" + title + "&postUrl=" + url + "&postImage=" + image + "&content=" + Uri.encode(content);
    }

    public static LoadDataResult PostData(String url, RequestBody requestBody, Map<String, String> headers, PostListener listener) {
        // With no network it returns NO_NETWORK at once, before the listener's progress is shown,
        // so there is nothing to hide.
        if (!NetworkUtils.isNetworkAvailable())
            return LoadDataResult.NO_NETWORK;

        if (listener != null)
            listener.setProgressVisibility(true);

        Request request;
        // When headers are given, the request is a POST with requestBody. Without headers, a null
        // body gives a plain GET, because Request.Builder defaults to GET.
        if (headers != null) {
            request = new Request.Builder()
                    .url(url)
                    .post(requestBody)
                    .headers(Headers.of(headers))
                    .build();
        } else {
            if (requestBody != null)
                request = new Request.Builder()
                        .url(url)
                        .post(requestBody)
                        .build();
            else
                request = new Request.Builder()
                        .url(url)
                        .build();
        }
        // A new client is built for each call, with 30-second connect and read timeouts.
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS).build();

        FirebasePerfOkHttpClient.enqueue(okHttpClient.newCall(request), new PostCallbackHelper(listener));
        // RUNNING only means that the call was queued. Success or failure reaches the listener
        // later through PostCallbackHelper.
        return LoadDataResult.RUNNING;
    }
}
