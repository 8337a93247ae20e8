package com.obvelin.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;

import androidx.appcompat.app.AppCompatActivity;

import com.obvelin.tv.models.post.Post;
import com.obvelin.tv.services.audio.MediaPlayerService;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Helpers for the media tests: the server's posts, the platform player (Robolectric's
 * ShadowMediaPlayer) told which URLs it can play, and the audio service run the way the system
 * runs a started service.
 */
public abstract class PlaybackTestBase extends AppTestBase {

    private final List<MediaPlayer> players = new ArrayList<>();

    @Before
    public void watchMediaPlayers() {
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
    }

    protected static List<Post> serverPosts(String... ids) throws IOException {
        List<Post> posts = new ArrayList<>();
        for (String id : ids)
            posts.add(serverPost(id));
        return posts;
    }

    /** A plain screen to start media from, as MyApp.ACTIVITY. */
    protected AppCompatActivity host() {
        AppCompatActivity host = start(AppCompatActivity.class);
        MyApp.ACTIVITY = host;
        return host;
    }

    /** The platform player can open the URL; its media lasts durationMs and prepares in 20 ms. */
    protected static void playable(String url, int durationMs) {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(durationMs, 20));
    }

    /** The platform media player created last. */
    protected MediaPlayer lastPlayer() {
        return players.isEmpty() ? null : players.get(players.size() - 1);
    }

    /** Whether the player created last plays the URL. */
    protected boolean playing(String url) {
        MediaPlayer player = lastPlayer();
        return player != null && player.isPlaying() && DataSource.toDataSource(url).equals(shadowOf(player).getDataSource());
    }

    /**
     * Does what the system does with the MediaPlayerService the app asked to start: creates it,
     * hands it the start command and lists it among the running services.
     */
    protected MediaPlayerService runStartedAudioService() {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertNotNull("no service was started", intent);
        assertEquals(MediaPlayerService.class.getName(), intent.getComponent().getClassName());
        ServiceController<MediaPlayerService> controller = Robolectric.buildService(MediaPlayerService.class, intent)
                .create().startCommand(0, 1);
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = intent.getComponent();
        ActivityManager manager = (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(manager).setServices(Collections.singletonList(running));
        return controller.get();
    }
}
