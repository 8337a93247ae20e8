package com.obvelin.tv.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.obvelin.tv.PlaybackTestBase;
import com.obvelin.tv.R;
import com.obvelin.tv.helpers.MediaHelper;
import com.obvelin.tv.models.post.Post;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

public class YouTubeActivityTest extends PlaybackTestBase {

    private static boolean shownPlaying(YouTubeActivity activity, int row) {
        View playing = activity.recycler.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.is_playing_icon);
        return playing != null && playing.getVisibility() == View.VISIBLE;
    }

    @Test
    public void playsTheListFromTheChosenVideoOnAndLeavesOnTheSecondBack() throws Exception {
        host();
        List<Post> posts = serverPosts("110", "111", "105");
        MediaHelper.startPlaylist(posts, 1);
        YouTubeActivity activity = follow(YouTubeActivity.class);
        waitFor("the player", () -> activity.player != null);
        assertEquals("Hn4Jk8Lm1Qs", activity.player.getVideoId());
        assertEquals(posts.get(1).Title, activity.title.getText().toString());
        assertTrue(shownPlaying(activity, 1));

        activity.player.endVideo(); // the next one follows
        idle(100);
        assertEquals("Xk3vQ9pLm2A", activity.player.getVideoId());
        assertTrue(shownPlaying(activity, 2));

        activity.player.endVideo(); // the list ends after the last one
        assertNull(activity.player.getVideoId());
        idle(100);

        activity.recycler.findViewHolderForAdapterPosition(0).itemView.performClick(); // PLAY_ITEM
        idle(100);
        assertEquals("Pq7Rt2Vw9Yz", activity.player.getVideoId());
        assertEquals(posts.get(0).Title, activity.title.getText().toString());
        assertTrue(shownPlaying(activity, 0));

        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        assertEquals(activity.getString(R.string.confirm_exit), ShadowToast.getTextOfLatestToast());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
