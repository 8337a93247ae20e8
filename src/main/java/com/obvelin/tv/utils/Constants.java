/*
 * Collects the app's shared string constants: keys that name values in bundles, preferences and
 * parsed data, pieces of embed and image URLs that callers join with ids or query strings, and
 * MIME types for media playback. Nearly all members are compile-time final Strings, so every
 * reader gets a fixed value. Three statics are not final: API_BASE and the two
 * SliderLayout.Transformer fields are shared mutable state, seen by all code in the process. They
 * hold only their initial values until something assigns them.
 */
package com.obvelin.tv.utils;

import com.daimajia.slider.library.SliderLayout;

public class Constants {

    public static final String DFP = "dfp";
    public static final String APP_RATING = "app_rating";
    public static final String CONFIGS = "configs";
    /**
     * A video id is appended directly after the trailing slash, and YOUTUBE_AUTOPLAY can follow it
     * as the query string.
     */
    public static final String YOUTUBE_EMBED = "https://www.youtube.com/embed/";
    /**
     * Ends inside the percent-encoded url query value, so a track id appended here becomes part of
     * that value; SOUNDCLOUD_SUFFIX then supplies the remaining parameters.
     */
    public static final String SOUNDCLOUD_PREFIX = "https://w.soundcloud.com/player/?url=https%3A//api.soundcloud.com/tracks/";
    /**
     * Separators are written as "&amp;", which becomes "&" only where the string is parsed as
     * HTML, such as inside an iframe attribute.
     */
    public static final String SOUNDCLOUD_SUFFIX = "&amp;auto_play=false&amp;hide_related=false&amp;show_comments=true&amp;show_user=true&amp;show_reposts=false&amp;visual=true";
    /**
     * A video id is appended directly after the trailing slash.
     */
    public static final String DAILYMOTION_EMBED = "http://www.dailymotion.com/embed/video/";
    public static final String ENABLE_ZOOM = "enableZoom";

    public static final String POST = "post";


    public static final String YOUTUBE_API_KEY = "youtubeAPIKEY";
    public static final String URL = "url";
    public static final String IMAGE = "image";
    public static final String POST_TITLE = "post_title";
    public static final String POST_SUMMARY = "post_summary";
    public static final String POST_THUMBNAIL = "thumbnail";
    public static final String PARENT_POST_THUMBNAIL = "post_thumbnail";
    public static final String IS_NOTIFICATION = "isnotification";
    public static final String VIDEO = "video";
    public static final String VIDEO_COUNT = "video_count";
    public static final String IMAGE_COUNT = "image_count";
    public static final String POSTS = "posts";
    public static final String PREF_NOTIFICATION = "pushNotificationSettings";
    public static final String TITLE = "title";
    public static final String BASE_FRAGMENT = "baseFragment";
    public static final String MEDIA_PLACEMENT = "placement";
    public static final String MEDIA = "media";
    public static final String MEDIA_TYPE = "media_type";
    public static final String STREAM = "stream";
    /**
     * Matches the .m3u8 playlist extension used by HLS streams, which pairs with MIME_TYPE_HLS
     * below.
     */
    public static final String STREAM_EXTENSION = ".m3u8";
    /**
     * MIME types for progressive MP4, HLS, DASH and Smooth Streaming sources, in that order.
     */
    public static final String MIME_TYPE_VIDEO_MP4="video/mp4";
    public static final String MIME_TYPE_HLS="application/x-mpegURL";
    public static final String MIME_TYPE_DASH="application/dash+xml";
    public static final String MIME_TYPE_SS="application/vnd.ms-sstr+xml";


    public static final String AUDIO_PLAYLIST = "audio_playlist";
    public static final String AUDIO_PLAYLIST_INDEX = "audio_playlist_index";
    public static final String INITIAL_STYLE = "initial_style";
    public static final String IMAGE_TRANSITION_NAME = "img";
    public static final String VIEW_OPTIONS = "view_options";
    public static final String POST_ID = "postid";
    public static final String INFOGRAPH = "infograph";
    public static final String YOUTUBE_ID = "youtubeid";
    public static final String PUBLIC_ID = "publicid";
    public static final String FACEBOOK = "facebook.com";
    public static final String TWITTER = "twitter.com";
    public static final String SUBPOSTS = "subposts";
    /**
     * Starts with '?', so it must be the first query string added to a URL such as YOUTUBE_EMBED
     * plus an id; appending it after an existing query would produce a second '?'.
     */
    public static final String YOUTUBE_AUTOPLAY = "?autoplay=1&rel=0&modestbranding=1&showinfo=0&color=white";
    public static final String AUDIO = "audio";
    public static final String ACTION_PLAY_ITEM = "com.obvelin.PLAY_ITEM";
    public static final String ACTION_TYPE = "action_type";
    public static final String PLAYLIST_INDEX = "player_index";
    public static final String INDEX = "index";
    public static final String CURRENT_POSITION = "player_position";
    public static final String AUDIO_IS_LIVE = "audio_is_live";
    public static final String AUDIO_STREAM_URL = "audio_stream";
    public static final String USER_RATED = "user_rated";
    public static final String DISABLE_RATE = "disable_rate";
    public static final String FIRST_LAUNCH_DATE = "first_launch_date";
    public static final String LAUNCH_COUNT = "launch_count";
    public static final String FIRST_RUN = "octipulse_first_run";
    public static final String IS_PORTRAIT = "isPortrait";
    public static final String IS_FROM_MAIN = "IS_FROM_MAIN";
    public static final String TARGETING = "targeting";
    public static final String LOAD_DEFAULT_ITEM = "loadDefaultItem";
    public static final String PLAY_TYPE = "octipulse_play_type";
    public static final String CONFIGS_KEY = "configs_key";
    public static final String API_TIMESTAMP_ENABLED = "api_timestamp_enabled";
    public static final String SHOW_ACTIONBAR = "showActionbar";
    public static final String HIDE_SPLITTER = "hide_splitter";
    public static final String LOAD_INITIAL_POSTS = "load_initial_posts";
    public static final String LOAD_INITIAL_WIDGETS = "load_initial_widgets";
    public static final String FULL_MENU_URL = "m-full";
    public static final String WIDGETS = "widgets";
    public static final String SWIPABLE = "swipable";
    public static final String SEARCH_URL = "search";
    public static final String SEARCH_QUERY = "q";
    public static final String SOCIAL = "social";
    public static final String SUBMENU = "submenu";
    /**
     * Query fragments with no leading '?' or '&', so the caller supplies the separator.
     * THUMBNAIL_CROP asks for 603 by 348, about a 1.73 to 1 aspect.
     */
    public static final String SMALL_THUMBNAIL_CROP = "quality=90&width=100";
    public static final String THUMBNAIL_CROP = "quality=90&width=603&height=348";
    public static final String SCREEN_NAME = "screenName";
    public static final String DEEP_LINK = "deep_link";
    public static final String PAGE = "page";
    public static final String PROVIDER = "provider";
    public static final String FAVORITES = "Favorite";
    public static final String LIVE = "live";
    public static final String AUDIO_URL = "audioURL";
    public static final String USER = "user";
    /**
     * Holds the same string as CONFIGS, so both constants name one key and cannot be told apart
     * where that key is read.
     */
    public static final String APP_SETTINGS = "configs";
    public static final String SETTINGS = "settings";
    public static final String GOOGLE = "google.com";
    public static final String PUSH_NOTIFICATION_TOPICS = "topics";
    public static final String ADS = "widget_ads";
    /**
     * Not final and not a compile-time constant, so every reader sees whatever value was last
     * assigned in this process.
     */
    public static String API_BASE="";
    public static final String KEY_API_BASE= "api_base";

    /**
     * Without an initializer these fields are null, so code applying them must handle null until
     * one is assigned.
     */
    public static SliderLayout.Transformer MEDIA_GALLERY_ANIMATION;
    public static SliderLayout.Transformer POST_GALLERY_ANIMATION;
}
