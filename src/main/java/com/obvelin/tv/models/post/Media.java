/*
 * Gson-mapped model of one media item on a post. It sorts itself into a MediaType from its type
 * string and whichever provider ID or URL fields are filled, then builds an embed or playable URL
 * for that type. Post.getMainMedia copies the post's caption, link, summary, ID, cover crop and
 * VAST ads into the main media. It is Serializable and can also be flattened into a Bundle of a
 * few strings.
 */
package com.obvelin.tv.models.post;

import android.os.Bundle;

import com.google.gson.annotations.SerializedName;
import com.obvelin.tv.models.settings.OctipulseAd;
import com.obvelin.tv.utils.Utils;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;

public class Media implements Serializable {

    /**
     * This field and the next five are set by Post.getMainMedia from the owning post.
     */
    public String postID;
    public String Title;
    public String PostPublicURL;
    public boolean isLive = false;
    public String postThumbnail;
    public List<OctipulseAd> vastAds;

    @SerializedName("Caption")
    public String Caption;
    /**
     * The JSON key OctividStream maps to Stream. A non-empty value makes a video count as Stream.
     */
    @SerializedName("OctividStream")
    public String Stream;
    @SerializedName("MediaUrl")
    public String mediaUrl;
    @SerializedName("Placement")
    public String Placement;
    @SerializedName("Thumbnail")
    public String thumbnail;
    @SerializedName("Type")
    public String type;
    @SerializedName("Octivid")
    public String Octivid;
    @SerializedName("YoutubeId")
    public String YoutubeId;
    @SerializedName("DailyMotionId")
    public String DailyMotionId;
    @SerializedName("SoundCloudId")
    public String SoundCloudId;

    @SerializedName("Description")
    public String Description;
    @SerializedName("Subtitles")
    public String Subtitles;
    @SerializedName("Duration")
    public String duration;

    public Media() {
    }

    /**
     * mediaUrl is set to "", not left null. With only YoutubeId set, the type resolves to YouTube.
     */
    public Media(String youtubeId) {
        YoutubeId = youtubeId;
        type = "video";
        mediaUrl = "";
    }

    /**
     * Prefers Stream, then mediaUrl, and returns "" when neither passes Utils.exists.
     */
    public String getMediaURL() {
        return Utils.exists(Stream) ? Stream : Utils.exists(mediaUrl) ? mediaUrl : "";
    }

    /**
     * Embeds the provider ID into a fixed player URL for YouTube, DailyMotion and Soundcloud. For
     * example, YoutubeId "abc" gives the embed URL ending in "/abc". The mp3 type falls through to
     * default and returns Stream.
     */
    public String getUrl() {
        MediaType mediaType = getMediaType();
        switch (mediaType) {
            case YouTube:
                return "https://www.youtube.com/embed/" + YoutubeId;
            case Octivid:
                return Octivid;
            case WebStream:
            case Image:
            case mp4:
                return mediaUrl;
            case DailyMotion:
                return "http://www.dailymotion.com/embed/video/" + DailyMotionId;
            case Soundcloud:
                // Query separators are written as &amp;, the HTML-escaped form.
                return "https://w.soundcloud.com/player/?url=https%3A//api.soundcloud.com/tracks/"
                        + SoundCloudId
                        + "&amp;auto_play=false&amp;hide_related=false&amp;show_comments=true&amp;show_user=true&amp;show_reposts=false&amp;visual=true";
            case Stream:
                return Stream;
            default:
                return Stream;
        }
    }

    public boolean isVideo() {
        if (!Utils.exists(type)) {
            return false;
        }
        return type.equals("video");
    }

    public boolean isAudio() {
        if (!Utils.exists(type)) {
            return false;
        }
        return type.equals("audio");
    }

    public boolean isImage() {
        if (!Utils.exists(type)) {
            return false;
        }
        return type.equals("image");
    }

    /**
     * Adds fixed crop parameters, using & when the thumbnail already has a query. For example,
     * "a.jpg?v=2" becomes "a.jpg?v=2&quality=90&width=603&height=348". Returns "" when there is no
     * thumbnail.
     */
    public String getCoverImageCrop() {

        if (Utils.exists(thumbnail)) {
            return thumbnail + (thumbnail.contains("?") ? "&" : "?") +
                    "quality=90&width=603&height=348";
        }
        return "";
    }

    /**
     * Checks type first. For a video it then follows a fixed order: Stream (Stream set, or
     * mediaUrl ending in .m3u8), Octivid, YouTube, DailyMotion. Anything unmatched is mp4,
     * including a null or unknown type and a video with none of these fields. For example, "live"
     * with a YoutubeId gives YouTube, and without one gives WebStream.
     */
    public MediaType getMediaType() {
        if ("live".equals(type)) {
            return Utils.exists(YoutubeId) ? MediaType.YouTube : MediaType.WebStream;
        } else if ("image".equals(type)) {
            return MediaType.Image;
        } else if ("audio".equals(type)) {
            return Utils.exists(SoundCloudId) ? MediaType.Soundcloud : MediaType.mp3;
        }
        if ("video".equals(type)) {
            if (Utils.exists(Stream) || (mediaUrl != null && mediaUrl.endsWith(".m3u8"))) {
                return MediaType.Stream;
            } else if (Utils.exists(Octivid)) {
                return MediaType.Octivid;
            } else if (Utils.exists(YoutubeId)) {
                return MediaType.YouTube;
            } else if (Utils.exists(DailyMotionId)) {
                return MediaType.DailyMotion;
            }
        }
        return MediaType.mp4;
    }

    public String getMediaUrl() {
        return getMediaUrl(getMediaType());
    }

    /**
     * Returns the provider ID for YouTube, Octivid and DailyMotion, and mediaUrl for Image, mp4
     * and Soundcloud. Stream returns the Stream field, while WebStream and mp3 give "".
     */
    public String getMediaUrl(MediaType type) {
        String id = "";
        switch (type) {
            case Stream:
                return Stream;
            case YouTube:
                id = YoutubeId;
                break;
            case Octivid:
                id = Octivid;
                break;
            case DailyMotion:
                id = DailyMotionId;
                break;
            case Image:
            case mp4:
                id = mediaUrl;
                break;
            case Soundcloud:
                id = mediaUrl;
                break;
            default:
                break;
        }
        return id;
    }

    /**
     * Only these six fields are carried, and the url entry is the raw Stream field rather than
     * getUrl().
     */
    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        bundle.putString("url", Stream);
        bundle.putString("post_title", Caption);
        bundle.putString("post_summary", Description);
        bundle.putString("thumbnail", thumbnail);
        bundle.putString("post_thumbnail", postThumbnail);
        bundle.putString("media_type", type);
        return bundle;
    }

    /**
     * Shuffles vastAds in place, so the list order changes on each call, then returns the
     * VideoUnits of whichever ad lands first. Returns "" when there are no ads.
     */
    public String getVastAd() {
        if (Utils.exists(vastAds)) {
            Collections.shuffle(vastAds);
            return vastAds.get(0).VideoUnits;
        }
        return "";
    }
}
