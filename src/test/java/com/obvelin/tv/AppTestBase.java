package com.obvelin.tv;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.youtube.player.YouTubeApiServiceUtil;
import com.google.firebase.FirebaseApp;
import com.google.firebase.provider.FirebaseInitProvider;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obvelin.engage.api.EngageAPI;
import com.obvelin.engage.api.ParticipationAPI;
import com.obvelin.stub.StubServer;
import com.obvelin.tv.activities.MainActivity;
import com.obvelin.tv.activities.PostDetailsActivity;
import com.obvelin.tv.adapters.NavigationMenuAdapter;
import com.obvelin.tv.adapters.SubNavigationMenuAdapter;
import com.obvelin.tv.helpers.CacheHelper;
import com.obvelin.tv.models.post.Post;
import com.obvelin.tv.models.widget.Widget;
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
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

/**
 * Runs the app under Robolectric against the stand-in server from stubs/server, started once on a
 * free loopback port. Robolectric keeps static state between tests, so the app's and the SDKs'
 * singletons are reset before each test. The steps that tests of several screens take are here too.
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
        try (Scanner scanner = new Scanner(new URL(url).openStream(), "UTF-8")) {
            return scanner.useDelimiter("\\A").hasNext() ? scanner.next() : "";
        }
    }

    /** POSTs to the Engage server with the given headers and returns the body. */
    protected static String engage(String pathAndQuery, Map<String, String> headers) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(server.engageBase() + pathAndQuery).openConnection();
        connection.setRequestMethod("POST");
        headers.forEach(connection::setRequestProperty);
        connection.setDoOutput(true);
        connection.getOutputStream().close();
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    protected static String encode(String value) {
        return URLEncoder.encode(value, StandardCharsets.UTF_8);
    }

    /** The address of a file the server serves under /media/. */
    protected static String mediaUrl(String path) {
        return server.contentBase().replace("/api/", "/media/") + path;
    }

    /** A post as the server's details endpoint gives it. */
    protected static Post serverPost(String id) throws IOException {
        List<Widget> widgets = new Gson().fromJson(get(server.contentBase() + "posts/" + id),
                new TypeToken<List<Widget>>() {}.getType());
        return widgets.get(0).Posts.get(0);
    }

    /** An API base on a loopback port that nothing listens on. */
    protected static String closedPortBase() throws IOException {
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            return "http://127.0.0.1:" + socket.getLocalPort() + "/api/";
        }
    }

    /** The device has no active network. */
    protected static void goOffline() {
        ConnectivityManager connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        shadowOf(connectivity).setActiveNetworkInfo(null);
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

    /** How a pushed post opens its details: by id, fetched from the server. */
    protected static Intent pushedPost(String postId) {
        return new Intent(RuntimeEnvironment.getApplication(), PostDetailsActivity.class)
                .putExtra("isnotification", true)
                .putExtra("postid", postId)
                .putExtra("post_title", "");
    }

    /** Opens the details screen by post id, as a notification does, and waits for the post. */
    protected PostDetailsActivity openDetails(String postId) {
        PostDetailsActivity activity = start(PostDetailsActivity.class, pushedPost(postId));
        waitFor("post " + postId, () -> activity.post != null);
        return activity;
    }

    /** Taps the navigation item with that title; the menu navigates 250 ms after the tap. */
    protected static void tapMenuItem(MainActivity main, String title) {
        RecyclerView navigation = main.findViewById(R.id.main_navigation);
        waitFor("the menu item " + title, () -> menuItem(navigation, title) != null);
        menuItem(navigation, title).performClick();
        idle(300);
    }

    private static View menuItem(RecyclerView navigation, String title) {
        for (int i = 0; i < navigation.getChildCount(); i++) {
            View row = navigation.getChildAt(i);
            if (title.contentEquals(((TextView) row.findViewById(R.id.title)).getText()))
                return row.findViewById(R.id.main_layout);
        }
        return null;
    }

    /** What a swipe on the layout runs. */
    protected static SwipeRefreshLayout.OnRefreshListener refreshListener(SwipeRefreshLayout layout) throws Exception {
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        return (SwipeRefreshLayout.OnRefreshListener) listener.get(layout);
    }

    /** The message of the last "result" sheet (Utils.ShowSheetDialog) still showing, or null. */
    protected static String shownSheet() {
        Dialog sheet = latestSheet();
        return sheet == null ? null : ((TextView) sheet.findViewById(R.id.result_message)).getText().toString();
    }

    protected static Dialog latestSheet() {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            Dialog dialog = dialogs.get(i);
            if (dialog.isShowing() && dialog.findViewById(R.id.result_message) != null)
                return dialog;
        }
        return null;
    }

    /** The first view of the given type under root. */
    protected static <T extends View> T find(View root, Class<T> type) {
        return type.cast(first(root, type::isInstance));
    }

    /** The first view under root, root included, that matches, depth first. */
    protected static View first(View root, Predicate<View> match) {
        if (match.test(root))
            return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = first(((ViewGroup) root).getChildAt(i), match);
                if (found != null)
                    return found;
            }
        }
        return null;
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
