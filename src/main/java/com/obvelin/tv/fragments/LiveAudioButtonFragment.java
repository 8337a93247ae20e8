/*
 * Play button for a live audio stream whose URL is read from the cache under "audio_stream". The
 * button hides itself when no URL is stored. A tap passes the prepared live Media to
 * MediaHelper.startAudioFile.
 */
package com.obvelin.tv.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.obvelin.tv.R;
import com.obvelin.tv.helpers.CacheHelper;
import com.obvelin.tv.helpers.MediaHelper;
import com.obvelin.tv.models.post.Media;
import com.obvelin.tv.utils.Utils;

public class LiveAudioButtonFragment extends Fragment {
    View mainLayout;
    ImageView play;
    Media media;
    public LiveAudioButtonFragment() {
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mainLayout      =   inflater.inflate(R.layout.audio_live_button, container, false);
        play            =   mainLayout.findViewById(R.id.play);
        play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startStreaming();
            }
        });
        // Must run after inflation, because loadMedia may hide mainLayout.
        loadMedia();
        return mainLayout;
    }

    public void loadMedia() {
        // A fresh Media is built on each view creation, so a changed cached URL is picked up the
        // next time the view is created. Title and caption come from string resources.
        media   =   new Media();
        media.Caption       =   getResources().getString(R.string.app_name);
        media.Title         =   getResources().getString(R.string.live_audio);
        media.mediaUrl = CacheHelper.getString("audio_stream");
        media.type          =   "audio";
        media.isLive        =   true;

        if(!Utils.exists(media.mediaUrl))
            mainLayout.setVisibility(View.GONE);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public void startStreaming(){

        MediaHelper.startAudioFile(media);
    }
}
