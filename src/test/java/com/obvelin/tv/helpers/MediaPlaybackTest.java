/*
 * End-to-end playback tests: with the main screen running, MediaHelper starts each type of server
 * media post, and the test checks that the player chosen for it is given the right content and
 * starts. An image opens a dialog viewer with sharing, an HLS stream opens OctividPlayer's
 * VideoView, an mp3 plays through the audio service and shows in the main screen's audio button,
 * and a YouTube post falls back to the embed page. A second test checks that a post's VAST
 * pre-roll ad plays before its stream. Platform callbacks such as onPrepared and onCompletion are
 * fired by hand through the VideoView shadow.
 */
package com.obvelin.tv.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.VideoView;

import com.obvelin.tv.PlaybackTestBase;
import com.obvelin.tv.R;
import com.obvelin.tv.activities.MainActivity;
import com.obvelin.tv.activities.OctividPlayer;
import com.obvelin.tv.activities.PostDetailsActivity;
import com.obvelin.tv.activities.WebViewActivity;
import com.obvelin.tv.models.post.Post;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowVideoView;

import java.util.List;

/**
 * The job: from the main screen, MediaHelper starts each of the server's media posts in the
 * player for its type, and the player plays what it was given.
 */
public class MediaPlaybackTest extends PlaybackTestBase {

    @Test
    public void eachOfTheServersMediaPostsPlaysInItsPlayer() throws Exception {
        cacheServerSettings();
        MainActivity main = start(MainActivity.class);
        // One post per route: an image, an HLS stream with no ad, an mp3 and a YouTube video.
        List<Post> posts = serverPosts("101", "113", "107", "105"); // image, HLS without an ad, mp3, YouTube

        MediaHelper.startMedia(posts, 0);
        Dialog viewer = ShadowDialog.getLatestDialog();
        assertTrue(viewer.isShowing());
        assertEquals(posts.get(0).Title, ((TextView) viewer.findViewById(R.id.description)).getText().toString());
        viewer.findViewById(R.id.share).performClick();
        // The share button starts a chooser, and the real send intent is inside it as
        // EXTRA_INTENT.
        Intent share = nextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(posts.get(0).Title + "\n" + posts.get(0).getSharableLink(), share.getStringExtra(Intent.EXTRA_TEXT));

        MediaHelper.startMedia(posts, 1);
        VideoView video = follow(OctividPlayer.class).findViewById(R.id.video_view);
        assertEquals(mediaUrl("streams/channel2/index.m3u8"), shadowOf(video).getVideoURIString());
        // Robolectric never prepares media itself. Firing onPrepared must make the player call
        // start.
        shadowOf(video).getOnPreparedListener().onPrepared(null); // the platform player is ready
        assertEquals(ShadowVideoView.START, shadowOf(video).getCurrentVideoState());

        String podcast = mediaUrl("audio/107.mp3");
        playable(podcast, 60000);
        MediaHelper.startMedia(posts, 2);
        // The audio service started by startMedia does not run on its own here, so the helper runs
        // it.
        runStartedAudioService();
        waitFor("the podcast to play", () -> playing(podcast));
        View audioButton = main.getSupportFragmentManager().findFragmentById(R.id.audio_button_fragment).getView();
        TextView audioTitle = audioButton.findViewById(R.id.title);
        // Both the visibility and the title are polled, because the audio button updates only
        // after the service reports that the podcast is playing.
        waitFor("the main screen's audio button", () -> audioButton.getVisibility() == View.VISIBLE
                && posts.get(2).Title.equals(audioTitle.getText().toString()));

        // there is no YouTube service on this device: the embed page plays in the web view
        MediaHelper.startMedia(posts, 3);
        WebView web = follow(WebViewActivity.class).findViewById(R.id.web_view);
        assertEquals("https://www.youtube.com/embed/Xk3vQ9pLm2A?autoplay=1&rel=0&modestbranding=1&showinfo=0&color=white",
                shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void thePlayButtonPlaysThePostsVastAdAndThenItsStream() throws Exception {
        cacheServerSettings();
        PostDetailsActivity details = openDetails("106");
        // Post 106's stream has an ad tag, so the player first fetches the VAST document before it
        // plays anything.
        details.findViewById(R.id.play_now).performClick();

        // the MediaFile of the VAST document at the ad's tag (media/ads/preroll.xml)
        VideoView video = follow(OctividPlayer.class).findViewById(R.id.video_view);
        String ad = mediaUrl("streams/channel1/index.m3u8?ad=preroll");
        // Polled, because the ad's media URL is known only once the VAST document has been fetched
        // and read.
        waitFor("the ad", () -> ad.equals(shadowOf(video).getVideoURIString()));
        shadowOf(video).getOnPreparedListener().onPrepared(null);
        assertEquals(ShadowVideoView.START, shadowOf(video).getCurrentVideoState());

        // When the ad completes, the same VideoView is switched to the post's own stream.
        shadowOf(video).getOnCompletionListener().onCompletion(null);
        assertEquals(mediaUrl("streams/channel1/index.m3u8"), shadowOf(video).getVideoURIString());
    }
}
