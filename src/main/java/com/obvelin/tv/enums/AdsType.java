package com.obvelin.tv.enums;

/**
 * Ad kinds. OctipulseAd.getType maps server names onto these with valueOf after upper-casing.
 */
public enum AdsType {
    BANNER,
    INTERSTITIAL,
    NATIVE,
    VAST
}
