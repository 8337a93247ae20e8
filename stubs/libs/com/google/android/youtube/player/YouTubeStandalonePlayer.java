// Stand-in for the YouTube Android Player API (not served): the intent that plays one video full screen.
package com.google.android.youtube.player;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public class YouTubeStandalonePlayer {
    public static final String EXTRA_VIDEO_ID = "video_id";

    /**
     * A VIEW intent for the video's watch page, which a player app or a browser can handle; the
     * video id also travels as an extra.
     */
    public static Intent createVideoIntent(Activity activity, String developerKey, String videoId) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/watch?v=" + Uri.encode(videoId)));
        intent.putExtra(EXTRA_VIDEO_ID, videoId);
        return intent;
    }
}
