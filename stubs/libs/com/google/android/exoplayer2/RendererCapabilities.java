// Stands in for ExoPlayer's RendererCapabilities (ExoPlayer is not served in the 2.7-era version this
// code needs). Only the adaptive-support values the track dialog compares against.
package com.google.android.exoplayer2;

public interface RendererCapabilities {

    /**
     * The renderer can switch between the tracks of a group without a gap.
     */
    int ADAPTIVE_SEAMLESS = 0b10000;
    /**
     * The renderer can switch between the tracks of a group, with a gap.
     */
    int ADAPTIVE_NOT_SEAMLESS = 0b01000;
    /**
     * The renderer cannot switch between the tracks of a group.
     */
    int ADAPTIVE_NOT_SUPPORTED = 0b00000;
}
