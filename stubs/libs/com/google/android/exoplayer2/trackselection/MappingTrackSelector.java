// Stands in for ExoPlayer's MappingTrackSelector (ExoPlayer is not served in the 2.7-era version this
// code needs). A data holder: it keeps the tracks mapped to each renderer and the overrides chosen for
// them, and tells the player when an override changes. The platform MediaPlayer does the rendering.
package com.google.android.exoplayer2.trackselection;

import com.google.android.exoplayer2.RendererCapabilities;
import com.google.android.exoplayer2.source.TrackGroupArray;

import java.util.HashMap;
import java.util.Map;

public class MappingTrackSelector extends TrackSelector {

    /**
     * The tracks offered to each renderer.
     */
    public static final class MappedTrackInfo {

        private final TrackGroupArray[] trackGroups;

        /**
         * @param trackGroups The groups mapped to each renderer, one entry per renderer.
         */
        public MappedTrackInfo(TrackGroupArray[] trackGroups) {
            this.trackGroups = trackGroups;
        }

        public TrackGroupArray getTrackGroups(int rendererIndex) {
            return trackGroups[rendererIndex];
        }

        /**
         * The player switches between tracks only when one is chosen, so no renderer adapts.
         */
        public int getAdaptiveSupport(int rendererIndex, int groupIndex, boolean includeCapabilitiesExceededTracks) {
            return RendererCapabilities.ADAPTIVE_NOT_SUPPORTED;
        }
    }

    /**
     * A track selection that replaces the default one for a renderer.
     */
    public static final class SelectionOverride {

        public final TrackSelection.Factory factory;
        public final int groupIndex;
        public final int[] tracks;
        public final int length;

        public SelectionOverride(TrackSelection.Factory factory, int groupIndex, int... tracks) {
            this.factory = factory;
            this.groupIndex = groupIndex;
            this.tracks = tracks;
            this.length = tracks.length;
        }

        public TrackSelection createTrackSelection(TrackGroupArray groups) {
            return factory.createTrackSelection(groups.get(groupIndex), tracks);
        }

        public boolean containsTrack(int track) {
            for (int overrideTrack : tracks) {
                if (overrideTrack == track) {
                    return true;
                }
            }
            return false;
        }
    }

    private final Map<Integer, Map<TrackGroupArray, SelectionOverride>> selectionOverrides = new HashMap<>();
    private MappedTrackInfo currentMappedTrackInfo;

    /**
     * The tracks of the media being played, or null before any media is mapped.
     */
    public final MappedTrackInfo getCurrentMappedTrackInfo() {
        return currentMappedTrackInfo;
    }

    /**
     * Called by the player when it knows the tracks of the media it plays. The overrides made for
     * earlier media are dropped, since their groups are no longer offered.
     */
    public final void setCurrentMappedTrackInfo(MappedTrackInfo mappedTrackInfo) {
        currentMappedTrackInfo = mappedTrackInfo;
        selectionOverrides.clear();
    }

    public final SelectionOverride getSelectionOverride(int rendererIndex, TrackGroupArray groups) {
        Map<TrackGroupArray, SelectionOverride> overrides = selectionOverrides.get(rendererIndex);
        return overrides != null ? overrides.get(groups) : null;
    }

    public final void setSelectionOverride(int rendererIndex, TrackGroupArray groups, SelectionOverride override) {
        Map<TrackGroupArray, SelectionOverride> overrides = selectionOverrides.get(rendererIndex);
        if (overrides == null) {
            overrides = new HashMap<>();
            selectionOverrides.put(rendererIndex, overrides);
        }
        overrides.put(groups, override);
        invalidate();
    }

    public final void clearSelectionOverrides(int rendererIndex) {
        Map<TrackGroupArray, SelectionOverride> overrides = selectionOverrides.remove(rendererIndex);
        if (overrides == null || overrides.isEmpty()) {
            return;
        }
        invalidate();
    }
}
