/*
 * Checks the response cache kept in DatabaseHelper under generateKey keys. The first test runs the
 * splash online so it caches the settings response. It then runs the splash again after
 * goOffline(), with the stored configs string emptied, and expects MainActivity's navigation menu
 * to come from the cache. The second test checks that a swipe-to-refresh removes the cached home
 * page, and that push code -3 removes the cached settings, whether it reaches the messaging
 * service or arrives as the splash's postid extra.
 */
package com.obvelin.tv.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.messaging.RemoteMessage;
import com.obvelin.tv.AppTestBase;
import com.obvelin.tv.R;
import com.obvelin.tv.activities.MainActivity;
import com.obvelin.tv.activities.SplashScreenActivity;
import com.obvelin.tv.services.notification.FirebaseMessagingService;
import com.obvelin.tv.utils.Constants;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The response cache that ApiHelper.LoadData keeps (DatabaseHelper, under generateKey(url)). */
public class OfflineCacheTest extends AppTestBase {

    /** The splash's settings request caches under "configs". */
    private static final String SETTINGS = ApiHelper.generateKey("configs");

    @Test
    public void theSettingsTheSplashCachedAreShownWithoutANetwork() {
        // With FIRST_RUN false the splash goes on to MainActivity, which the next line asserts.
        CacheHelper.setBoolean(Constants.FIRST_RUN, false);
        start(SplashScreenActivity.class);
        assertEquals(MainActivity.class.getName(), nextStartedActivity().getComponent().getClassName());
        assertNotNull(DatabaseHelper.getFromCache(null, SETTINGS));

        goOffline();
        // With the stored configs string empty, the cached settings response is the only source
        // left for the menu.
        CacheHelper.setString(Constants.CONFIGS_KEY, "");
        start(SplashScreenActivity.class);
        MainActivity main = follow(MainActivity.class);
        RecyclerView navigation = main.findViewById(R.id.main_navigation);
        waitFor("the cached main menu", () -> navigation.getChildCount() > 0);
        assertEquals("الرئيسية", ((TextView) navigation.getChildAt(0).findViewById(R.id.title)).getText().toString());
    }

    @Test
    public void swipeToRefreshAndPushCodeMinus3EmptyTheEntryTheyName() throws Exception {
        cacheServerSettings();
        MainActivity main = start(MainActivity.class);
        String home = ApiHelper.generateKey("posts?section=home");
        waitFor("the home page to be cached", () -> DatabaseHelper.getFromCache(main, home) != null);
        // Offline, the refresh cannot cache the home page again, so the null below shows that the
        // refresh removed the entry.
        goOffline();
        refreshListener(main.findViewById(R.id.activity_main_swipe_refresh_layout)).onRefresh();
        assertNull(DatabaseHelper.getFromCache(main, home));

        String settings = get(server.contentBase() + "configs");
        // Refills the settings entry with the server's configs response, so the push below has an
        // entry to remove.
        DatabaseHelper.setCache(main, SETTINGS, settings);
        FirebaseMessagingService service = Robolectric.buildService(FirebaseMessagingService.class).get();
        service.onMessageReceived(new RemoteMessage.Builder("app@push.example")
                .addData("postid", "-3").addData("title", "").addData("body", "").build());
        assertNull(DatabaseHelper.getFromCache(main, SETTINGS));

        // the same code when the notification opens the splash
        DatabaseHelper.setCache(main, SETTINGS, settings);
        start(SplashScreenActivity.class, new Intent(RuntimeEnvironment.getApplication(), SplashScreenActivity.class)
                .putExtra("postid", "-3"));
        assertNull(DatabaseHelper.getFromCache(main, SETTINGS));
    }
}
