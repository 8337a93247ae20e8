/*
 * Loads AdMob banners, native ads and interstitials into an activity and reports their outcomes
 * through AnalyticsHelper. handleAd is the entry point: it picks one OctipulseAd, shuffling a list
 * first, and dispatches on its type to loadBanner, loadNativeAd or startAdmobInterstitial. Banner
 * sizes come from parseAdSize and failure codes become text through parseCode. The interstitial
 * retry counter is static state shared by every interstitial this class starts.
 */
package com.obvelin.tv.helpers;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.obvelin.tv.MyApp;
import com.obvelin.tv.R;
import com.obvelin.tv.enums.AdsType;
import com.obvelin.tv.models.settings.OctipulseAd;
import com.obvelin.tv.utils.Utils;

import java.util.Collections;
import java.util.List;

public class AdsHelper {

    /**
     * Consecutive interstitial load failures across all interstitials. Any successful load resets
     * it to 0, and it is compared against maxReloads before a retry.
     */
    private static int adLoadFails = 0;
    /**
     * Retry ceiling. With 3, the first failure (count 1) and second failure (count 2) each start a
     * new load, and the third failure (count 3) ends the chain.
     */
    private static int maxReloads = 3;

    /**
     * Builds a unified native ad request. Only on success is a view inflated from layout, filled
     * with the headline and first image, and inserted at index 0 so it sits above the container's
     * existing children. Failures are only logged.
     */
    public static void loadNativeAd(final String adId, final int layout, final Activity activity, final ViewGroup container) {
        AdLoader adLoader = new AdLoader.Builder(activity, adId)
                .withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(int i) {
                        String message = AdsHelper.parseCode(i);
                        Log.i("Banner ", adId + ": " + message);
                    }
                })
                .forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                    @Override
                    public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                        // The layout's root must be a UnifiedNativeAdView for this cast to
                        // succeed. With a null parent, the root's layout attributes are not
                        // applied.
                        UnifiedNativeAdView adView = (UnifiedNativeAdView) activity.getLayoutInflater().inflate(layout, null);

                        TextView txt_title = adView.findViewById(R.id.title);
                        ImageView img = adView.findViewById(R.id.image);

                        txt_title.setText(unifiedNativeAd.getHeadline());
                        // The image view is optional in the layout. The title view is not, because
                        // its text is set unconditionally.
                        if (img != null && Utils.exists(unifiedNativeAd.getImages())) {
                            img.setImageDrawable(unifiedNativeAd.getImages().get(0).getDrawable());
                        }
                        container.addView(adView, 0);
                    }
                })
                .build();
        adLoader.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Uses a fixed 320x240 custom size rather than one of the predefined AdSize constants.
     */
    public static void loadBanner(final String adId, Context context, ViewGroup container) {
        loadBanner(adId, new AdSize(320, 240), context, container);
    }

    public static void loadBanner(final String adId, final String sizeCode, Context context, ViewGroup container) {
        loadBanner(adId, parseAdSize(sizeCode), context, container);
    }

    /**
     * Maps a size code to an AdSize, e.g. "300x250" gives MEDIUM_RECTANGLE. A size that
     * Utils.exists rejects falls back to BANNER. Any unrecognized code, such as "250x250", reaches
     * the default branch and gives SMART_BANNER, as "smart" does.
     */
    public static AdSize parseAdSize(String size) {
        if (Utils.exists(size))
            switch (size) {
                case "468x60":
                    return AdSize.FULL_BANNER;
                case "728x90":
                    return AdSize.LEADERBOARD;
                case "320x50":
                    return AdSize.BANNER;
                case "300x250":
                    return AdSize.MEDIUM_RECTANGLE;
                case "320x100":
                    return AdSize.LARGE_BANNER;
                case "smart":
                default:
                    return AdSize.SMART_BANNER;
            }
        return AdSize.BANNER;
    }

    /**
     * Creates the banner view and attaches a listener that records failures and opens in analytics
     * under the id and the size's toString. It then starts the request and adds the view to the
     * container at once, so the view is in the layout before any ad arrives.
     */
    public static void loadBanner(final String adId, final AdSize adSize, Context context, ViewGroup container) {
        AdView adView = new AdView(context);
        adView.setAdUnitId(adId);
        adView.setAdSize(adSize);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdFailedToLoad(int i) {
                String message = AdsHelper.parseCode(i);
                Log.i("Banner ", adId + ": " + message);

                // Sent with loaded=false, which AnalyticsHelper turns into the fail event.
                AnalyticsHelper.TrackAds(adId, adSize.toString(), false);
            }

            @Override
            public void onAdOpened() {
                // An opened ad is recorded as a success event; a plain load is not tracked.
                AnalyticsHelper.TrackAds(adId, adSize.toString(), true);
            }

            @Override
            public void onAdLeftApplication() {
            }

            @Override
            public void onAdClosed() {
            }
        });
        adView.loadAd(new AdRequest.Builder().build());
        container.addView(adView);
    }

    /**
     * Builds a banner descriptor with a fixed unit id and the type stored as the AdsType name
     * string.
     */
    public static OctipulseAd testBanner() {
        OctipulseAd banner = new OctipulseAd();
        banner.adId = "ca-app-pub-3940256099942544/6300978111";
        banner.adType = com.obvelin.tv.enums.AdsType.BANNER.name();
        return banner;
    }

    /**
     * Same as testBanner, but for an interstitial with its own fixed unit id.
     */
    public static OctipulseAd testInterstitial() {
        OctipulseAd interstitial = new OctipulseAd();
        interstitial.adId = "ca-app-pub-3940256099942544/1033173712";
        interstitial.adType = com.obvelin.tv.enums.AdsType.INTERSTITIAL.name();
        return interstitial;
    }

    /**
     * Same as testBanner, but for a native ad with its own fixed unit id.
     */
    public static OctipulseAd testNativeAd() {
        OctipulseAd nativeAd = new OctipulseAd();
        nativeAd.adId = "ca-app-pub-3940256099942544/2247696110";
        nativeAd.adType = com.obvelin.tv.enums.AdsType.NATIVE.name();
        return nativeAd;
    }

    /**
     * Returns true whenever the activity and the ad are non-null, even if nothing is loaded. That
     * includes a banner or native ad with a null container and VAST ads, which only the players use.
     */
    public static boolean handleAd(Activity context, OctipulseAd mainAd, ViewGroup container) {
        // A null activity or a null ad is the only case that returns false.
        if (context != null && mainAd != null) {
            // Types other than these three pass through with no action and still return true.
            switch (mainAd.getType()) {
                case BANNER:
                    if (container != null)
                        loadBanner(mainAd.adId, mainAd.adSize, context, container);
                    break;
                case INTERSTITIAL:
                    startAdmobInterstitial(context, mainAd);
                    break;
                case NATIVE:
                    if (container != null)
                        loadNativeAd(mainAd.adId, R.layout.native_ad, context, container);
                    break;
            }
            return true;
        } else return false;
    }

    /**
     * Picks one ad at random by shuffling the caller's list in place and taking the first entry; a
     * single entry needs no shuffle. The chosen ad is passed on whatever its type, so an
     * interstitial ignores the container.
     */
    public static boolean handleAd(Activity context, List<OctipulseAd> ads, LinearLayout container) {
        if (context != null && Utils.exists(ads)) {
            if (ads.size() > 1)
                Collections.shuffle(ads);
            return handleAd(context, ads.get(0), container);
        } else {
            return false;
        }
    }

    /**
     * Shuffles the caller's list in place and returns the first interstitial found, so repeated
     * calls may return different interstitials. Returns null when there is no list or no
     * interstitial in it.
     */
    public static OctipulseAd getInterstitial(List<OctipulseAd> ads) {
        if (Utils.exists(ads)) {
            Collections.shuffle(ads);
            for (OctipulseAd ad :
                    ads) {
                if (ad.getType() == AdsType.INTERSTITIAL)
                    return ad;
            }
        }
        return null;
    }

    /**
     * Creates an interstitial, starts loading it and returns it so the caller can show it; returns
     * null for a null ad. After each close, the listener loads a fresh ad into the same object.
     */
    public static InterstitialAd startAdmobInterstitial(final Activity activity, final OctipulseAd ad) {
        if (ad != null) {
            // Uses the activity's base context rather than the activity itself.
            final InterstitialAd admobInterstitial = new InterstitialAd(activity.getBaseContext());
            admobInterstitial.setAdUnitId(ad.adId.trim());
            admobInterstitial.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    AnalyticsHelper.TrackAds(ad, true);
                    adLoadFails = 0;
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    // Each retry goes through a recursive call that builds a new InterstitialAd
                    // with its own listener. The retried ad therefore lands in that new object,
                    // not in the instance returned by the first call.
                    adLoadFails++;
                    // Retry only while the same activity is in front and the retry limit is not reached
                    if (MyApp.ACTIVITY == activity)
                        if (adLoadFails < maxReloads)
                            startAdmobInterstitial(activity, ad);

                    AnalyticsHelper.TrackAds(ad, false);
                }

                @Override
                public void onAdClosed() {
                    // Requests the next ad right after a close so the same instance has one ready
                    // for its next show.
                    admobInterstitial.loadAd(new AdRequest.Builder()
                            .addTestDevice("1E3CAC63FA58B7D20868CCCD60E792D9")
                            .build());
                }
            });

            admobInterstitial.loadAd(new AdRequest.Builder()
                    .addTestDevice("1E3CAC63FA58B7D20868CCCD60E792D9")
                    .build());
            return admobInterstitial;
        }

        return null;

    }

    /**
     * Translates the load-failure codes 0 to 3 into text for logging; any other code yields an
     * empty string.
     */
    public static String parseCode(int errorCode) {
        switch (errorCode) {
            case 0:
                return "Internal Error";
            case 1:
                return "Invalid Request";
            case 2:
                return "Network Error";
            case 3:
                return "No Fill";
            default:
                return "";
        }
    }
}
