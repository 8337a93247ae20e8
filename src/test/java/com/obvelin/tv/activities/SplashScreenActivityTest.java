/*
 * Runs SplashScreenActivity through its routes and checks where each one leads by following or
 * reading the next started activity, service or shown sheet. Cached settings, the first-run flag
 * and Constants.API_BASE set up each route; some tests point API_BASE at a server built without
 * menus or at a closed port. launchFromNotification rebuilds the extras a tapped notification
 * carries, and topicQueue reads the messaging SDK's pending topic operations, which
 * SettingsActivityTest also uses.
 */
package com.obvelin.tv.activities;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.obvelin.engage.activities.LoginActivity;
import com.obvelin.stub.StubServer;
import com.obvelin.tv.AppTestBase;
import com.obvelin.tv.MyApp;
import com.obvelin.tv.R;
import com.obvelin.tv.helpers.CacheHelper;
import com.obvelin.tv.helpers.DatabaseHelper;
import com.obvelin.tv.models.notification.NotificationTopicItem;
import com.obvelin.tv.models.settings.AppSettings;
import com.obvelin.tv.models.settings.NavigationMenuItem;
import com.obvelin.tv.services.audio.MediaPlayerService;
import com.obvelin.tv.utils.Constants;
import com.obvelin.tv.utils.StorageUtil;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * The splash's routes: first run, later starts with the live stream, settings without a main menu,
 * an unreachable server, and launches from a notification. (Fresh install → welcome → skip → main →
 * next start → main is AppStartTest.)
 */
public class SplashScreenActivityTest extends AppTestBase {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void firstRunCachesTheSettingsRegistersTheirTopicsAndWelcomesWithLogin() {
        // With nothing cached, the splash treats the start as a first run and goes to
        // WelcomeActivity.
        start(SplashScreenActivity.class);
        WelcomeActivity welcome = follow(WelcomeActivity.class);

        AppSettings settings = MyApp.InitializeConfigs();
        for (NotificationTopicItem topic : settings.Topics) {
            assertTrue(topic.topic, topic.isRegistered());
            // Every topic in the cached settings is marked registered and has a subscribe entry in
            // the queue.
            assertTrue(topicQueue(), topicQueue().contains("S!" + topic.topic));
        }
        assertTrue("LoginFragment shown", welcome.findViewById(R.id.join).isShown());
        welcome.findViewById(R.id.join).performClick();
        // The join button leads to LoginActivity from the engage module.
        assertEquals(LoginActivity.class.getName(), nextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void laterStartKeepsTheHttpTopMenuItemAsTheLiveStreamThatTheMainScreenPlays() throws IOException {
        cacheServerSettings();
        // the server's top-menu item "live" (data.json) points at {base}media/live/radio.mp3
        String stream = mediaUrl("live/radio.mp3");
        // a dynamic link reaching the splash: the lookup fails under Robolectric and the start goes on
        start(SplashScreenActivity.class, new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://obvelin.example/posts/103"), app, SplashScreenActivity.class));
        MainActivity main = follow(MainActivity.class);
        // Waits for the log tag showing the link lookup has failed, so the rest of the test runs
        // after that path.
        waitFor("the dynamic-link failure", () -> !ShadowLog.getLogsForTag("dynamic links").isEmpty());

        // The http top-menu item is cached as the audio stream.
        assertEquals(stream, CacheHelper.getString("audio_stream"));
        // No cached top-menu item keeps an http Url, so the stream item was taken out of the menu.
        for (NavigationMenuItem item : MyApp.InitializeConfigs().Menus.TopMenu)
            assertFalse(item.Url, item.Url.startsWith("http"));

        main.getSupportFragmentManager().findFragmentById(R.id.live_audio_button_fragment)
                .getView().findViewById(R.id.play).performClick();
        // Play starts MediaPlayerService, and the first entry of the stored audio list is the
        // stream.
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(MediaPlayerService.class.getName(), service.getComponent().getClassName());
        assertEquals(stream, new StorageUtil(app).loadAudioList().get(0).url);
    }

    @Test
    public void settingsWithoutAMainMenuShowTheNoResultSheetAndOpenNothing() throws IOException {
        CacheHelper.setBoolean(Constants.FIRST_RUN, false);
        // Serves a copy of data.json without settings.Menus.
        StubServer noMenus = StubServer.start(0, dataWithoutMenus());
        try {
            Constants.API_BASE = noMenus.contentBase();
            start(SplashScreenActivity.class);
            waitFor("the no-result sheet", () -> sheetSays(R.string.no_result_found));
            // Idles for the animation time plus 500 ms, so a start delayed by the animation would
            // already have happened before the null check.
            idle(app.getResources().getInteger(R.integer.animation_duration) + 500);
            assertNull(shadowOf(app).getNextStartedActivity());
        } finally {
            noMenus.stop();
        }
    }

    @Test
    public void unreachableServerGetsThreeTriesThenTheRetrySheetWhoseRetryLoadsAgain() throws IOException {
        // Nothing listens at this base, so every load fails.
        Constants.API_BASE = closedPortBase();
        SplashScreenActivity splash = start(SplashScreenActivity.class);
        waitFor("the retry sheet", () -> sheetSays(R.string.failed_to_connect));
        // requestCount 4 means three loads and a fourth call that shows the sheet instead of
        // loading.
        assertEquals("three loads, then the sheet on the fourth call", 4, splash.requestCount);

        // Pointing back at the working server before the click lets the retry load succeed, and
        // since it is still a first run it goes to welcome.
        Constants.API_BASE = server.contentBase();
        ShadowDialog.getLatestDialog().findViewById(R.id.gohome_layout).performClick();
        follow(WelcomeActivity.class);
    }

    @Test
    public void notificationExtrasPickTheScreen() throws IOException {
        cacheServerSettings();

        // A numeric postid opens PostDetailsActivity with that id and isnotification set.
        Intent post = launchFromNotification("103", null);
        assertEquals(PostDetailsActivity.class.getName(), post.getComponent().getClassName());
        assertEquals("103", post.getStringExtra("postid"));
        assertTrue(post.getBooleanExtra("isnotification", false));

        // "-1" opens the main screen on its settings page instead of the default item.
        Intent settings = launchFromNotification("-1", null);
        assertEquals(MainActivity.class.getName(), settings.getComponent().getClassName());
        assertFalse(settings.getBooleanExtra("loadDefaultItem", true));
        assertEquals("settings", settings.getStringExtra("url"));

        // "-2" with a version above the installed one opens the store page for this package.
        Intent store = launchFromNotification("-2", MyApp.getAppVersion() + 1);
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=" + app.getPackageName(), store.getDataString());

        // no newer version, or cleared settings: the settings load and the main screen opens
        launchFromNotification("-2", MyApp.getAppVersion());
        follow(MainActivity.class);
        DatabaseHelper.setCache(null, "configs", "{}");
        launchFromNotification("-3", null);
        follow(MainActivity.class);
        assertNull("cached settings shown", shownSheet());

        // "0" restarts the splash with no extras.
        Intent splash = launchFromNotification("0", null);
        assertEquals(SplashScreenActivity.class.getName(), splash.getComponent().getClassName());
        assertNull(splash.getExtras());
    }

    @Test
    public void topMenuItemWithoutAUrlIsNoStreamAndTheMainScreenOpens() throws IOException {
        CacheHelper.setBoolean(Constants.FIRST_RUN, false);
        JsonObject settings = JsonParser.parseString(get(server.contentBase() + "configs")).getAsJsonObject();
        // Removes Url from the second top-menu item; the start must still reach the main screen.
        settings.getAsJsonObject("Menus").getAsJsonArray("TopMenu").get(1).getAsJsonObject().remove("Url");
        DatabaseHelper.setCache(null, "configs", settings.toString());
        start(SplashScreenActivity.class);
        follow(MainActivity.class);
    }

    @Test
    public void firstRunWithCachedSettingsWelcomesOnceAlsoAfterTheServersAnswer() throws IOException {
        JsonObject settings = JsonParser.parseString(get(server.contentBase() + "configs")).getAsJsonObject();
        // Without EngageConfigs the cached settings differ from the server's, so the later answer
        // can be seen replacing them.
        settings.remove("EngageConfigs");
        DatabaseHelper.setCache(null, "configs", settings.toString());
        start(SplashScreenActivity.class);
        follow(WelcomeActivity.class);
        waitFor("the server's settings", () -> CacheHelper.getString(Constants.CONFIGS_KEY).contains("EngageConfigs"));
        // Once the server's settings are cached, nothing new is started, so welcome opens only
        // once.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /** Starts the splash as a tapped notification does; returns what it started, or null. */
    private Intent launchFromNotification(String postId, Integer version) {
        // The version extra, when given, is sent as a string.
        Intent intent = new Intent(app, SplashScreenActivity.class)
                .putExtra("postid", postId)
                .putExtra("title", "عنوان الإشعار");
        if (version != null)
            intent.putExtra("version", version.toString());
        start(SplashScreenActivity.class, intent);
        return shadowOf(app).getNextStartedActivity();
    }

    /** The messaging SDK's queue of topic operations ("S!topic" subscribe, "U!topic" unsubscribe). */
    static String topicQueue() {
        // Reads the SDK's shared preferences file and key, and returns an empty string when
        // nothing is queued.
        return RuntimeEnvironment.getApplication().getSharedPreferences("com.google.android.gms.appid", 0)
                .getString("topic_operation_queue", "");
    }

    private boolean sheetSays(int message) {
        return app.getString(message).equals(shownSheet());
    }

    private static File dataWithoutMenus() throws IOException {
        // The stub.data system property can point at another data file.
        String path = System.getProperty("stub.data", "stubs/server/data.json");
        JsonObject data = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(path)), UTF_8)).getAsJsonObject();
        data.getAsJsonObject("settings").remove("Menus");
        // The temp file is removed when the JVM exits.
        File file = File.createTempFile("data-no-menus", ".json");
        file.deleteOnExit();
        Files.write(file.toPath(), data.toString().getBytes(UTF_8));
        return file;
    }
}
