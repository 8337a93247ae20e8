/*
 * Robolectric tests of MediaHelper's routing: which screen or intent each kind of media opens, how
 * YouTube ids are taken from links, how playlists and series lists are built, and how a gallery
 * opens its viewer. Each call under test starts an activity or service, and the test reads the
 * next started intent right after it. opened turns that intent into a short string, such as
 * "WebViewActivity <url>", "OctividPlayer" or "android.intent.action.VIEW video <id>".
 * YouTubeApiServiceUtil.setServiceAvailable decides whether YouTube media goes to the standalone
 * player or to an embed page in WebViewActivity.
 */
package com.obvelin.tv.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.youtube.player.YouTubeApiServiceUtil;
import com.google.android.youtube.player.YouTubeStandalonePlayer;
import com.google.gson.Gson;
import com.obvelin.tv.PlaybackTestBase;
import com.obvelin.tv.R;
import com.obvelin.tv.activities.OctividPlayer;
import com.obvelin.tv.activities.YouTubeActivity;
import com.obvelin.tv.models.post.Audio;
import com.obvelin.tv.models.post.Media;
import com.obvelin.tv.models.post.Post;
import com.obvelin.tv.models.post.YouTubeItem;
import com.obvelin.tv.services.audio.MediaPlayerService;
import com.obvelin.tv.utils.Constants;
import com.obvelin.tv.utils.StorageUtil;
import com.obvelin.tv.widgets.GalleryLayout;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The Serializable extras are cast to List<YouTubeItem> and List<Post> without checks.
 */
@SuppressWarnings("unchecked")
public class MediaHelperTest extends PlaybackTestBase {

    /**
     * The media JSON in these tests uses unquoted names and single quotes, and Gson's fromJson
     * reads that leniently.
     */
    private static Media media(String json) {
        return new Gson().fromJson(json, Media.class);
    }

    /** The screen the media went to, and the URL or video id it was given there. */
    private static String opened() {
        Intent intent = nextStartedActivity();
        // An implicit intent has no component. It is described as its action followed by either
        // "video <id>" (the standalone player extra) or its data URI.
        if (intent.getComponent() == null)
            return intent.getAction() + " " + (intent.hasExtra(YouTubeStandalonePlayer.EXTRA_VIDEO_ID)
                    ? "video " + intent.getStringExtra(YouTubeStandalonePlayer.EXTRA_VIDEO_ID) : intent.getDataString());
        // The greedy pattern drops everything up to the last dot, so ".activities.WebViewActivity"
        // becomes "WebViewActivity". Only WebViewActivity adds its "url" extra.
        String screen = intent.getComponent().getShortClassName().replaceAll(".*\\.", "");
        return screen.equals("WebViewActivity") ? screen + " " + intent.getStringExtra("url") : screen;
    }

    /**
     * Starts one media item and returns where it went.
     */
    private static String opened(Media media) {
        MediaHelper.startMedia(media);
        return opened();
    }

    /**
     * Each line is one media JSON and the screen expected for it. The order inside the Media
     * fields decides the route, for example an empty MediaUrl falls back to Octivid.
     */
    @Test
    public void startMediaRoutesEachMediaTypeToItsPlayer() throws Exception {
        host();
        // An OctividStream, or a MediaUrl ending in .m3u8, goes to the native stream player. Any
        // other MediaUrl opens in the web view.
        assertEquals("OctividPlayer", opened(media("{Type:'video', OctividStream:'http://tv.example/live.m3u8'}")));
        assertEquals("OctividPlayer", opened(media("{Type:'video', MediaUrl:'http://tv.example/hls/index.m3u8'}")));
        assertEquals("WebViewActivity http://tv.example/a.mp4", opened(media("{Type:'video', MediaUrl:'http://tv.example/a.mp4'}")));
        assertEquals("WebViewActivity http://tv.example/o/7", opened(media("{Type:'video', MediaUrl:'', Octivid:'http://tv.example/o/7'}")));
        assertEquals("WebViewActivity http://www.dailymotion.com/embed/video/x7q", opened(media("{Type:'video', DailyMotionId:'x7q'}")));
        // Media with no Type is routed like a video with a MediaUrl.
        assertEquals("WebViewActivity http://tv.example/b.mp4", opened(media("{MediaUrl:'http://tv.example/b.mp4'}"))); // no Type
        assertTrue(opened(media("{Type:'audio', SoundCloudId:'42'}"))
                .startsWith("WebViewActivity https://w.soundcloud.com/player/?url=https%3A//api.soundcloud.com/tracks/42&"));
        assertEquals("WebViewActivity http://radio.example/stream", opened(media("{Type:'live', MediaUrl:'http://radio.example/stream'}")));
        // While the YouTube service is unavailable, a live YoutubeId opens the embed URL with
        // autoplay and the player options.
        assertEquals("WebViewActivity https://www.youtube.com/embed/Ab1?autoplay=1&rel=0&modestbranding=1&showinfo=0&color=white",
                opened(media("{Type:'live', YoutubeId:'Ab1'}")));
        assertEquals("WebViewActivity https://www.youtube.com/embed/live_stream?channel=UC1",
                opened(media("{Type:'live', MediaUrl:'https://www.youtube.com/embed/live_stream?channel=UC1'}")));

        // From here on the service is available, so both a bare YoutubeId and a youtu.be MediaUrl
        // become a VIEW intent with the video id.
        YouTubeApiServiceUtil.setServiceAvailable(true);
        assertEquals("android.intent.action.VIEW video Ab1", opened(media("{Type:'video', YoutubeId:'Ab1'}")));
        assertEquals("android.intent.action.VIEW video Cd2", opened(media("{Type:'video', MediaUrl:'https://youtu.be/Cd2'}")));

        // audio plays in the service, queued with the whole list from the tapped post on
        List<Post> podcasts = serverPosts("107", "108");
        // Audio goes to MediaPlayerService. The whole list is saved as the queue and index 1 is
        // saved as the start, so the service can play from the tapped post onward.
        MediaHelper.startMedia(podcasts, 1);
        assertEquals(MediaPlayerService.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
        StorageUtil storage = new StorageUtil(RuntimeEnvironment.getApplication());
        List<Audio> queue = storage.loadAudioList();
        assertEquals(Arrays.asList(mediaUrl("audio/107.mp3"), mediaUrl("audio/108.mp3")), Arrays.asList(queue.get(0).url, queue.get(1).url));
        assertEquals(podcasts.get(1).Title, queue.get(1).title);
        assertEquals(1, storage.loadAudioIndex());
    }

    @Test
    public void youTubeLinksPlayTheVideoTheirIdNames() {
        host();
        YouTubeApiServiceUtil.setServiceAvailable(true);
        // Each pair is a link and the id expected from it: extra t or si values, a fragment, the
        // /v/ path, and v as a later query parameter must not change the id.
        String[][] links = {
                {"https://www.youtube.com/watch?v=Xk3vQ9pLm2A&t=30", "Xk3vQ9pLm2A"},
                {"https://youtu.be/Pq7Rt2Vw9Yz?si=share", "Pq7Rt2Vw9Yz"},
                {"https://www.youtube.com/embed/Hn4Jk8Lm1Qs#t=5", "Hn4Jk8Lm1Qs"},
                {"https://m.youtube.com/v/Hn4Jk8Lm1Qs", "Hn4Jk8Lm1Qs"},
                {"https://www.youtube.com/watch?feature=player_embedded&v=Xk3vQ9pLm2A", "Xk3vQ9pLm2A"},
        };
        for (String[] link : links) {
            MediaHelper.startNativeWebBrowser(link[0]);
            assertEquals(link[0], "android.intent.action.VIEW video " + link[1], opened());
        }
        // A non-YouTube link opens as a plain VIEW of the URL.
        MediaHelper.startNativeWebBrowser("https://video.example/obvelin");
        assertEquals("android.intent.action.VIEW https://video.example/obvelin", opened());
        // A YouTube channel link has no video id, so it is opened as a plain VIEW like any other
        // link.
        MediaHelper.startNativeWebBrowser("https://www.youtube.com/channel/UC1/live_stream?channel=UC1"); // a channel, no video id
        assertEquals("android.intent.action.VIEW https://www.youtube.com/channel/UC1/live_stream?channel=UC1", opened());

        // With no YouTube service, a watch link falls back to the embed page in the web view.
        YouTubeApiServiceUtil.setServiceAvailable(false);
        MediaHelper.startNativeWebBrowser("https://www.youtube.com/watch?v=Xk3vQ9pLm2A");
        assertEquals("WebViewActivity https://www.youtube.com/embed/Xk3vQ9pLm2A?autoplay=1&rel=0&modestbranding=1&showinfo=0&color=white", opened());
    }

    /**
     * Reads the video ids, in order, from the "media" extra of a YouTubeActivity intent.
     */
    private static List<String> youTubeIds(Intent intent) {
        List<String> ids = new ArrayList<>();
        for (YouTubeItem item : (List<YouTubeItem>) intent.getSerializableExtra("media"))
            ids.add(item.youTubeId);
        return ids;
    }

    /**
     * Built list for 110 (with child 105), 106, 111: 106 has no YouTube id and is dropped, and 105
     * follows its parent. That gives Pq7Rt2Vw9Yz, Xk3vQ9pLm2A, Hn4Jk8Lm1Qs, and index 2 reaches
     * the activity as 2, which is post 111.
     */
    @Test
    public void aPlaylistIsPlayedByItsFirstPostsPlayerFromTheIndexInTheBuiltList() throws Exception {
        host();
        // posts without a YouTube id are left out and a post's YouTube children follow it, with its title
        Post first = serverPost("110");
        first.SubPosts = Collections.singletonList(serverPost("105"));
        MediaHelper.startPlaylist(Arrays.asList(first, serverPost("106"), serverPost("111")), 2);
        Intent youTube = nextStartedActivity();
        assertEquals(YouTubeActivity.class.getName(), youTube.getComponent().getClassName());
        assertEquals(Arrays.asList("Pq7Rt2Vw9Yz", "Xk3vQ9pLm2A", "Hn4Jk8Lm1Qs"), youTubeIds(youTube));
        // The child's item takes its parent's title.
        assertEquals(first.Title, ((List<YouTubeItem>) youTube.getSerializableExtra("media")).get(1).title);
        assertEquals(2, youTube.getIntExtra("index", -1));
        // a series' list holds the children after their parent already
        MediaHelper.startYouTubePlaylist(Arrays.asList(first, first.SubPosts.get(0), serverPost("111")), 2);
        assertEquals(youTubeIds(youTube), youTubeIds(nextStartedActivity()));

        // The first post, 106, is a stream, so all three posts go to OctividPlayer with index 2.
        MediaHelper.startPlaylist(serverPosts("106", "110", "113"), 2);
        Intent stream = nextStartedActivity();
        assertEquals(OctividPlayer.class.getName(), stream.getComponent().getClassName());
        assertEquals(3, ((List<Post>) stream.getSerializableExtra(Constants.POSTS)).size());
        assertEquals(2, stream.getIntExtra(Constants.PLAYLIST_INDEX, -1));

        MediaHelper.startPlaylist(serverPosts("107", "106"), 1);
        // The first post, 107, is audio, so its mp3 opens in the web view even though index 1
        // points at 106.
        assertEquals("WebViewActivity " + mediaUrl("audio/107.mp3"), opened());
    }

    @Test
    public void aSeriesPlaysTheParentsVideosFromTheSelectedOne() throws Exception {
        host();
        // the programme's episodes (relations), from the selected episode on
        MediaHelper.startSeries("109", "111", false);
        Intent episodes = nextStartedActivity();
        assertEquals(YouTubeActivity.class.getName(), episodes.getComponent().getClassName());
        assertEquals(Arrays.asList("Pq7Rt2Vw9Yz", "Hn4Jk8Lm1Qs"), youTubeIds(episodes));
        assertEquals(1, episodes.getIntExtra("index", -1));
        // The loading dialog shown during the fetch must be closed again once the player starts.
        assertFalse(ShadowDialog.getLatestDialog().isShowing()); // the loading dialog

        // a post without a parent: the videos of its own details
        MediaHelper.startSeries("106", "106", true);
        Intent peers = nextStartedActivity();
        assertEquals(OctividPlayer.class.getName(), peers.getComponent().getClassName());
        assertEquals("106", ((List<Post>) peers.getSerializableExtra(Constants.POSTS)).get(0).PublicId);
        assertEquals(0, peers.getIntExtra(Constants.PLAYLIST_INDEX, -1));
    }

    @Test
    public void aGalleryOpensAtTheTappedImageWithItsCaption() throws Exception {
        AppCompatActivity host = host();
        GalleryLayout gallery = new GalleryLayout(host);
        List<Media> images = serverPost("104").getGallery();
        // The images are loaded before the layout is shown. Its first child is the grid that shows
        // them.
        gallery.loadGallery(images);
        host.setContentView(gallery);
        RecyclerView grid = (RecyclerView) gallery.getChildAt(0);
        // Waits until every image has a row, because tap needs laid-out children.
        waitFor("the gallery's images", () -> grid.getChildCount() == images.size());

        for (int tapped : new int[] {0, 2}) {
            tap(grid.getChildAt(tapped), grid);
            Dialog viewer = ShadowDialog.getLatestDialog();
            assertEquals(images.get(tapped).Caption, ((TextView) viewer.findViewById(R.id.description)).getText().toString());
            // the viewer shows the images in reverse order
            assertEquals(images.size() - 1 - tapped, find(viewer.getWindow().getDecorView(), ViewPager.class).getCurrentItem());
            // Closed so the next getLatestDialog returns the viewer opened by the next tap.
            viewer.dismiss();
        }
    }

    /**
     * Sends a down and an up 50 ms apart at the child's centre, so the grid's touch handling sees
     * a tap. The child's left and top are already in the list's coordinates. The idle lets the
     * click open the viewer.
     */
    private static void tap(View child, RecyclerView list) {
        float x = child.getLeft() + child.getWidth() / 2f, y = child.getTop() + child.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle(100);
    }
}
