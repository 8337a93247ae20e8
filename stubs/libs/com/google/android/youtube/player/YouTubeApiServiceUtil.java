// Stand-in for the YouTube Android Player API (not served): checks whether the player service is installed.
package com.google.android.youtube.player;

import android.content.Context;

/**
 * There is no player service on this device, so the check reports it missing until
 * setServiceAvailable(true) says otherwise.
 */
public class YouTubeApiServiceUtil {
    private static YouTubeInitializationResult serviceStatus = YouTubeInitializationResult.SERVICE_MISSING;

    public static YouTubeInitializationResult isYouTubeApiServiceAvailable(Context context) {
        return serviceStatus;
    }

    public static void setServiceAvailable(boolean available) {
        serviceStatus = available ? YouTubeInitializationResult.SUCCESS : YouTubeInitializationResult.SERVICE_MISSING;
    }
}
