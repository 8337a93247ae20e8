package com.obvelin.tv.activities;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector.MappedTrackInfo;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector.SelectionOverride;
import com.google.android.exoplayer2.trackselection.TrackSelector;
import com.obvelin.tv.R;
import com.obvelin.tv.adapters.PlaylistAdapter;
import com.obvelin.tv.models.post.Media;
import com.obvelin.tv.models.post.Post;
import com.obvelin.tv.utils.Constants;
import com.obvelin.tv.utils.Utils;
import com.obvelin.tv.widgets.exoplayer.TrackSelectionHelper;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Plays a stream, or a playlist of stream posts, with the platform player. The quality dialog
 * lists the variants of an HLS master playlist; choosing one plays that variant from the same
 * position, and the default plays the master again. A media's VAST ad plays before it.
 */
public class OctividPlayer extends AppCompatActivity implements TrackSelector.InvalidationListener {

    /**
     * The tracks are all offered to this one video renderer.
     */
    private static final int VIDEO_RENDERER = 0;
    private static final Pattern BANDWIDTH = Pattern.compile("[:,]BANDWIDTH=(\\d+)");
    private static final Pattern RESOLUTION = Pattern.compile("[:,]RESOLUTION=(\\d+)x(\\d+)");
    private static final Pattern MEDIA_FILE = Pattern.compile("<MediaFile(?:\\s[^>]*)?>\\s*(?:<!\\[CDATA\\[)?\\s*([^\\s<\\]]+)");

    private VideoView videoView;
    private ProgressBar loading;
    private TextView title;
    private View qualityButton;
    private RecyclerView playlist;
    private PlaylistAdapter adapter;

    private final MappingTrackSelector trackSelector = new MappingTrackSelector();
    private final OkHttpClient client = new OkHttpClient();
    /**
     * The URL of the media as given; a chosen variant replaces playingUrl only.
     */
    private String mediaUrl;
    private String playingUrl;
    /**
     * The VAST ad's MediaFile while it plays before mediaUrl.
     */
    private String adUrl;
    private int pendingSeek = 0;

    public static Intent createSingleMediaIntent(Activity activity, Media media) {
        Intent intent = new Intent(activity, OctividPlayer.class);
        intent.putExtra(Constants.MEDIA, media);
        return intent;
    }

    /**
     * The posts are copied into an ArrayList, so any list can be passed.
     */
    public static Intent createPlaylistIntent(Activity activity, List<Post> posts, int startIndex) {
        Intent intent = new Intent(activity, OctividPlayer.class);
        intent.putExtra(Constants.POSTS, new ArrayList<>(posts));
        intent.putExtra(Constants.PLAYLIST_INDEX, startIndex);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_octivid_player);

        videoView = findViewById(R.id.video_view);
        loading = findViewById(R.id.loading);
        title = findViewById(R.id.video_title);
        qualityButton = findViewById(R.id.quality_button);
        playlist = findViewById(R.id.playlist);

        trackSelector.init(this);
        qualityButton.setEnabled(false);
        qualityButton.setOnClickListener(v -> showQualityDialog());

        // The platform controls (play/pause, seek); the VideoView anchors them to its parent.
        videoView.setMediaController(new MediaController(this));
        videoView.setOnPreparedListener(this::onPrepared);
        videoView.setOnCompletionListener(mp -> {
            if (adUrl != null) {
                adUrl = null;
                play(mediaUrl);
            } else {
                playNext();
            }
        });
        videoView.setOnErrorListener((mp, what, extra) -> {
            // The platform shows its own error message and then reports completion.
            loading.setVisibility(View.GONE);
            return false;
        });
        videoView.setOnInfoListener((mp, what, extra) -> {
            if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                loading.setVisibility(View.VISIBLE);
            } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
                loading.setVisibility(View.GONE);
            }
            return false;
        });

        if (savedInstanceState != null) {
            pendingSeek = savedInstanceState.getInt(Constants.CURRENT_POSITION, 0);
        }

        List<Post> posts = (List<Post>) getIntent().getSerializableExtra(Constants.POSTS);
        if (Utils.exists(posts)) {
            startPlaylist(posts, savedInstanceState);
        } else {
            playlist.setVisibility(View.GONE);
            Media media = (Media) getIntent().getSerializableExtra(Constants.MEDIA);
            if (media == null) {
                finish();
                return;
            }
            playMedia(media);
        }
    }

    private void startPlaylist(List<Post> posts, Bundle savedInstanceState) {
        // Posts without a main media have nothing to play, so they are left out.
        List<Post> playable = new ArrayList<>();
        for (Post post : posts) {
            if (post.getMainMedia() != null) {
                playable.add(post);
            }
        }
        adapter = new PlaylistAdapter(playable, this);
        if (adapter.getItemCount() == 0) {
            finish();
            return;
        }

        int index;
        if (savedInstanceState != null) {
            index = savedInstanceState.getInt(Constants.PLAYLIST_INDEX, 0);
        } else {
            // The start index counts the given posts; the adapter keeps only the playable ones, so
            // the start post's media is looked up there.
            int startIndex = getIntent().getIntExtra(Constants.PLAYLIST_INDEX, 0);
            index = startIndex >= 0 && startIndex < posts.size()
                    ? adapter.DATASET.indexOf(posts.get(startIndex).getMainMedia()) : 0;
        }
        PlaylistAdapter.CURRENT_PLAYLIST_ITEM = index >= 0 && index < adapter.getItemCount() ? index : 0;

        playlist.setLayoutManager(new LinearLayoutManager(this));
        playlist.setAdapter(adapter);
        playlist.scrollToPosition(PlaylistAdapter.CURRENT_PLAYLIST_ITEM);
        playMedia(adapter.DATASET.get(PlaylistAdapter.CURRENT_PLAYLIST_ITEM));
    }

    private void playMedia(Media media) {
        title.setText(Utils.exists(media.Title) ? media.Title : media.Caption);
        mediaUrl = Utils.exists(media.getMediaURL()) ? media.getMediaURL() : media.getUrl();
        adUrl = null;
        if (!Utils.exists(mediaUrl)) {
            return;
        }
        mapSingleTrack(mediaUrl);
        if (mediaUrl.toLowerCase().contains(Constants.STREAM_EXTENSION)) {
            fetchVariants(mediaUrl);
        }
        // A pre-roll plays only from the start; a resumed media goes on where it was.
        HttpUrl vastTag = pendingSeek == 0 ? HttpUrl.parse(media.getVastAd()) : null;
        if (vastTag != null) {
            playAdBefore(mediaUrl, vastTag);
        } else {
            play(mediaUrl);
        }
    }

    /**
     * Plays the first MediaFile of the VAST document at the tag, then the media. Without one, or
     * when the request fails, the media plays at once.
     */
    private void playAdBefore(final String url, HttpUrl vastTag) {
        loading.setVisibility(View.VISIBLE);
        client.newCall(new Request.Builder().url(vastTag).build()).enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                e.printStackTrace();
                playAfterAd(url, null);
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) {
                HttpUrl ad = null;
                try {
                    Matcher mediaFile = MEDIA_FILE.matcher(response.body().string());
                    if (response.isSuccessful() && mediaFile.find()) {
                        // A relative MediaFile is taken from the document's address.
                        ad = response.request().url().resolve(mediaFile.group(1));
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    response.close();
                }
                playAfterAd(url, ad);
            }
        });
    }

    private void playAfterAd(final String url, final HttpUrl ad) {
        runOnUiThread(() -> {
            // The answer may come after another item started playing.
            if (isFinishing() || !url.equals(mediaUrl)) {
                return;
            }
            adUrl = ad != null ? ad.toString() : null;
            play(ad != null ? adUrl : url);
        });
    }

    private void play(String url) {
        playingUrl = url;
        loading.setVisibility(View.VISIBLE);
        videoView.setVideoURI(Uri.parse(url));
    }

    private void onPrepared(MediaPlayer mp) {
        loading.setVisibility(View.GONE);
        if (pendingSeek > 0) {
            videoView.seekTo(pendingSeek);
            pendingSeek = 0;
        }
        videoView.start();
    }

    private void playNext() {
        if (adapter != null && PlaylistAdapter.CURRENT_PLAYLIST_ITEM + 1 < adapter.getItemCount()) {
            // Goes through the adapter's broadcast, like a tap on the list.
            adapter.playItem(PlaylistAdapter.CURRENT_PLAYLIST_ITEM + 1, this);
        }
    }

    /**
     * Until the variants are known, the stream is its only track.
     */
    private void mapSingleTrack(String url) {
        List<Format> formats = new ArrayList<>();
        formats.add(new Format(url, Format.NO_VALUE, Format.NO_VALUE, Format.NO_VALUE));
        mapTracks(formats);
    }

    private void mapTracks(List<Format> formats) {
        TrackGroupArray groups = new TrackGroupArray(new TrackGroup(formats.toArray(new Format[0])));
        // A chosen variant is pinned; switching between variants is left to the platform player
        // when it plays the master playlist.
        trackSelector.setCurrentMappedTrackInfo(new MappedTrackInfo(new TrackGroupArray[] {groups}));
        qualityButton.setEnabled(true);
    }

    /**
     * Reads the #EXT-X-STREAM-INF entries of an HLS master playlist into one Format per variant.
     */
    private void fetchVariants(final String url) {
        Request request = new Request.Builder().url(url).build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                e.printStackTrace();
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                if (!response.isSuccessful() || response.body() == null) {
                    response.close();
                    return;
                }
                HttpUrl base = response.request().url();
                String[] lines = response.body().string().split("\\r?\\n");
                final List<Format> variants = new ArrayList<>();
                for (int i = 0; i < lines.length; i++) {
                    if (!lines[i].startsWith("#EXT-X-STREAM-INF:")) {
                        continue;
                    }
                    String info = lines[i];
                    // The variant's URI is the next line that is not a tag or blank.
                    int next = i + 1;
                    while (next < lines.length && (lines[next].trim().isEmpty() || lines[next].startsWith("#"))) {
                        next++;
                    }
                    if (next == lines.length) {
                        break;
                    }
                    HttpUrl variantUrl = base.resolve(lines[next].trim());
                    if (variantUrl == null) {
                        continue;
                    }
                    Matcher bandwidth = BANDWIDTH.matcher(info);
                    Matcher resolution = RESOLUTION.matcher(info);
                    boolean hasResolution = resolution.find();
                    variants.add(new Format(variantUrl.toString(),
                            bandwidth.find() ? Integer.parseInt(bandwidth.group(1)) : Format.NO_VALUE,
                            hasResolution ? Integer.parseInt(resolution.group(1)) : Format.NO_VALUE,
                            hasResolution ? Integer.parseInt(resolution.group(2)) : Format.NO_VALUE));
                    i = next;
                }
                if (variants.isEmpty()) {
                    return;
                }
                runOnUiThread(() -> {
                    // The answer may come after another item started playing.
                    if (!isFinishing() && url.equals(mediaUrl)) {
                        mapTracks(variants);
                    }
                });
            }
        });
    }

    private void showQualityDialog() {
        MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
        if (mappedTrackInfo == null) {
            return;
        }
        new TrackSelectionHelper(trackSelector, null)
                .showSelectionDialog(this, getString(R.string.video_quality), mappedTrackInfo, VIDEO_RENDERER);
    }

    /**
     * A quality was chosen in the dialog: plays the chosen variant, or the media's own URL for the
     * default, from where playback is now.
     */
    @Override
    public void onTrackSelectionsInvalidated() {
        MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
        if (mappedTrackInfo == null || mediaUrl == null) {
            return;
        }
        TrackGroupArray groups = mappedTrackInfo.getTrackGroups(VIDEO_RENDERER);
        SelectionOverride override = trackSelector.getSelectionOverride(VIDEO_RENDERER, groups);
        String url = override != null ? override.createTrackSelection(groups).getSelectedFormat().id : mediaUrl;
        if (url.equals(playingUrl)) {
            return;
        }
        pendingSeek = videoView.getCurrentPosition();
        play(url);
    }

    private final BroadcastReceiver playItemReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The same action carries an "index" for the YouTube player; only a media is played here.
            Serializable extra = intent.getSerializableExtra(Constants.MEDIA);
            if (!(extra instanceof Media)) {
                return;
            }
            pendingSeek = 0;
            playMedia((Media) extra);
            if (adapter != null) {
                adapter.notifyDataSetChanged();
                playlist.smoothScrollToPosition(PlaylistAdapter.CURRENT_PLAYLIST_ITEM);
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        registerReceiver(playItemReceiver, new IntentFilter(Constants.ACTION_PLAY_ITEM));
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(playItemReceiver);
        // The surface goes away while paused; playback resumes from here when it comes back.
        if (videoView.getCurrentPosition() > 0) {
            pendingSeek = videoView.getCurrentPosition();
        }
        videoView.pause();
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(Constants.PLAYLIST_INDEX, PlaylistAdapter.CURRENT_PLAYLIST_ITEM);
        outState.putInt(Constants.CURRENT_POSITION, pendingSeek > 0 ? pendingSeek : videoView.getCurrentPosition());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        videoView.stopPlayback();
    }
}
