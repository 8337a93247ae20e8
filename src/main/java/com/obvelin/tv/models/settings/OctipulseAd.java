/*
 * Holds one ad definition whose fields come from JSON names given by Gson annotations. getType
 * maps the adType and provider strings onto the AdsType enum. The mid-roll start time and period
 * are read as plain ints.
 */
package com.obvelin.tv.models.settings;

import com.google.gson.annotations.SerializedName;
import com.obvelin.tv.enums.AdsType;

import java.io.Serializable;

public class OctipulseAd implements Serializable {

    @SerializedName("AdId")
    public String adId;

    @SerializedName("PublisherId")
    public String smaatoPublisherId;

    @SerializedName("Provider")
    public String provider;

    @SerializedName("Size")
    public String adSize;

    @SerializedName("AdType")
    public String adType;

    @SerializedName("AdSubType")
    public String adSubType;

    @SerializedName("StartTime")
    public int midRollStartTime;

    @SerializedName("Period")
    public int midRollPeriod;

    @SerializedName("DestinationUrl")
    public String destinationUrl;

    @SerializedName("mediaUrl")
    public String mediaUrl;

    @SerializedName("VideoUnits")
    public String VideoUnits;

    /**
     * The explicit tests are checked in order, and the first one that matches wins. INTERSTITIAL
     * and BANNER/mobileBanner map directly only when provider is "dfp", ignoring case. NATIVE,
     * VAST and "mvast" map regardless of provider.
     */
    public AdsType getType() {
        try {
            if(adType.equalsIgnoreCase(AdsType.INTERSTITIAL.name()) && provider.equalsIgnoreCase("dfp"))
                return AdsType.INTERSTITIAL;
            else if (adType.equalsIgnoreCase(AdsType.NATIVE.name()))
                return AdsType.NATIVE;
            else if (adType.equalsIgnoreCase(AdsType.VAST.name()) || adType.equalsIgnoreCase("mvast"))
                return AdsType.VAST;
            else if((adType.equalsIgnoreCase(AdsType.BANNER.name()) || adType.equalsIgnoreCase("mobileBanner")) && provider.equalsIgnoreCase("dfp"))
                return AdsType.BANNER;
            // Otherwise the text has hyphens replaced by underscores and is upper-cased, so
            // "pre-roll" would look up PRE_ROLL.
            return AdsType.valueOf(adType.replaceAll("-", "_").toUpperCase());
        } catch (Exception e) {
            // Any exception falls back to BANNER. Examples are a null adType, a null provider when
            // the first test reaches it, or valueOf finding no matching constant.
            return AdsType.BANNER;
        }
    }
}
