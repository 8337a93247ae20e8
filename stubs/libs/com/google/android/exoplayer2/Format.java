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
    public final String containerMimeType;
    public final int bitrate;
    public final int width;
    public final int height;
    public final String language;

    public Format(String id, String containerMimeType, int bitrate, int width, int height, String language) {
        this.id = id;
        this.containerMimeType = containerMimeType;
        this.bitrate = bitrate;
        this.width = width;
        this.height = height;
        this.language = language;
    }
}
