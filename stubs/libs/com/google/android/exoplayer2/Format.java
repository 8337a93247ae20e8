// Stands in for ExoPlayer's Format (ExoPlayer is not served in the 2.7-era version this code needs).
// A plain data holder describing one track; the platform MediaPlayer does the rendering.
package com.google.android.exoplayer2;

public final class Format {

    /**
     * Value for a field that is not known.
     */
    public static final int NO_VALUE = -1;

    /**
     * The track's identifier. For the stand-in player this is the URL the track plays from.
     */
    public final String id;
    public final int bitrate;
    public final int width;
    public final int height;

    public Format(String id, int bitrate, int width, int height) {
        this.id = id;
        this.bitrate = bitrate;
        this.width = width;
        this.height = height;
    }
}
