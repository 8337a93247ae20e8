package com.obvelin.tv.services.audio;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.obvelin.tv.helpers.AnalyticsHelper;
import com.obvelin.tv.models.post.Audio;
import com.obvelin.tv.utils.StorageUtil;
import com.obvelin.tv.utils.Utils;

import java.io.IOException;
import java.util.List;

/**
 * Plays the audio queue kept by StorageUtil. Screens talk to it with broadcasts only: they ask for
 * the current title and image with REQUEST_SONG_META, receive the playback progress every second
 * on PROGRESSBAR_RECEIVER, and end it with TERMINATE_AUDIO_SERVICE.
 */
public class MediaPlayerService extends Service {

    /**
     * Int extras of PROGRESSBAR_RECEIVER, in milliseconds. A duration of 0 or less means a live
     * stream.
     */
    public static final String DURATION_NUMERIC = "com.obvelin.tv.audio.DURATION_NUMERIC";
    public static final String PROGRESS_NUMERIC = "com.obvelin.tv.audio.PROGRESS_NUMERIC";
    /**
     * String extras of UPDATE_PLAYER_UI_RECEIVER.
     */
    public static final String SONG_IMAGE_URL = "com.obvelin.tv.audio.SONG_IMAGE_URL";
    public static final String SONG_TITLE = "com.obvelin.tv.audio.SONG_TITLE";

    /**
     * Actions the service listens to.
     */
    public static final String TERMINATE_AUDIO_SERVICE = "com.obvelin.tv.audio.TERMINATE_AUDIO_SERVICE";
    public static final String REQUEST_SONG_META = "com.obvelin.tv.audio.REQUEST_SONG_META";
    /**
     * Seeks the current item to the PROGRESS_NUMERIC extra.
     */
    public static final String SEEK_TO = "com.obvelin.tv.audio.SEEK_TO";
    /**
     * Sent by MediaHelper after it stored a new queue and index.
     */
    public static final String PLAY_NEW_AUDIO = "club.octipulse.taha.PlayNewAudio";

    /**
     * Actions the service sends.
     */
    public static final String PROGRESSBAR_RECEIVER = "com.obvelin.tv.audio.PROGRESSBAR_RECEIVER";
    public static final String UPDATE_PLAYER_UI_RECEIVER = "com.obvelin.tv.audio.UPDATE_PLAYER_UI_RECEIVER";

    private static final long PROGRESS_INTERVAL = 1000;

    private MediaPlayer mediaPlayer;
    private boolean prepared = false;
    private List<Audio> audioList;
    private int audioIndex = -1;
    private Audio activeAudio;
    private StorageUtil storage;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private final Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            Intent progress = new Intent(PROGRESSBAR_RECEIVER);
            if (prepared && activeAudio != null && !activeAudio.isLive) {
                progress.putExtra(DURATION_NUMERIC, mediaPlayer.getDuration());
                progress.putExtra(PROGRESS_NUMERIC, mediaPlayer.getCurrentPosition());
            } else {
                // While a live stream plays, or while an item is still loading, there is no
                // position to show.
                progress.putExtra(DURATION_NUMERIC, 0);
                progress.putExtra(PROGRESS_NUMERIC, 0);
            }
            sendBroadcast(progress);
            handler.postDelayed(this, PROGRESS_INTERVAL);
        }
    };

    private final BroadcastReceiver playNewAudio = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            playStoredAudio();
        }
    };

    private final BroadcastReceiver requestSongMeta = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            sendSongMeta();
        }
    };

    private final BroadcastReceiver seekTo = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (prepared && activeAudio != null && !activeAudio.isLive) {
                mediaPlayer.seekTo(intent.getIntExtra(PROGRESS_NUMERIC, 0));
            }
        }
    };

    private final BroadcastReceiver terminate = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            stopSelf();
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        storage = new StorageUtil(this);
        registerReceiver(playNewAudio, new IntentFilter(PLAY_NEW_AUDIO));
        registerReceiver(requestSongMeta, new IntentFilter(REQUEST_SONG_META));
        registerReceiver(seekTo, new IntentFilter(SEEK_TO));
        registerReceiver(terminate, new IntentFilter(TERMINATE_AUDIO_SERVICE));
        handler.post(progressUpdater);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        playStoredAudio();
        return START_NOT_STICKY;
    }

    /**
     * Plays the item of the stored queue at the stored index. Without a playable item the
     * service ends.
     */
    private void playStoredAudio() {
        audioList = storage.loadAudioList();
        audioIndex = storage.loadAudioIndex();
        if (!Utils.exists(audioList) || audioIndex < 0 || audioIndex >= audioList.size()) {
            stopSelf();
            return;
        }
        playAudio(audioList.get(audioIndex));
    }

    private void playAudio(Audio audio) {
        releasePlayer();
        activeAudio = audio;
        if (!Utils.exists(audio.url)) {
            playNext();
            return;
        }
        if (audio.isLive) {
            AnalyticsHelper.TrackAudioLiveStream(audio.url);
        }
        sendSongMeta();

        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioAttributes(new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_MEDIA)
                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                .build());
        mediaPlayer.setOnPreparedListener(mp -> {
            prepared = true;
            mp.start();
            // Sent again now that the item plays, for screens that showed it as loading.
            sendSongMeta();
        });
        mediaPlayer.setOnCompletionListener(mp -> playNext());
        mediaPlayer.setOnErrorListener((mp, what, extra) -> {
            // An item that cannot be played is skipped.
            playNext();
            return true;
        });
        try {
            mediaPlayer.setDataSource(audio.url);
            mediaPlayer.prepareAsync();
        } catch (IOException | IllegalArgumentException | IllegalStateException | SecurityException e) {
            e.printStackTrace();
            playNext();
        }
    }

    /**
     * Moves to the next item of the queue; after the last one the service ends.
     */
    private void playNext() {
        if (audioList != null && audioIndex + 1 < audioList.size()) {
            audioIndex++;
            storage.storeAudioIndex(audioIndex);
            playAudio(audioList.get(audioIndex));
        } else {
            stopSelf();
        }
    }

    private void sendSongMeta() {
        if (activeAudio == null) {
            return;
        }
        Intent meta = new Intent(UPDATE_PLAYER_UI_RECEIVER);
        meta.putExtra(SONG_TITLE, activeAudio.title);
        meta.putExtra(SONG_IMAGE_URL, activeAudio.imageUrl);
        sendBroadcast(meta);
    }

    private void releasePlayer() {
        prepared = false;
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacks(progressUpdater);
        unregisterReceiver(playNewAudio);
        unregisterReceiver(requestSongMeta);
        unregisterReceiver(seekTo);
        unregisterReceiver(terminate);
        releasePlayer();
        super.onDestroy();
    }
}
