/*
 * Robolectric tests of the YouTube playlist screen: starting at the chosen video, following on to
 * the next one, stopping at the end of the list, replaying a tapped row, the two-step back exit, a
 * PLAY_ITEM broadcast that arrives before the player exists, and tablet fullscreen. Each test
 * calls host() and MediaHelper.startPlaylist, then takes the YouTubeActivity from the started
 * intent. shownPlaying reads a row's is_playing_icon to check which row is marked as playing.
 */
package com.obvelin.tv.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.view.View;

import com.obvelin.tv.PlaybackTestBase;
import com.obvelin.tv.R;
import com.obvelin.tv.helpers.MediaHelper;
import com.obvelin.tv.models.post.Post;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

public class YouTubeActivityTest extends PlaybackTestBase {

    /**
     * True only when the row's playing icon exists and is VISIBLE.
     * findViewHolderForAdapterPosition gives null for a row that is not laid out, so the row must
     * be on screen.
     */
    private static boolean shownPlaying(YouTubeActivity activity, int row) {
        View playing = activity.recycler.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.is_playing_icon);
        return playing != null && playing.getVisibility() == View.VISIBLE;
    }

    /**
     * Posts 110, 111 and 105 carry the videos Pq7Rt2Vw9Yz, Hn4Jk8Lm1Qs and Xk3vQ9pLm2A, so
     * starting at index 1 should play Hn4Jk8Lm1Qs and mark row 1.
     */
    @Test
    public void playsTheListFromTheChosenVideoOnAndLeavesOnTheSecondBack() throws Exception {
        host();
        List<Post> posts = serverPosts("110", "111", "105");
        MediaHelper.startPlaylist(posts, 1);
        YouTubeActivity activity = follow(YouTubeActivity.class);
        // The player is created after the activity starts (the next test sees it still null), so
        // poll rather than read it at once.
        waitFor("the player", () -> activity.player != null);
        assertEquals("Hn4Jk8Lm1Qs", activity.player.getVideoId());
        assertEquals(posts.get(1).Title, activity.title.getText().toString());
        assertTrue(shownPlaying(activity, 1));

        activity.player.endVideo(); // the next one follows
        // Lets the switch to the next video and the row rebinding run before the row icon is
        // checked.
        idle(100);
        assertEquals("Xk3vQ9pLm2A", activity.player.getVideoId());
        assertTrue(shownPlaying(activity, 2));

        activity.player.endVideo(); // the list ends after the last one
        // Checked before idling: ending the last video leaves no video id, and nothing wraps
        // around to row 0.
        assertNull(activity.player.getVideoId());
        idle(100);

        activity.recycler.findViewHolderForAdapterPosition(0).itemView.performClick(); // PLAY_ITEM
        idle(100);
        assertEquals("Pq7Rt2Vw9Yz", activity.player.getVideoId());
        assertEquals(posts.get(0).Title, activity.title.getText().toString());
        assertTrue(shownPlaying(activity, 0));

        // The first back only shows the confirm_exit toast and the activity stays open; the second
        // back finishes it.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        assertEquals(activity.getString(R.string.confirm_exit), ShadowToast.getTextOfLatestToast());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aVideoChosenBeforeThePlayerIsReadyPlaysOnceItIs() throws Exception {
        host();
        List<Post> posts = serverPosts("110", "111", "105");
        MediaHelper.startPlaylist(posts, 0);
        // Builds the activity by hand from the intent startPlaylist started, so there is a point
        // where player is still null.
        YouTubeActivity activity = Robolectric.buildActivity(YouTubeActivity.class, nextStartedActivity()).create().start().resume().get();
        assertNull(activity.player);

        Intent play = new Intent("com.obvelin.PLAY_ITEM").putExtra("index", 2);
        // The broadcast is handed straight to every receiver registered for it. The index 2 has to
        // be kept until the player exists and then played, which gives post 105's video and title.
        for (BroadcastReceiver receiver : shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(play))
            receiver.onReceive(activity, play);
        waitFor("the player", () -> activity.player != null);
        assertEquals("Xk3vQ9pLm2A", activity.player.getVideoId());
        assertEquals(posts.get(2).Title, activity.title.getText().toString());
    }

    /**
     * The sw600dp qualifier gives a tablet layout, where the list sits beside or below the player
     * rather than being replaced by it.
     */
    @Test
    @Config(qualifiers = "sw600dp-w600dp-h960dp-port")
    public void onATabletBackFromFullscreenGivesTheListItsRoomAgain() throws Exception {
        host();
        MediaHelper.startPlaylist(serverPosts("110", "111"), 0);
        YouTubeActivity activity = follow(YouTubeActivity.class);
        // Kept so the test can check that back from fullscreen restores this exact height.
        int playerHeight = activity.youTubePlayerView.getLayoutParams().height;

        activity.fullscreen.performClick();
        assertEquals(View.GONE, activity.recycler.getVisibility());
        // In fullscreen the list is GONE and the player's height is the display height from
        // getDisplaySize.
        assertEquals(YouTubeActivity.getDisplaySize(activity).y, activity.youTubePlayerView.getLayoutParams().height);

        // On this screen, back leaves fullscreen instead of starting the exit confirmation.
        activity.onBackPressed();
        assertEquals(View.VISIBLE, activity.recycler.getVisibility());
        assertEquals(playerHeight, activity.youTubePlayerView.getLayoutParams().height);
    }
}
