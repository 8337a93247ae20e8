// Stand-in for the YouTube Android Player API (not served): the Activity a YouTubePlayerView lives in.
package com.google.android.youtube.player;

import android.app.Activity;

/**
 * The stand-in player keeps no state tied to its host's lifecycle, so a plain Activity hosts it.
 */
public class YouTubeBaseActivity extends Activity {
}
