/*
 * Extends the base splash screen by playing the bundled intro video in its VideoView, addressed
 * through an android.resource URI built from the package name and raw resource id.
 */
package com.obvelin.tv.activities;

import android.net.Uri;
import android.os.Bundle;
import android.widget.VideoView;

import com.obvelin.tv.R;

public class SplashScreenActivity extends BaseSplashScreenActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Custom video splash
        VideoView videoView = findViewById(R.id.video_splash);
        String path = "android.resource://" + getPackageName() + "/" + R.raw.intro;
        videoView.setVideoURI(Uri.parse(path));
        videoView.start();
    }
}
