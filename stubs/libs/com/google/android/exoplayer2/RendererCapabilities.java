// Stands in for ExoPlayer's RendererCapabilities (ExoPlayer is not served in the 2.7-era version this
// code needs). Only the adaptive-support value the track dialog compares against.
package com.google.android.exoplayer2;

public interface RendererCapabilities {

    /**
     * The renderer cannot switch between the tracks of a group.
     */
    int ADAPTIVE_NOT_SUPPORTED = 0b00000;
}
