/*
 * Turns posts and media items into on-screen actions: it picks an icon, builds image URLs with
 * crop and quality parameters, and sends playback to an image viewer, the YouTube player, the
 * stream player, the audio service or a web view. Every launch goes through the static
 * MyApp.ACTIVITY. startMedia dispatches on the media type, and extractYouTubeId catches YouTube
 * links hidden in other URLs so they reach startYoutube. startSeries loads widgets from the API,
 * collects video posts and their child posts, and hands them to startYouTubePlaylist or
 * startPlaylist, which choose a player from the first post alone. Audio playback first writes the
 * queue and start index through StorageUtil, then starts or signals MediaPlayerService.
 */
package com.obvelin.tv.helpers;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import androidx.browser.customtabs.CustomTabsIntent;

import com.google.android.youtube.player.YouTubeStandalonePlayer;
import com.google.gson.reflect.TypeToken;
import com.obvelin.tv.MyApp;
import com.obvelin.tv.R;
import com.obvelin.tv.activities.OctividPlayer;
import com.obvelin.tv.activities.WebViewActivity;
import com.obvelin.tv.activities.YouTubeActivity;
import com.obvelin.tv.enums.LoadMode;
import com.obvelin.tv.interfaces.RequestListener;
import com.obvelin.tv.models.post.Audio;
import com.obvelin.tv.models.post.Media;
import com.obvelin.tv.models.post.MediaType;
import com.obvelin.tv.models.post.Post;
import com.obvelin.tv.models.post.YouTubeItem;
import com.obvelin.tv.models.widget.ViewOptions;
import com.obvelin.tv.models.widget.Widget;
import com.obvelin.tv.services.audio.MediaPlayerService;
import com.obvelin.tv.utils.StorageUtil;
import com.obvelin.tv.utils.Utils;
import com.obvelin.tv.widgets.ImageOverlayView;
import com.stfalcon.frescoimageviewer.ImageViewer;

import java.lang.reflect.Type;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MediaHelper {

    /**
     * Returns a string resource: the eye icon for images, music for audio, and play for video and
     * for every other kind.
     */
    public static String generateMediaIcon(Media media) {
        if (media.isImage()) {
            return MyApp.ACTIVITY.getResources().getString(R.string.fa_eye);
        } else if (media.isVideo()) {
            return MyApp.ACTIVITY.getResources().getString(R.string.fa_play);
        } else if (media.isAudio()) {
            return MyApp.ACTIVITY.getResources().getString(R.string.fa_music);
        } else {
            return MyApp.ACTIVITY.getResources().getString(R.string.fa_play);
        }
    }

    public static String generateImageURL(Media media) {
        return generateImageURL(media, 90, 500, null);
    }

    public static String generateImageURL(Media media, int quality, int width) {
        return generateImageURL(media, quality, width, null);
    }

    public static String generateImageURL(Media media, int quality, int width, ViewOptions options) {
        if (media == null) return "";

        String url = "";
        String cropFactor = getCropSize(options);

        if(media.thumbnail != null) {
            String http = media.thumbnail.contains("http") ? media.thumbnail : "http://" + media.thumbnail;
            // The crop factor is inserted before every case-insensitive image extension match.
            // quoteReplacement keeps any $ or backslash in the crop size literal, while $1 puts
            // the extension back.
            url = http.replaceAll("(?i)(\\.gif|\\.png|\\.jpg|\\.jpeg)", Matcher.quoteReplacement(cropFactor) + "$1");
        }

        // Uses & when the URL already carries a query string.
        String mark = url.contains("?") ? "&" : "?";

        return url + mark + "quality=" + quality + "&width=" + width;
    }

    /**
     * Returns the first media whose Placement matches options.coverimage, ignoring case; otherwise
     * the post's own cover. Returns null for a null post or a post without medias.
     */
    public static Media getCoverImage(Post post, ViewOptions options) {
        if(post == null || !Utils.exists(post.Medias)) return null;

        // try to find the defined cover image
        if(options != null && Utils.exists(options.coverimage)) {
            for(Media media : post.Medias) {
                String targetPlacement = options.coverimage;
                if(targetPlacement.equalsIgnoreCase(media.Placement)) return media;
            }
        }

        // try to find the default cover image
        return post.getCoverImage();
    }

    /**
     * Null options or an empty cropsize give "/1". "free", in any case, gives "", which leaves the
     * URL unchanged by the extension replacement. Any other value becomes a path segment, e.g.
     * "4x3" gives "/4x3".
     */
    public static String getCropSize(ViewOptions options) {
        if(options == null || !Utils.exists(options.cropsize)) return "/1";
        return options.cropsize.equalsIgnoreCase("free") ? "" : "/" + options.cropsize;
    }

    /**
     * An empty URL does nothing. URLs holding a YouTube ID go to startYoutube. All others go out
     * as an ACTION_VIEW intent to whatever app handles the URI.
     */
    public static void startNativeWebBrowser(String finalUrl) {
        if (Utils.exists(finalUrl)) {
            String videoId = extractYouTubeId(finalUrl);
            if(Utils.exists(videoId)) {
                startYoutube(videoId);
            } else {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(finalUrl));
                MyApp.ACTIVITY.startActivity(intent);
            }
        }
    }

    /**
     * Never returns null; an empty string means no ID. Example: ".../watch?v=abc123&t=10" yields
     * "abc123".
     */
    private static String extractYouTubeId(String url) {
        // Only YouTube links carry a YouTube ID; other embeds (e.g. DailyMotion's embed/) do not.
        if(!url.contains("youtu")) return "";
        // Live-stream YouTube links name a channel, not a video, so they carry no ID.
        if(url.contains("youtu") && url.contains("live_stream")) return "";
        // Lookbehind: the match is whatever follows one of these markers, up to the first #, &, ?
        // or newline.
        Pattern pattern = Pattern.compile("(?<=watch\\?v=|/videos/|embed\\/|youtu.be\\/|\\/v\\/|\\/e\\/|watch\\?v%3D|watch\\?feature=player_embedded&v=|%2Fvideos%2F|embed%2F|youtu.be%2F|%2Fv%2F)[^#\\&\\?\\n]*");
        Matcher matcher = pattern.matcher(url);
        // find takes only the first match in the URL.
        if (matcher.find()){
            return matcher.group();
        }
        return "";
    }

    /**
     * The viewer gets the list in reverse, so the start position (size-1)-index points at the same
     * item as images.get(index). Example: size 4, index 1 gives reversed position 2, which holds
     * original item 1. An index outside the list throws IndexOutOfBoundsException. The caption is
     * set here once, from that starting item.
     */
    public static void startImageViewerGallery(List<Media> images, int index){
        if(!Utils.exists(images)) return;

        List<Media> reversedImages = new ArrayList<>();
        reversedImages.addAll(images);
        Collections.reverse(reversedImages);

        ImageOverlayView imageOverlayView = new ImageOverlayView(MyApp.ACTIVITY);

        Media item = reversedImages.get((reversedImages.size()-1) - index);
        imageOverlayView.setDescription(item.Caption);

        new ImageViewer.Builder<>(MyApp.ACTIVITY, reversedImages)
                .setFormatter(new ImageViewer.Formatter<Media>() {
                    @Override
                    public String format(Media customImage) {
                        // Each item's thumbnail field is what the viewer loads as its image.
                        return customImage.thumbnail;
                    }
                })
                .setStartPosition((reversedImages.size()-1) - index)
                .setOverlayView(imageOverlayView)
                .show();
    }

    /**
     * Shows one image with an overlay carrying the description and the share text.
     */
    public static  void startImageViewer(String imageUrl, String description, String shareUrl){
        ImageOverlayView imageOverlayView = new ImageOverlayView(MyApp.ACTIVITY);

        imageOverlayView.setDescription(description);
        imageOverlayView.setShareText(shareUrl);

        String[] urls = {imageUrl};

        new ImageViewer.Builder<>(MyApp.ACTIVITY, urls)
                .setOverlayView(imageOverlayView)
                .show();
    }

    /**
     * An empty URL does nothing. A custom tab is used only when isPortrait and showActionbar are
     * both true. Otherwise WebViewActivity receives the URL both as intent data and as an extra,
     * together with the title and the three flags.
     */
    public static void startWebView(final String url, final String postTitle, final boolean enableZoom, final boolean isPortrait, final boolean showActionbar) {
        if(! Utils.exists(url)) return;

        if(isPortrait && showActionbar) {
            CustomTabsIntent customTabsIntent = new CustomTabsIntent.Builder().build();
            customTabsIntent.launchUrl(MyApp.ACTIVITY, Uri.parse(url));
        } else {
            Intent intent = new Intent(MyApp.ACTIVITY, WebViewActivity.class);
            intent.setData(Uri.parse(url));
            intent.putExtra("url", url);
            intent.putExtra("post_title", postTitle);
            intent.putExtra("enableZoom", enableZoom);
            intent.putExtra("isPortrait", isPortrait);
            intent.putExtra("showActionbar", showActionbar);
            MyApp.ACTIVITY.startActivity(intent);
        }
    }

    /**
     * position must be below the list size, and a negative one throws. When the main media is
     * audio, the whole posts list is queued starting at position; any other kind plays only that
     * one media.
     */
    public static void startMedia(List<Post> posts, int position) {
        if(Utils.exists(posts) && posts.size() > position) {
            Media media = posts.get(position).getMainMedia();
            if(media != null) {
                if (media.isAudio()) {
                    startAudioFile(posts, position);
                } else {
                    startMedia(media);
                }
            }
        }
    }

    /**
     * For images, the share text falls back to the thumbnail when there is no public post URL.
     * Types without a case launch nothing, yet they are still tracked below.
     */
    public static void startMedia(Media media) {
        if(media==null) return;

        MediaType mediaType = media.getMediaType();
        switch (mediaType){
            case Image:
                startImageViewer(media.getUrl(), media.Caption, Utils.exists(media.PostPublicURL) ? media.PostPublicURL : media.thumbnail);
                break;
            case YouTube:
                startYoutube(media.YoutubeId);
                break;
            case Stream:
                startStreamingPlayer(media);
                break;
            case mp3:
                startAudioFile(media);
                break;
            case Soundcloud:
            case DailyMotion:
            case Octivid:
            case mp4:
            case WebStream:
                // Web-based types are first checked for an embedded YouTube ID, so YouTube embeds
                // use the YouTube path. All others open in WebViewActivity with zoom, portrait and
                // action bar all off.
                if(Utils.exists(media.getUrl())) {
                    String videoId = extractYouTubeId(media.getUrl());
                    if(Utils.exists(videoId)) {
                        startYoutube(videoId);
                    } else {
                        startWebView(media.getUrl(), media.Title, false, false, false);
                    }
                }
                break;
        }

        // Runs for every non-null media after dispatch; mediaType+"" sends the enum constant's
        // name.
        AnalyticsHelper.TrackMediaClick(mediaType+"", media.getUrl(), media.Placement, media.Title, media.postID);
    }

    /**
     * Builds a queue of one item at index 0. Nothing is passed in the intent or the broadcast, so
     * the queue and index are written to storage first. A running service gets the PLAY_NEW_AUDIO
     * broadcast; otherwise the service is started.
     */
    public static void startAudioFile(Media audioMedia) {
        if (MyApp.ACTIVITY != null) {
            Toast.makeText(MyApp.ACTIVITY, MyApp.ACTIVITY.getResources().getString(R.string.audio_starting),
                    Toast.LENGTH_SHORT).show();

            List<Audio> audios = new ArrayList<>();
            audios.add(Audio.mediaAudioMapper(audioMedia));
            StorageUtil storageUtils = new StorageUtil(MyApp.ACTIVITY);
            storageUtils.storeAudio(audios);
            storageUtils.storeAudioIndex(0);

            Intent playerIntent = new Intent(MyApp.ACTIVITY, MediaPlayerService.class);
            if (MyApp.isServiceRunning(MyApp.ACTIVITY, MediaPlayerService.class)) {
                MyApp.ACTIVITY.sendBroadcast(new Intent(MediaPlayerService.PLAY_NEW_AUDIO));
            } else {
                MyApp.ACTIVITY.startService(playerIntent);
            }
        }
    }

    /**
     * Same as the single-media version, but every post is mapped into the queue and the caller's
     * index is stored unchanged.
     */
    private static void startAudioFile(List<Post> posts, int index) {
        if (MyApp.ACTIVITY != null) {
            Toast.makeText(MyApp.ACTIVITY, MyApp.ACTIVITY.getResources().getString(R.string.audio_starting),
                    Toast.LENGTH_SHORT).show();

            List<Audio> audios = Audio.postAudioMapper(posts);
            StorageUtil storageUtils = new StorageUtil(MyApp.ACTIVITY);
            storageUtils.storeAudio(audios);
            storageUtils.storeAudioIndex(index);

            Intent playerIntent = new Intent(MyApp.ACTIVITY, MediaPlayerService.class);
            if (MyApp.isServiceRunning(MyApp.ACTIVITY, MediaPlayerService.class)) {
                MyApp.ACTIVITY.sendBroadcast(new Intent(MediaPlayerService.PLAY_NEW_AUDIO));
            } else {
                MyApp.ACTIVITY.startService(playerIntent);
            }
        }
    }

    /**
     * The standalone player is used only when the YouTube app is present and the ID is non-empty;
     * its failures are printed and ignored. Otherwise an autoplaying embed URL opens in
     * WebViewActivity.
     */
    public static void startYoutube(String youtubeId) {
        if(Utils.isYoutubeAppExisted(MyApp.ACTIVITY) && Utils.exists(youtubeId)) {
            try {
                Intent intent = YouTubeStandalonePlayer.createVideoIntent(MyApp.ACTIVITY, MyApp.ACTIVITY.getResources().getString(R.string.youtube_api_key), youtubeId);
                MyApp.ACTIVITY.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            String url = "https://www.youtube.com/embed/" + youtubeId + "?autoplay=1&rel=0&modestbranding=1&showinfo=0&color=white";
            startWebView(url, "", false, false, false);
        }
    }

    /**
     * Does no null checks; it builds a single-media intent for the stream player.
     */
    public static void startStreamingPlayer(final Media stream) {
        Intent intent = OctividPlayer.createSingleMediaIntent(MyApp.ACTIVITY, stream);
        MyApp.ACTIVITY.startActivity(intent);
    }

    /**
     * Adds one item per post whose main media has a YouTube ID. Then, for each sub-post whose
     * first media has an ID, it adds an item carrying the parent's PublicId, Title and cover crop.
     * index is passed on unchanged to YouTubeActivity.
     */
    public static void startYouTubePlaylist(List<Post> videos, int index) {
        if(Utils.exists(videos)) {
            List<YouTubeItem> youtubeItems = new ArrayList<>();
            for(Post video : videos) {
                String youtubeId = getYouTube(video);
                if(Utils.exists(youtubeId)) {
                    String coverImage = video.getParentCoverImageCrop();
                    // The thumbnail URL comes from putting the ID into the string resource pattern
                    // through MessageFormat.
                    String thumbnail = MessageFormat.format(MyApp.ACTIVITY.getString(R.string.youtube_thumbnail_format), youtubeId);
                    youtubeItems.add(new YouTubeItem(video.PublicId, video.Title, thumbnail, youtubeId, coverImage));
                }
                if(Utils.exists(video.SubPosts)) {
                    for(Post childVideo : video.SubPosts) {
                        // Child posts are judged by their first media, not by getMainMedia.
                        String childYoutubeId = getChildYouTube(childVideo);
                        // A series list already holds the children after their parent.
                        if(!Utils.exists(childYoutubeId) || videos.contains(childVideo)) continue;

                        String childThumbnail = MessageFormat.format(MyApp.ACTIVITY.getString(R.string.youtube_thumbnail_format), childYoutubeId);
                        youtubeItems.add(new YouTubeItem(video.PublicId, video.Title, childThumbnail, childYoutubeId, video.getCoverImageCrop()));
                    }
                }
            }

            Intent intent = YouTubeActivity.createVideosIntent(MyApp.ACTIVITY, youtubeItems, index);
            MyApp.ACTIVITY.startActivity(intent);
        }
    }

    /**
     * Shows an indeterminate progress dialog, builds a listener that both requests and receives
     * the data, and starts it with parentId. onlyPeers selects the post-details endpoint;
     * otherwise the relations endpoint is used.
     */
    public static void startSeries(String parentId, String selectedPostPublicId, boolean onlyPeers) {
        final ProgressDialog progress = ProgressDialog.show(MyApp.ACTIVITY, "",
                MyApp.ACTIVITY.getResources().getString(R.string.loading), true);

        final RequestListener<Widget> delegate = new RequestListener<Widget>() {

            @Override
            public void onDataReady(List<Widget> widgets, boolean fromCache) {
                List<Post> data = new ArrayList<>();
                if (Utils.exists(widgets)) {
                    // Stays 0 when the selected post is not among the collected videos.
                    int selectedIndex = 0;
                    for (Widget widget : widgets) {
                        if (Utils.exists(widget.Posts)) {
                            for (Post post : widget.Posts) {
                                if (post.getMainMedia() != null && post.getMainMedia().isVideo()) {
                                    data.add(post);
                                }
                                // Set only when the selected post was itself added as a video. Its
                                // index counts every post and child added before it, across all
                                // widgets.
                                if (Utils.exists(post.PublicId) && post.PublicId.equals(selectedPostPublicId) && data.contains(post)) {
                                    selectedIndex = data.size() - 1;
                                }
                                if(Utils.exists(post.SubPosts)) {
                                    for (Post childPost : post.SubPosts) {
                                        // Child videos come right after their parent, whether or
                                        // not the parent was added.
                                        if (Utils.exists(childPost.Medias) && childPost.Medias.get(0).isVideo()) {
                                            data.add(childPost);
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // The first collected post decides the player for the whole list, and
                    // exceptions are printed and ignored. An empty list reaches startPlaylist,
                    // which does nothing.
                    try {
                        if(Utils.exists(data) && Utils.exists(getYouTube(data.get(0)))) {
                            startYouTubePlaylist(data, selectedIndex);
                        } else {
                            startPlaylist(data, selectedIndex);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void setProgressVisibility(int visibility) {
                // The dialog closes only when GONE is reported or the result is empty.
                if (visibility==View.GONE)
                    progress.dismiss();
            }

            @Override
            public void onResultEmpty() {
                progress.dismiss();
            }

            @Override
            public void onNoNewData() {
            }

            @Override
            public void getData(String href) {
                // Gson's TypeToken captures the generic List<Widget> type for parsing.
                Type listType = new TypeToken<List<Widget>>() {}.getType();
                String url;
                if(onlyPeers) {
                    url = ApiHelper.getPostDetails(href); // api post data (collection, item, ..)
                } else {
                    url = ApiHelper.getPostRelations(href); // api relation data (Tag, Tag, ..)
                }
                // The result is requested from the web only, keyed by "post" plus the href, and
                // delivered back to this same listener.
                ApiHelper.LoadData(url, "post"+href, 1, this, LoadMode.ONLY_WEB, listType);
            }
        };

        delegate.getData(parentId);
    }

    public static void startPlaylist(List<Post> collections) {
        startPlaylist(collections, 0);
    }

    /**
     * Returns null rather than an empty string when the main media has no YouTube ID.
     */
    public static String getYouTube(Post post) {
        if(post != null && post.getMainMedia() != null && Utils.exists(post.getMainMedia().YoutubeId))
            return post.getMainMedia().YoutubeId;
        else
            return null;
    }

    /**
     * A post counts as a stream when its main media has a Stream or an Octivid value.
     */
    public static boolean isStream(Post post) {
        return post != null && post.getMainMedia() != null && (Utils.exists(post.getMainMedia().Stream) || Utils.exists(post.getMainMedia().Octivid));
    }

    /**
     * Reads the first entry of Medias rather than the main media, matching how child posts are
     * checked elsewhere.
     */
    public static String getChildYouTube(Post post) {
        if(post != null && Utils.exists(post.Medias) && Utils.exists(post.Medias.get(0).YoutubeId))
            return post.Medias.get(0).YoutubeId;
        else
            return null;
    }

    /**
     * The first post alone picks the player: a YouTube playlist, an OctividPlayer playlist, or,
     * failing both, a web view of the first post's mediaUrl, where startIndex is ignored. Errors
     * from the stream player are printed and ignored.
     */
    public static void startPlaylist(List<Post> collections, int startIndex) {
        if(Utils.exists(collections)) {
            if(Utils.exists(getYouTube(collections.get(0)))) {
                startYouTubePlaylist(collections, startIndex);
            } else if(isStream(collections.get(0))) {
                try {
                    Intent intent = OctividPlayer.createPlaylistIntent(MyApp.ACTIVITY, collections, startIndex);
                    MyApp.ACTIVITY.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if(collections.get(0).getMainMedia() != null) {
                startWebView(collections.get(0).getMainMedia().mediaUrl, "", false, false, false);
            }
        }
    }

}
