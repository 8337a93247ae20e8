/*
 * Sends Firebase Analytics events for screens, posts, ads, audio streams, ratings and media
 * clicks. Every public method builds a Bundle and ends in firebaseAnalyticsInstance.logEvent,
 * guarded by ensureInstance. ensureInstance creates the shared instance lazily from
 * MyApp.ACTIVITY, so events are dropped without error until an activity is set.
 */
package com.obvelin.tv.helpers;

import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.obvelin.tv.MyApp;
import com.obvelin.tv.models.settings.AnalyticsSettings;
import com.obvelin.tv.models.settings.OctipulseAd;
import com.obvelin.tv.utils.Utils;

import java.util.HashMap;
import java.util.Map;

public class AnalyticsHelper {

    /**
     * Shared, lazily created instance; it is public, so other code may also read or replace it.
     */
    public static FirebaseAnalytics firebaseAnalyticsInstance;
    /**
     * Event names for successful and failed ad outcomes, chosen by the loaded flag in TrackAds.
     */
    private static String TRACK_ADS = "OctipulseAds";
    private static String TRACK_ADS_FAIL = "OctipulseAds_Fail";
    private static String TRACK_AUDIO_LIVE = "audio_live_stream";
    private static String TRACK_APP_RATING = "app_rating";
    private static String TRACK_MEDIA_CLICK = "click_media";
    /**
     * Bundle keys for the ad id and ad type in ad events.
     */
    private static String ADS_ID = "id";
    private static String ADS_TYPE = "type";

    /**
     * Creates an instance only when none is held and an activity is available, then reports
     * whether one exists.
     */
    public static boolean ensureInstance() {
        if (firebaseAnalyticsInstance == null && MyApp.ACTIVITY != null)
            firebaseAnalyticsInstance = FirebaseAnalytics.getInstance(MyApp.ACTIVITY);
        return firebaseAnalyticsInstance != null;
    }

    public static void TrackPostsIndex(AnalyticsSettings settings, String source) {
        GoogleTracking(settings, source, null, FirebaseAnalytics.Event.VIEW_ITEM_LIST);
    }

    /**
     * Uses itemCategory as the event name. The content-group key is built from the setting, so
     * ContentGroup "2" yields the key "contentGroup2" holding SourceSpec. postid is added only
     * when present; uid is always added.
     */
    public static void GoogleTracking(AnalyticsSettings settings, String source, String postID, String itemCategory) {
        if (ensureInstance()) {
            Bundle param = new Bundle();
            param.putString("contentGroup" + settings.ContentGroup, settings.SourceSpec);
            param.putString("ScreenName", source);
            if (Utils.exists(postID))
                param.putString(
                        "postid",
                        postID);

            param.putString(
                    "uid",
                    MyApp.getAndroidId());

            firebaseAnalyticsInstance.logEvent(itemCategory, param);
        }
    }

    /**
     * Identifies the ad by its trimmed id, falling back to mediaUrl when Utils.exists rejects the
     * trimmed id, and uses the type's enum name as the type.
     */
    public static void TrackAds(OctipulseAd ad, boolean loaded) {
        if (ad != null)
            TrackAds(Utils.exists(ad.adId.trim()) ? ad.adId.trim() : ad.mediaUrl, ad.getType().name(), loaded);
    }

    public static void TrackAds(String adId, String type, boolean loaded) {
        // Nothing is sent unless both id and type pass Utils.exists.
        if (ensureInstance() && Utils.exists(adId) && Utils.exists(type)) {
            Bundle param = new Bundle();
            param.putString(ADS_ID, adId);
            param.putString(ADS_TYPE, type);
            firebaseAnalyticsInstance.logEvent(loaded ? TRACK_ADS : TRACK_ADS_FAIL, param);
        }
    }

    public static void TrackAudioLiveStream(String url) {
        Map<String, String> map = new HashMap<>();
        map.put("url", url);

        TrackEvent(TRACK_AUDIO_LIVE, map);
    }

    /**
     * The rating status is stored under a key equal to the event name.
     */
    public static void TrackAppLike(int status) {
        Map<String, Integer> map = new HashMap<>();
        map.put(TRACK_APP_RATING, status);

        TrackEventInt(TRACK_APP_RATING, map);
    }

    /**
     * Copies each map entry into the bundle as a string. Callers such as TrackMediaClick pass
     * their arguments through unchecked.
     */
    public static void TrackEvent(String eventName, Map<String, String> values) {
        if (ensureInstance()) {
            Bundle bundle = new Bundle();
            for (String key : values.keySet()) {
                bundle.putString(key, values.get(key));
            }
            firebaseAnalyticsInstance.logEvent(eventName, bundle);
        }
    }

    /**
     * Integer counterpart of TrackEvent. Map values must not be null, because putInt unboxes each
     * one.
     */
    public static void TrackEventInt(String eventName, Map<String, Integer> values) {
        if (ensureInstance()) {
            Bundle bundle = new Bundle();
            for (String key : values.keySet()) {
                bundle.putInt(key, values.get(key));
            }
            firebaseAnalyticsInstance.logEvent(eventName, bundle);
        }
    }

    public static void TrackPostDetails(AnalyticsSettings settings, String source, String postID) {
        GoogleTracking(settings, source, postID, FirebaseAnalytics.Event.VIEW_ITEM);
    }

    public static void TrackMediaClick(String type, String mediaUrl, String placement, String postTitle, String postId) {
        Map<String, String> map = new HashMap<>();
        map.put("media_type", type);
        map.put("url", mediaUrl);
        map.put("post_title", postTitle);
        map.put("placement", placement);
        map.put("postid", postId);

        TrackEvent(TRACK_MEDIA_CLICK, map);
    }
}
