package com.obvelin.tv.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.os.Bundle;
import android.os.SystemClock;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.obvelin.tv.AppTestBase;
import com.obvelin.tv.R;
import com.obvelin.tv.activities.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.io.IOException;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Ads as the server's widgets and posts carry them. Under Robolectric the ads SDK (the real
 * play-services-ads) ends every load in onAdFailedToLoad(0) once its 60 s request timeout passes,
 * so the failed-load path is what runs here; a loaded ad cannot be had.
 */
@Config(shadows = ShadowFirebaseAnalytics.class)
public class AdsHelperTest extends AppTestBase {

    /** The ads SDK gives up on a request 60 s (of Robolectric's clock) after starting it. */
    private static final long SDK_TIMEOUT_MS = 60000;

    @Before
    public void resetAdState() throws Exception {
        ShadowFirebaseAnalytics.clear();
        setStatic("com.obvelin.tv.helpers.AdsHelper", "adLoadFails", 0);
    }

    /**
     * The podcasts page ends with three ad-only widgets: a DFP banner of 300x250, an interstitial
     * and a native ad. (That leaving the page shows the interstitial cannot be observed here: it
     * never loads.)
     */
    @Test
    public void aPagesAdsAreLoadedByTypeAndTheirFailedLoadsTracked() throws IOException {
        cacheServerSettings();
        MainActivity main = start(MainActivity.class);
        tapMenuItem(main, "بودكاست");

        ViewGroup widgets = main.findViewById(R.id.widgets_container);
        waitFor("the banner", () -> adViewIn(widgets) != null);
        AdView banner = adViewIn(widgets);
        assertEquals("placeholder-banner-unit", banner.getAdUnitId());
        assertEquals(AdSize.MEDIUM_RECTANGLE, banner.getAdSize());

        waitForSdk("the banner's failure to be tracked", () -> !failures("placeholder-banner-unit").isEmpty());
        assertEquals(AdSize.MEDIUM_RECTANGLE.toString(), failures("placeholder-banner-unit").get(0).getString("type"));
        // the interstitial: the first load and two retries fail while the page is in front
        for (int i = 1; i <= 3; i++) {
            int count = i;
            waitForSdk("interstitial failure " + i, () -> failures("placeholder-interstitial-unit").size() == count);
        }
        assertEquals("INTERSTITIAL", failures("placeholder-interstitial-unit").get(0).getString("type"));
        // a native ad's failure is only logged
        waitForSdk("the native ad's failure", () -> logged("Banner ", "placeholder-native-unit: Internal Error"));

        // a fourth interstitial load would have failed within two more timeouts
        long end = SystemClock.uptimeMillis() + 2 * SDK_TIMEOUT_MS;
        while (SystemClock.uptimeMillis() < end)
            idle(1000);
        assertEquals(3, failures("placeholder-interstitial-unit").size());
    }

    @Test
    public void parseAdSizeGivesTheNamedSizeAndFallsBack() {
        assertEquals(AdSize.FULL_BANNER, AdsHelper.parseAdSize("468x60"));
        assertEquals(AdSize.LEADERBOARD, AdsHelper.parseAdSize("728x90"));
        assertEquals(AdSize.BANNER, AdsHelper.parseAdSize("320x50"));
        assertEquals(AdSize.MEDIUM_RECTANGLE, AdsHelper.parseAdSize("300x250"));
        assertEquals(AdSize.LARGE_BANNER, AdsHelper.parseAdSize("320x100"));
        assertEquals(AdSize.SMART_BANNER, AdsHelper.parseAdSize("smart"));
        assertEquals(AdSize.SMART_BANNER, AdsHelper.parseAdSize("250x300"));
        assertEquals(AdSize.BANNER, AdsHelper.parseAdSize(""));
        assertEquals(AdSize.BANNER, AdsHelper.parseAdSize(null));
    }

    /**
     * Runs Robolectric's clock in 1 s steps until the condition holds, 60 s at most (of real
     * time): the ads SDK starts its request timeout on its own thread, so one long step could
     * pass before the timeout is even set.
     */
    private static void waitForSdk(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 60000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end)
                fail("timed out waiting for " + what);
            idle(1000);
        }
    }

    private static List<Bundle> failures(String adId) {
        return ShadowFirebaseAnalytics.events("OctipulseAds_Fail", "id", adId);
    }

    private static boolean logged(String tag, String message) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag))
            if (message.equals(item.msg))
                return true;
        return false;
    }

    private static AdView adViewIn(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++)
            if (group.getChildAt(i) instanceof AdView)
                return (AdView) group.getChildAt(i);
        return null;
    }
}
