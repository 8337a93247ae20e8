// Stands in for ExoPlayer's TrackGroupArray (ExoPlayer is not served in the 2.7-era version this code
// needs). A plain holder of the track groups offered to one renderer.
package com.google.android.exoplayer2.source;

public final class TrackGroupArray {

    /**
     * The number of groups in the array.
     */
    public final int length;
    private final TrackGroup[] trackGroups;

    public TrackGroupArray(TrackGroup... trackGroups) {
        this.trackGroups = trackGroups;
        this.length = trackGroups.length;
    }

    public TrackGroup get(int index) {
        return trackGroups[index];
    }
}
