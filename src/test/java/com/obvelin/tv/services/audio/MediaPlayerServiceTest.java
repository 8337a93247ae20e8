/*
 * Drives audio playback through MediaHelper and MediaPlayerService and checks that the main
 * screen's audio button fragment follows it. The podcast test queues two episodes and waits for
 * the second to start once the first ends. It then sends a new track while the service runs, opens
 * the player screen from the button and terminates the service. The live test reaches MainActivity
 * through the splash and welcome screens and plays the stream behind the live button.
 */
package com.obvelin.tv.services.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obvelin.tv.PlaybackTestBase;
import com.obvelin.tv.R;
import com.obvelin.tv.activities.AudioPlayerActivity;
import com.obvelin.tv.activities.MainActivity;
import com.obvelin.tv.activities.SplashScreenActivity;
import com.obvelin.tv.activities.WelcomeActivity;
import com.obvelin.tv.helpers.MediaHelper;
import com.obvelin.tv.models.post.Post;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.util.List;

public class MediaPlayerServiceTest extends PlaybackTestBase {

    /**
     * Looks the fragment up by its container id; a missing fragment makes getView throw a
     * NullPointerException.
     */
    private static View fragmentView(MainActivity main, int id) {
        return main.getSupportFragmentManager().findFragmentById(id).getView();
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /**
     * Scans every broadcast the application sent during the test, so an earlier one with the same
     * action also counts.
     */
    private static boolean sent(String action) {
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents())
            if (action.equals(intent.getAction()))
                return true;
        return false;
    }

    @Test
    public void podcastsPlayInTurnAndTheMainScreensAudioButtonFollowsThem() throws Exception {
        cacheServerSettings();
        MainActivity main = start(MainActivity.class);
        List<Post> podcasts = serverPosts("107", "108");
        String first = mediaUrl("audio/107.mp3"), second = mediaUrl("audio/108.mp3");
        // The short first track ends soon, so the second follows; 1500 also comes back as the
        // progress bar's maximum.
        playable(first, 1500);
        playable(second, 90000);

        MediaHelper.startMedia(podcasts, 0);
        MediaPlayerService service = runStartedAudioService();
        View button = fragmentView(main, R.id.audio_button_fragment);
        ProgressBar progress = button.findViewById(R.id.play_progress);
        waitFor("the first episode on the audio button", () -> playing(first) && button.getVisibility() == View.VISIBLE
                && text(button, R.id.title).equals(podcasts.get(0).Title) && progress.getMax() == 1500);

        waitFor("the second episode after the first ends", () -> playing(second)
                && text(button, R.id.title).equals(podcasts.get(1).Title));

        // a new track while the service plays goes to it as a broadcast
        MediaHelper.startMedia(podcasts, 0);
        assertTrue(sent(MediaPlayerService.PLAY_NEW_AUDIO));
        // While the service runs, startMedia reaches it through the PLAY_NEW_AUDIO broadcast and
        // starts no new service.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
        waitFor("the first episode again", () -> playing(first));

        button.findViewById(R.id.title_wrapper).performClick();
        AudioPlayerActivity player = follow(AudioPlayerActivity.class);
        TextView playerTitle = player.findViewById(R.id.audio_title);
        waitFor("the player screen", () -> playerTitle.getText().toString().equals(podcasts.get(0).Title));

        button.findViewById(R.id.terminate_button).performClick();
        // Lets the stop request run before checking that the service stopped itself.
        idle(100);
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void theLiveButtonPlaysTheStreamFromTheSettings() {
        start(SplashScreenActivity.class);
        // Here the splash leads to the welcome screen, and its skip button goes on to
        // MainActivity.
        follow(WelcomeActivity.class).findViewById(R.id.skip).performClick();
        MainActivity main = follow(MainActivity.class);
        String live = mediaUrl("live/radio.mp3");
        playable(live, 3600000);

        View liveButton = fragmentView(main, R.id.live_audio_button_fragment);
        assertEquals(View.VISIBLE, liveButton.getVisibility());
        liveButton.findViewById(R.id.play).performClick();
        runStartedAudioService();
        View button = fragmentView(main, R.id.audio_button_fragment);
        ProgressBar progress = button.findViewById(R.id.play_progress);
        // A live stream shows the live_audio string as its title and an indeterminate progress bar
        // rather than a length.
        waitFor("the live stream on the audio button", () -> playing(live)
                && text(button, R.id.title).equals(main.getString(R.string.live_audio)) && progress.isIndeterminate());

        // a live stream has no player screen
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        // Clearing the queue first means a null below shows that the tap itself started no
        // activity.
        app.clearNextStartedActivities();
        button.findViewById(R.id.title_wrapper).performClick();
        assertNull(app.getNextStartedActivity());
    }
}
