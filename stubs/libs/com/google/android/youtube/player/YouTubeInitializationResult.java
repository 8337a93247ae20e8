// Stand-in for the YouTube Android Player API (not served): outcome of a service check or player initialization.
package com.google.android.youtube.player;

public enum YouTubeInitializationResult {
    SUCCESS,
    SERVICE_MISSING
}
