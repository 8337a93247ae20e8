/*
 * Checks RateApp's launch counting and rating prompt, stored through CacheHelper under
 * LAUNCH_COUNT, FIRST_LAUNCH_DATE, DISABLE_RATE and USER_RATED. Each answer is logged to analytics
 * as an app_rating event, which ShadowFirebaseAnalytics records. The first test counts launches
 * through taps on the home menu item, and the second calls app_launched directly.
 * FIRST_LAUNCH_DATE is backdated instead of waiting days.
 */
package com.obvelin.tv.widgets;

import static com.obvelin.tv.helpers.ShadowFirebaseAnalytics.events;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;

import androidx.appcompat.app.AlertDialog;

import com.obvelin.tv.AppTestBase;
import com.obvelin.tv.activities.MainActivity;
import com.obvelin.tv.helpers.CacheHelper;
import com.obvelin.tv.helpers.ShadowFirebaseAnalytics;
import com.obvelin.tv.utils.Constants;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;

/** The rate-app prompt: 7 launches (navigation taps) and 3 days after the first launch. */
@Config(shadows = ShadowFirebaseAnalytics.class)
public class RateAppTest extends AppTestBase {

    private static final String HOME = "الرئيسية";
    /**
     * One day in milliseconds: 86,400,000.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;
    private MainActivity main;

    @Before
    public void startMain() throws IOException {
        // The recorded events are static in the shadow, so clearing them keeps indices such as
        // get(0) and get(1) counting only this test's events.
        ShadowFirebaseAnalytics.clear();
        cacheServerSettings();
        main = start(MainActivity.class);
    }

    @Test
    public void aNavigationTapPastTheThresholdsAsksOnceAndNeverIsRemembered() {
        firstLaunchedDaysAgo(3);
        for (int i = 0; i < 6; i++)
            tapMenuItem(main, HOME);
        assertEquals(6, CacheHelper.getLong(Constants.LAUNCH_COUNT, 0));
        // Six launches three days in are one short of the seven needed, so there is no prompt yet.
        assertNull(prompt());

        tapMenuItem(main, HOME);
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(CacheHelper.getBoolean(Constants.DISABLE_RATE, false));
        // Never logs -1 and sets DISABLE_RATE, after which a further tap shows nothing.
        assertEquals(-1, events("app_rating").get(0).getInt("app_rating"));

        tapMenuItem(main, HOME);
        assertNull(prompt());
    }

    @Test
    public void countingNeedsBothThresholdsStartsOverAfterLaterAndStopsOnceRated() {
        long before = System.currentTimeMillis();
        for (int i = 0; i < 9; i++)
            RateApp.app_launched(main);
        assertNull(prompt());
        assertEquals(9, CacheHelper.getLong(Constants.LAUNCH_COUNT, 0));
        // The first app_launched stores the current time as the first launch date; 5000 ms allows
        // for the calls in between.
        assertEquals(before, CacheHelper.getLong(Constants.FIRST_LAUNCH_DATE, 0), 5000);

        CacheHelper.setLong(Constants.FIRST_LAUNCH_DATE, System.currentTimeMillis() - DAY * 3 + 60000);
        RateApp.app_launched(main);
        // Ten launches are enough, but the first launch is a minute short of three days, so there
        // is no prompt.
        assertNull(prompt());
        firstLaunchedDaysAgo(3);
        RateApp.app_launched(main);
        answer(DialogInterface.BUTTON_NEUTRAL);
        // Later logs 0 and starts counting over: the count drops to 0 and the first launch date
        // resets to now.
        assertEquals(0, events("app_rating").get(0).getInt("app_rating"));
        assertEquals(0, CacheHelper.getLong(Constants.LAUNCH_COUNT, -1));
        assertEquals(System.currentTimeMillis(), CacheHelper.getLong(Constants.FIRST_LAUNCH_DATE, 0), 5000);

        firstLaunchedDaysAgo(3);
        for (int i = 0; i < 6; i++)
            RateApp.app_launched(main);
        assertNull(prompt());
        RateApp.app_launched(main);
        answer(DialogInterface.BUTTON_POSITIVE);
        assertTrue(CacheHelper.getBoolean(Constants.USER_RATED, false));
        // This is index 1 because the Later answer logged index 0; rating also opens the store
        // page.
        assertEquals(1, events("app_rating").get(1).getInt("app_rating"));
        Intent store = nextStartedActivity();
        assertEquals("market://details?id=" + main.getPackageName(), store.getDataString());

        RateApp.app_launched(main);
        // Once the app is rated, a further launch leaves the count at the 7 it had reached.
        assertEquals(7, CacheHelper.getLong(Constants.LAUNCH_COUNT, 0));
    }

    /** The preferences of an app first launched that many days ago (the device clock is real). */
    private static void firstLaunchedDaysAgo(int days) {
        CacheHelper.setLong(Constants.FIRST_LAUNCH_DATE, System.currentTimeMillis() - DAY * days);
    }

    /** Taps an answer of the showing prompt; the dialog handles it on the main looper. */
    private static void answer(int button) {
        assertNotNull("no rating prompt", prompt());
        prompt().getButton(button).performClick();
        idle(100);
        assertNull(prompt());
    }

    /** The rating prompt when it is showing. */
    private static AlertDialog prompt() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A dismissed dialog reads as null here, which answer() and the assertNull checks rely on.
        return dialog instanceof AlertDialog && dialog.isShowing() ? (AlertDialog) dialog : null;
    }
}
