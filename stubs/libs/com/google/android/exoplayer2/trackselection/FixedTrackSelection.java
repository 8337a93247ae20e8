// Stands in for ExoPlayer's FixedTrackSelection (ExoPlayer is not served in the 2.7-era version this
// code needs). Always selects one single track of its group.
package com.google.android.exoplayer2.trackselection;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.source.TrackGroup;

public final class FixedTrackSelection implements TrackSelection {

    /**
     * Makes fixed selections of the first of the given tracks.
     */
    public static final class Factory implements TrackSelection.Factory {

        @Override
        public FixedTrackSelection createTrackSelection(TrackGroup group, int... tracks) {
            return new FixedTrackSelection(group, tracks[0]);
        }
    }

    private final TrackGroup group;
    private final int track;

    public FixedTrackSelection(TrackGroup group, int track) {
        this.group = group;
        this.track = track;
    }

    @Override
    public Format getSelectedFormat() {
        return group.getFormat(track);
    }
}
