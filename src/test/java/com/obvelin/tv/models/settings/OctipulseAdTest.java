/*
 * Checks OctipulseAd.getType on pairs of adType and provider: type names match regardless of case,
 * and unknown or missing names give BANNER.
 */
package com.obvelin.tv.models.settings;

import static org.junit.Assert.assertEquals;

import com.obvelin.tv.enums.AdsType;

import org.junit.Test;

/** How the server's ad type and provider names map onto the kinds the app handles. */
public class OctipulseAdTest {

    @Test
    public void getTypeMapsServerNamesOntoAdKinds() {
        assertEquals(AdsType.BANNER, ad("banner", "dfp").getType());
        // Upper-case DFP still gives BANNER, so provider names are matched regardless of case too.
        assertEquals(AdsType.BANNER, ad("mobileBanner", "DFP").getType());
        assertEquals(AdsType.BANNER, ad("banner", "admob").getType());
        assertEquals(AdsType.INTERSTITIAL, ad("Interstitial", "dfp").getType());
        assertEquals(AdsType.INTERSTITIAL, ad("interstitial", "admob").getType());
        assertEquals(AdsType.NATIVE, ad("native", null).getType());
        assertEquals(AdsType.VAST, ad("mvast", null).getType());
        assertEquals(AdsType.VAST, ad("Vast", null).getType());
        // unknown or missing names fall back to a banner
        assertEquals(AdsType.BANNER, ad("mobileBanner", "admob").getType());
        assertEquals(AdsType.BANNER, ad("pre-roll", "admob").getType());
        assertEquals(AdsType.BANNER, ad(null, "dfp").getType());
    }

    /**
     * Sets only adType and provider on a new OctipulseAd; a null argument leaves that field null.
     */
    private static OctipulseAd ad(String type, String provider) {
        OctipulseAd ad = new OctipulseAd();
        ad.adType = type;
        ad.provider = provider;
        return ad;
    }
}
