// Stand-in for the YouTube Android Player API (not served): a player that records the loaded video and reports its end.
package com.google.android.youtube.player;

/**
 * Nothing is streamed: loading a video records its id, and endVideo reports the end of the
 * current one.
 */
public class YouTubePlayer {

    public interface Provider {
    }

    public interface OnInitializedListener {
        void onInitializationSuccess(Provider provider, YouTubePlayer player, boolean wasRestored);

        void onInitializationFailure(Provider provider, YouTubeInitializationResult result);
    }

    public interface PlayerStateChangeListener {
        void onLoading();

        void onLoaded(String videoId);

        void onAdStarted();

        void onVideoStarted();

        void onVideoEnded();

        void onError(ErrorReason reason);
    }

    public enum ErrorReason {
        NOT_PLAYABLE
    }

    private PlayerStateChangeListener listener;
    private String videoId;

    YouTubePlayer() {
    }

    public void setShowFullscreenButton(boolean show) {
    }

    public void setPlayerStateChangeListener(PlayerStateChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Playback starts at once, whatever the start time.
     */
    public void loadVideo(String videoId, int timeMillis) {
        this.videoId = videoId;
    }

    /**
     * The id of the video loaded last, or null when none is loaded.
     */
    public String getVideoId() {
        return videoId;
    }

    /**
     * Plays the current video to its end. The video is unloaded before the listener hears of it,
     * so the listener may load the next one.
     */
    public void endVideo() {
        if (videoId == null)
            return;
        videoId = null;
        if (listener != null)
            listener.onVideoEnded();
    }
}
