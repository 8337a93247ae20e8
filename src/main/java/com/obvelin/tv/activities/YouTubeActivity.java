/*
 * Plays a list of YouTube videos handed over in an intent, next to the current title, its playlist
 * image and a scrollable list. createVideosIntent packs the list under "media" and the start
 * position under "index". onCreate reads them back, sizes the player for the current orientation
 * and starts player initialization, whose success callback loads the current video through
 * playVideos. The shared index field is advanced by onVideoEnded and set by a PLAY_ITEM broadcast
 * receiver that is registered only between onResume and onPause. The fullscreen button,
 * orientation changes and the back button switch between a layout with the list and a player-only
 * layout.
 */
package com.obvelin.tv.activities;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.youtube.player.YouTubeBaseActivity;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;
import com.obvelin.tv.R;
import com.obvelin.tv.adapters.YouTubePlaylistAdapter;
import com.obvelin.tv.models.post.YouTubeItem;
import com.obvelin.tv.utils.Utils;
import com.squareup.picasso.Picasso;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class YouTubeActivity extends YouTubeBaseActivity{

    YouTubePlayerView youTubePlayerView;
    YouTubePlayer player;
    ImageView artist;
    RecyclerView recycler;
    TextView title;
    View fullscreen;
    View shadow;
    private YouTubePlaylistAdapter adapter;
    /**
     * Position in videos of the video being shown; playVideos reads it and ignores values outside
     * 0 to size - 1.
     */
    int index = 0;
    List<YouTubeItem> videos = new ArrayList<>();
    /**
     * Set by the first back press and cleared by a Handler 2000 ms later; while it is true, back
     * leaves the activity.
     */
    boolean backDoubleClicked = false;
    /**
     * Landscape when the isTV or isTablet resource is true, portrait otherwise; it decides whether
     * fullscreen and back change the views or request a rotation.
     */
    int defaultOrientation = Configuration.ORIENTATION_PORTRAIT;

    public static Intent createVideosIntent(
            Activity activity,
            List<YouTubeItem> playlist,
            int index)
    {
        // Without an activity there is nothing to build the Intent from, so callers receive null.
        if (activity == null)
        {
            return null;
        }

        Intent intent = new Intent(activity, YouTubeActivity.class);
        intent.putExtra("index", index);
        Bundle b = new Bundle();
        // The list is cast to Serializable, so it must be a serializable List such as ArrayList or
        // the cast throws ClassCastException; initializePlaylist reads it back under the same key.
        b.putSerializable("media", (Serializable) playlist);
        intent.putExtras(b);

        return intent;
    }

    /**
     * Returns the default display's current width and height in pixels, so the two values swap
     * when the device rotates.
     */
    public static Point getDisplaySize(final Context context) {
        final WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        final Display display = windowManager.getDefaultDisplay();
        int displayWidth = display.getWidth();
        int displayHeight = display.getHeight();
        return new Point(displayWidth, displayHeight);
    }

    public void goFullscreen(View view) {

        // Landscape-first devices need no rotation, so the side views are hidden and the player is
        // stretched to the whole display.
        if (defaultOrientation == Configuration.ORIENTATION_LANDSCAPE)
        {
            togglePlayer(true);

            android.view.ViewGroup.LayoutParams params = youTubePlayerView.getLayoutParams();
            params.height = getDisplaySize(this).y;
            params.width = getDisplaySize(this).x;
            youTubePlayerView.setLayoutParams(params);
        }
        else {
            // Other devices are turned to landscape instead; the player is then resized by
            // handleScreenOrientation when onConfigurationChanged reports the new orientation.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }

    /**
     * An out-of-range index is ignored, so running past the last video simply stops playback.
     * Before the player is initialized only the title, list and image follow the index;
     * onInitializationSuccess then loads its video.
     */
    private void playVideos() {

        if (index < 0 || index >= videos.size()) {
            return;
        }

        // player stays null until onInitializationSuccess, which calls playVideos again once it is
        // set.
        if (player != null)
            player.loadVideo(videos.get(index).youTubeId, 0);
        title.setText(videos.get(index).title);
        recycler.smoothScrollToPosition(index);

        if (Utils.exists(videos.get(index).playlistImageUrl)) {
            Picasso.get().load(videos.get(index).playlistImageUrl).into(artist);
        }
    }

    private void initializePlaylist()
    {
        // A missing "index" extra starts at the first video.
        index = getIntent().getIntExtra("index", 0);
        Bundle b = getIntent().getExtras();

        // Without extras the activity finishes, and videos keeps its empty list, so the rest of
        // onCreate runs on zero items.
        if (b == null)
        {
            finish();
            return;
        }

        videos = (List<YouTubeItem>)b.getSerializable("media");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_youtube);

        fullScreen();
        defaultOrientation = getResources().getBoolean(R.bool.isTV) || getResources().getBoolean(R.bool.isTablet)
                ? Configuration.ORIENTATION_LANDSCAPE : Configuration.ORIENTATION_PORTRAIT;
        recycler = findViewById(R.id.recycler);
        artist = findViewById(R.id.artist);
        shadow = findViewById(R.id.shadow_view);
        fullscreen = findViewById(R.id.fullscreen);
        youTubePlayerView = findViewById(R.id.youTubePlayerView);
        title = findViewById(R.id.video_title);

        // Sizes the player and shows or hides the side views for the orientation the activity
        // starts in.
        handleScreenOrientation();
        initializePlaylist();

        // A single video needs no list, so it goes straight to fullscreen; onBackPressed likewise
        // exits at once for one video.
        if (videos.size() == 1) {
            goFullscreen(null);
        }

        // onInitializationFailure is empty, so on failure player stays null and playVideos only
        // updates the title, list position and image.
        youTubePlayerView.initialize(getString(R.string.youtube_api_key),
                new YouTubePlayer.OnInitializedListener() {

                    @Override
                    public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer player,
                                                        boolean wasRestored) {

                        // The player's own fullscreen button is hidden, leaving fullscreen to the
                        // layout's fullscreen view and goFullscreen.
                        player.setShowFullscreenButton(false);
                        YouTubeActivity.this.player = player;
                        player.setPlayerStateChangeListener(new YouTubePlayer.PlayerStateChangeListener() {
                            @Override
                            public void onLoading() {

                            }

                            @Override
                            public void onLoaded(String s) {

                            }

                            @Override
                            public void onAdStarted() {

                            }

                            @Override
                            public void onVideoStarted() {
                            }

                            @Override
                            public void onVideoEnded() {

                                // Advances index and the adapter's shared CURRENT_PLAYLIST_ITEM
                                // together, then rebinds the list so the highlighted row follows.
                                // With 3 videos, the end of video 2 makes index 3, which
                                // playVideos ignores.
                                if (index <= videos.size() - 1) {
                                    YouTubePlaylistAdapter.CURRENT_PLAYLIST_ITEM = ++index;
                                    adapter.notifyDataSetChanged();
                                    playVideos();
                                }
                            }

                            @Override
                            public void onError(YouTubePlayer.ErrorReason errorReason) {

                            }
                        });

                        // Loads whichever video index points at when initialization completes.
                        playVideos();

                    }

                    @Override
                    public void onInitializationFailure(YouTubePlayer.Provider provider,
                                                        YouTubeInitializationResult youTubeInitializationResult) {
                    }
                });

        // CURRENT_PLAYLIST_ITEM is a static on YouTubePlaylistAdapter, set to the starting index
        // before the adapter is created.
        YouTubePlaylistAdapter.CURRENT_PLAYLIST_ITEM = index;
        adapter = new YouTubePlaylistAdapter(videos, this);
        recycler.setAdapter(adapter);
        recycler.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
    }

    /**
     * Hides the status bar through both the window flag and the decor view's system UI flags;
     * LAYOUT_STABLE keeps the content's layout insets stable as system bars show or hide.
     */
    private void fullScreen() {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN |
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
    }

    @Override
    public void onConfigurationChanged(Configuration newconfig) {
        super.onConfigurationChanged(newconfig);
        // Rotations that reach this callback resize the player and toggle the side views to match.
        handleScreenOrientation();
    }

    private void togglePlayer(boolean fullscreen)
    {
        // true hides the list, title, fullscreen button and artist image; the shadow view is never
        // changed here.
        recycler.setVisibility(fullscreen ? View.GONE : View.VISIBLE);
        title.setVisibility(fullscreen ? View.GONE : View.VISIBLE);
        this.fullscreen.setVisibility(fullscreen ? View.GONE : View.VISIBLE);
        artist.setVisibility(fullscreen ? View.GONE : View.VISIBLE);
    }

    private void handleScreenOrientation() {
        int orientation = this.getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            togglePlayer(false);

            int width = getDisplaySize(this).x;
            ViewGroup.LayoutParams params = youTubePlayerView.getLayoutParams();
            // Portrait keeps a 16:9 player across the full width: a 1080 px wide screen gives 1080
            // * 9 / 16 = 607 px with integer division.
            params.height = width * 9 / 16;
            youTubePlayerView.setLayoutParams(params);
        } else {
            togglePlayer(true);
            android.view.ViewGroup.LayoutParams params = youTubePlayerView.getLayoutParams();
            // Landscape makes the player as tall as the display; its width stays as the layout set
            // it.
            params.height = getDisplaySize(this).y;
            youTubePlayerView.setLayoutParams(params);
        }
    }


    /**
     * With more than one video, the first press shows a toast and leaves fullscreen. A second
     * press within 2000 ms exits. On landscape-first devices the press hides the side views when
     * they show, and otherwise sets the views and the player's size back as the orientation has
     * them.
     */
    @Override
    public void onBackPressed() {
        if (videos.size() == 1 || backDoubleClicked)
        {
            super.onBackPressed();
        }
        else {
            backDoubleClicked = true;
            Toast.makeText(this, R.string.confirm_exit,
                    Toast.LENGTH_LONG).show();

            new Handler().postDelayed(() -> backDoubleClicked = false, 2000);

            if (defaultOrientation == Configuration.ORIENTATION_LANDSCAPE)
            {
                if (recycler.getVisibility() == View.VISIBLE)
                    togglePlayer(true);
                else
                    handleScreenOrientation();
            }
            else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered here and removed in onPause, so broadcasts only switch videos while the
        // activity is in the foreground, and each register is matched by one unregister.
        registerReceiver(playItemReceiver, new IntentFilter("com.obvelin.PLAY_ITEM"));
    }

    @Override
    public void onPause() {
        super.onPause();
        unregisterReceiver(playItemReceiver);
    }

    private BroadcastReceiver playItemReceiver =  new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing "index" extra means position 0. Unlike onVideoEnded, this path leaves
            // CURRENT_PLAYLIST_ITEM and the list rows as they are.
            int requested = intent.getIntExtra("index", 0);
            if (requested < 0 || requested >= videos.size()) {
                return;
            }
            index = requested;
            playVideos();
        }
    };
}
