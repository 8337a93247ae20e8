// Stands in for ExoPlayer's TrackSelection (ExoPlayer is not served in the 2.7-era version this code
// needs). A selection of tracks from one group; the player reads the selected format from it.
package com.google.android.exoplayer2.trackselection;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.source.TrackGroup;

public interface TrackSelection {

    /**
     * Creates selections for a group and a subset of its tracks.
     */
    interface Factory {
        TrackSelection createTrackSelection(TrackGroup group, int... tracks);
    }

    Format getSelectedFormat();
}
