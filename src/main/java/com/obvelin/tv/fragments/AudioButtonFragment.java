/*
 * Mini-player bar for the background audio service. While resumed it registers two broadcast
 * receivers: one drives the progress bar and live flag, the other sets the title and artwork.
 * onResume also asks the service to resend its metadata. The bar shows only while
 * MediaPlayerService runs. Tapping the title opens the full player unless the stream is live, and
 * the close button broadcasts a terminate request.
 */
package com.obvelin.tv.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.obvelin.tv.MyApp;
import com.obvelin.tv.R;
import com.obvelin.tv.activities.AudioPlayerActivity;
import com.obvelin.tv.services.audio.MediaPlayerService;
import com.obvelin.tv.utils.Utils;
import com.squareup.picasso.Picasso;

public class AudioButtonFragment extends Fragment {
    View mainLayout, terminateButton, titleWrapper;
    ProgressBar progressBar;
    TextView title;
    ImageView image;
    /**
     * Set by each progress broadcast and read by the title click to block opening the full player
     * for live streams.
     */
    boolean isLiveStream        =   false;
    private BroadcastReceiver progressbarReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int duration                    =   intent.getIntExtra(MediaPlayerService.DURATION_NUMERIC, 0);
            // A missing or non-positive duration marks the stream as live, which makes the bar
            // indeterminate and resets the artwork to the placeholder. Otherwise a duration of
            // 180000 and a progress of 60000 fill one third of the bar.
            isLiveStream                    =   duration<=0;
            progressBar.setIndeterminate(isLiveStream);
            if(!isLiveStream){
                progressBar.setMax(duration);
                progressBar.setProgress(intent.getIntExtra(MediaPlayerService.PROGRESS_NUMERIC, 0));
            }else{
                image.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.no_image));
            }
            // Visibility is rechecked on every update, so the bar hides once the service stops
            // running.
            mainLayout.setVisibility(MyApp.isServiceRunning(getActivity(), MediaPlayerService.class) ? View.VISIBLE : View.GONE);
        }
    };
    private BroadcastReceiver updateUIReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateUIMeta(intent.getStringExtra(MediaPlayerService.SONG_IMAGE_URL), intent.getStringExtra(MediaPlayerService.SONG_TITLE));
        }
    };

    private void terminateAudioPlayerService() {
        if(getActivity() != null){
            getActivity().sendBroadcast(new Intent(MediaPlayerService.TERMINATE_AUDIO_SERVICE));
        }
    }
    public AudioButtonFragment() {
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mainLayout      =   inflater.inflate(R.layout.fragment_audio_button, container, false);
        terminateButton =   mainLayout.findViewById(R.id.terminate_button);
        titleWrapper    =   mainLayout.findViewById(R.id.title_wrapper);
        progressBar     =   mainLayout.findViewById(R.id.play_progress);
        progressBar.setIndeterminate(false);
        title           =   mainLayout.findViewById(R.id.title);
        image           =   mainLayout.findViewById(R.id.image);
        titleWrapper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(getActivity() == null || isLiveStream)
                    return;
                getActivity().startActivity(new Intent(getActivity(), AudioPlayerActivity.class));
            }
        });

        terminateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                terminateAudioPlayerService();
            }
        });
        return mainLayout;
    }

    @Override
    public void onResume() {
        super.onResume();
        if(getActivity() == null)
            return;
        mainLayout.setVisibility(MyApp.isServiceRunning(getActivity(), MediaPlayerService.class) ? View.VISIBLE : View.GONE);
        // Requesting metadata on resume refreshes the title and image, since no broadcasts were
        // received while paused.
        getActivity().sendBroadcast(new Intent(MediaPlayerService.REQUEST_SONG_META));
        getActivity().registerReceiver(progressbarReceiver, new IntentFilter(MediaPlayerService.PROGRESSBAR_RECEIVER));
        getActivity().registerReceiver(updateUIReceiver, new IntentFilter(MediaPlayerService.UPDATE_PLAYER_UI_RECEIVER));
    }

    @Override
    public void onPause() {
        super.onPause();
        if(getActivity() == null)
            return;
        // Pairs with the registration in onResume. Unregistering a receiver that is not registered
        // throws IllegalArgumentException, so both calls must stay in these matching callbacks.
        getActivity().unregisterReceiver(progressbarReceiver);
        getActivity().unregisterReceiver(updateUIReceiver);
    }

    private void updateUIMeta(String imageUrl, String title) {
        this.title.setText(title);
        // With no URL the current image is kept. Otherwise Picasso shows the placeholder while
        // loading and on error.
        if(Utils.exists(imageUrl)){
        Picasso.get().load(imageUrl).placeholder(R.drawable.no_image).error(R.drawable.no_image).into(this.image);
         }
    }
}
