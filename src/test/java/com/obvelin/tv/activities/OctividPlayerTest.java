/*
 * Starts playback through MediaHelper, follows to OctividPlayer and checks what its VideoView was
 * given through Robolectric's shadows. Every test calls host() first, then either startMedia with
 * one post's main media or startPlaylist with several posts. plays checks the URI set on the video
 * view, fires its prepared listener by hand and reports whether playback started; qualities opens
 * the quality dialog and collects its CheckedTextView rows. VAST ads are removed in the first two
 * tests so the first URL given is the stream itself.
 */
package com.obvelin.tv.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.recyclerview.widget.RecyclerView;

import com.obvelin.tv.PlaybackTestBase;
import com.obvelin.tv.R;
import com.obvelin.tv.helpers.MediaHelper;
import com.obvelin.tv.models.post.Media;
import com.obvelin.tv.models.post.Post;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowVideoView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Each test needs host() before anything else.
 */
public class OctividPlayerTest extends PlaybackTestBase {

    /** Whether the video view was given the URL and, once the platform player is ready, plays it. */
    private static boolean plays(VideoView video, String url) {
        // A different URL returns false without firing the listener, so inside waitFor the check
        // is simply repeated.
        if (!url.equals(shadowOf(video).getVideoURIString()))
            return false;
        // Firing onPrepared by hand stands for the platform player becoming ready; playback starts
        // only from that callback.
        shadowOf(video).getOnPreparedListener().onPrepared(null);
        return shadowOf(video).getCurrentVideoState() == ShadowVideoView.START;
    }

    /** The rows of the quality dialog the quality button opens. */
    private static List<CheckedTextView> qualities(OctividPlayer player) {
        // Each call clicks the button and opens a new dialog, which getLatestDialog then returns.
        player.findViewById(R.id.quality_button).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ViewGroup root = dialog.findViewById(R.id.root);
        List<CheckedTextView> rows = new ArrayList<>();
        for (int i = 0; i < root.getChildCount(); i++)
            if (root.getChildAt(i) instanceof CheckedTextView)
                rows.add((CheckedTextView) root.getChildAt(i));
        return rows;
    }

    private static List<String> texts(List<CheckedTextView> rows) {
        List<String> texts = new ArrayList<>();
        for (TextView row : rows)
            texts.add(row.getText().toString());
        return texts;
    }

    @Test
    public void playsTheStreamInTheQualityChosen() throws Exception {
        host();
        Media media = serverPost("106").getMainMedia();
        media.vastAds = null; // the stream alone
        MediaHelper.startMedia(media);
        OctividPlayer player = follow(OctividPlayer.class);
        VideoView video = player.findViewById(R.id.video_view);
        String master = mediaUrl("streams/channel1/index.m3u8");
        assertTrue(plays(video, master));

        // the variants of the HLS master playlist, once the server has sent it
        waitFor("the stream's variants", () -> {
            int count = qualities(player).size();
            // The dialog is dismissed on every poll so repeated checks do not stack dialogs.
            ShadowDialog.getLatestDialog().dismiss();
            return count == 3;
        });
        List<CheckedTextView> rows = qualities(player);
        // The first row is the default choice, followed by one row per variant as resolution and
        // bitrate.
        assertEquals(Arrays.asList(player.getString(R.string.selection_default), "640x360, 0.80Mbit", "1280x720, 2.50Mbit"), texts(rows));

        // Row 2 is the 1280x720 variant, whose own playlist URL replaces the master.
        rows.get(2).performClick();
        assertTrue(plays(video, mediaUrl("streams/channel1/720p/index.m3u8")));
        idle(200);

        List<CheckedTextView> again = qualities(player);
        // Reopened, the dialog checks the row last chosen.
        assertTrue(again.get(2).isChecked());
        again.get(0).performClick(); // the default plays the master playlist again
        assertTrue(plays(video, master));
    }

    @Test
    public void playsAListOfPostsFromTheSelectedOneAndMovesOnAtTheEnd() throws Exception {
        host();
        // the image post is left out of the list, and the start index counts the posts given
        List<Post> posts = serverPosts("106", "101", "113");
        posts.get(0).ads = null; // the streams alone
        // Index 2 counts the three posts given, so the third post, 113, plays first.
        MediaHelper.startPlaylist(posts, 2);
        OctividPlayer player = follow(OctividPlayer.class);
        VideoView video = player.findViewById(R.id.video_view);
        RecyclerView list = player.findViewById(R.id.playlist);
        assertTrue(plays(video, mediaUrl("streams/channel2/index.m3u8")));
        assertEquals(posts.get(2).Title, ((TextView) player.findViewById(R.id.video_title)).getText().toString());

        // Tapping a row's title plays that post and marks its row with is_playing_icon.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.title).performClick(); // PLAY_ITEM
        idle(100);
        assertTrue(plays(video, mediaUrl("streams/channel1/index.m3u8")));
        assertEquals(View.VISIBLE, list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.is_playing_icon).getVisibility());

        // With the image post left out, row 1 of the list is post 113, which plays next after
        // completion.
        shadowOf(video).getOnCompletionListener().onCompletion(null); // the next one follows
        idle(100);
        assertTrue(plays(video, mediaUrl("streams/channel2/index.m3u8")));
        assertEquals(View.VISIBLE, list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.is_playing_icon).getVisibility());
    }

    @Test
    public void aVastTagThatFailsPlaysTheStreamAtOnce() throws Exception {
        host();
        Media media = serverPost("106").getMainMedia();
        // A VAST tag whose request fails makes the player go straight to the stream.
        media.vastAds.get(0).VideoUnits = mediaUrl("ads/missing.xml"); // the server answers 404
        MediaHelper.startMedia(media);
        VideoView video = follow(OctividPlayer.class).findViewById(R.id.video_view);
        waitFor("the stream", () -> plays(video, mediaUrl("streams/channel1/index.m3u8")));
    }
}
