// Stands in for ExoPlayer's TrackGroup (ExoPlayer is not served in the 2.7-era version this code needs).
// A plain holder of the formats of tracks that present the same content.
package com.google.android.exoplayer2.source;

import com.google.android.exoplayer2.Format;

public final class TrackGroup {

    /**
     * The number of tracks in the group.
     */
    public final int length;
    private final Format[] formats;

    public TrackGroup(Format... formats) {
        this.formats = formats;
        this.length = formats.length;
    }

    public Format getFormat(int index) {
        return formats[index];
    }
}
