package com.obvelin.tv;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.google.android.youtube.player.YouTubeApiServiceUtil;
import com.google.firebase.FirebaseApp;
import com.google.firebase.provider.FirebaseInitProvider;
import com.obvelin.engage.api.EngageAPI;
import com.obvelin.engage.api.ParticipationAPI;
import com.obvelin.stub.StubServer;
import com.obvelin.tv.adapters.NavigationMenuAdapter;
import com.obvelin.tv.adapters.SubNavigationMenuAdapter;
import com.obvelin.tv.helpers.CacheHelper;
import com.obvelin.tv.utils.Constants;
import com.squareup.picasso.PicassoProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

/**
 * Runs the app under Robolectric against the stand-in server from stubs/server, started once on a
 * free loopback port. Robolectric keeps static state between tests, so the app's and the SDKs'
 * singletons are reset before each test.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public abstract class AppTestBase {

    protected static StubServer server;
    private final List<ActivityController<?>> controllers = new ArrayList<>();

    @Before
    public void startAppAgainstStubServer() throws Exception {
        if (server == null)
            server = StubServer.start(0);
        // the settings that point the app at its servers
        Constants.API_BASE = server.contentBase();
        ParticipationAPI.API_BASE = server.participationBase();
        EngageAPI.API_BASE = "";
        MyApp.ACTIVITY = null;
        NavigationMenuAdapter.current_position = 0;
        SubNavigationMenuAdapter.current_position = 0;
        YouTubeApiServiceUtil.setServiceAvailable(false);
        setStatic("com.obvelin.engage.models.UserFavorites", "instance", null);
        // the library providers that the manifest declares and Robolectric does not start
        FirebaseApp.clearInstancesForTest();
        Robolectric.setupContentProvider(FirebaseInitProvider.class, "com.obvelin.tv.firebaseinitprovider");
        setStatic("com.squareup.picasso.Picasso", "singleton", null);
        Robolectric.setupContentProvider(PicassoProvider.class, "com.obvelin.tv.com.squareup.picasso");
        setStatic("com.facebook.FacebookSdk", "sdkInitialized", Boolean.FALSE);
    }

    @After
    public void closeActivities() {
        for (ActivityController<?> controller : controllers) {
            try {
                controller.pause().stop().destroy();
            } catch (RuntimeException ignored) {
                // already finished
            }
        }
        idle(200);
    }

    /** Stores the server's settings the way the splash does, for tests that start past it. */
    protected static void cacheServerSettings() throws IOException {
        CacheHelper.setString(Constants.CONFIGS_KEY, get(server.contentBase() + "configs"));
        CacheHelper.setBoolean(Constants.FIRST_RUN, false);
    }

    protected static String get(String url) throws IOException {
        try (Scanner scanner = new Scanner(new java.net.URL(url).openStream(), "UTF-8")) {
            return scanner.useDelimiter("\\A").hasNext() ? scanner.next() : "";
        }
    }

    protected <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup().visible();
        controllers.add(controller);
        idle(100);
        return controller.get();
    }

    protected <T extends Activity> T start(Class<T> type) {
        return start(type, new Intent(RuntimeEnvironment.getApplication(), type));
    }

    /** Waits for the next activity the app starts, checks its type and starts it. */
    protected <T extends Activity> T follow(Class<T> type) {
        Intent next = nextStartedActivity();
        assertNotNull("no activity was started", next);
        if (!next.getComponent().getClassName().equals(type.getName()))
            fail("started " + next.getComponent().getClassName() + ", expected " + type.getName());
        return start(type, next);
    }

    protected static Intent nextStartedActivity() {
        final Intent[] next = new Intent[1];
        waitFor("an activity to start", () ->
                (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Runs the main looper (and its delayed tasks) until the condition holds or 30 s pass. */
    protected static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end)
                fail("timed out waiting for " + what);
            idle(50);
        }
    }

    protected static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void setStatic(String className, String field, Object value) throws Exception {
        Field f = Class.forName(className).getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, value);
    }
}
