// Stands in for ExoPlayer's TrackSelector (ExoPlayer is not served in the 2.7-era version this code
// needs). Tells the player, through its listener, that the selection has to be made again.
package com.google.android.exoplayer2.trackselection;

public abstract class TrackSelector {

    /**
     * Notified when the selections previously made are no longer valid.
     */
    public interface InvalidationListener {
        void onTrackSelectionsInvalidated();
    }

    private InvalidationListener listener;

    /**
     * Called by the player that uses this selector.
     */
    public final void init(InvalidationListener listener) {
        this.listener = listener;
    }

    protected final void invalidate() {
        if (listener != null) {
            listener.onTrackSelectionsInvalidated();
        }
    }
}
