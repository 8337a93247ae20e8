/*
 * Lets the user pick a track for one renderer from a dialog and applies the choice to a
 * MappingTrackSelector. showSelectionDialog must run first: it records the renderer, its track
 * groups, the current override and which groups allow adaptive selection, then builds the list
 * rows. Each click on a row edits the pending override, redraws the check marks, pushes the
 * override to the selector (or clears it) and closes the dialog 100 ms later.
 */
package com.obvelin.tv.widgets.exoplayer;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.os.Handler;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;

import com.google.android.exoplayer2.RendererCapabilities;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.FixedTrackSelection;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector.MappedTrackInfo;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector.SelectionOverride;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.obvelin.tv.R;

/**
 * A helper class for displaying track selection dialogs.
 */
public final class TrackSelectionHelper implements View.OnClickListener, DialogInterface.OnClickListener {

  /**
   * Every override built here uses this factory, so each chosen track is pinned as a single fixed
   * selection.
   */
  private static final TrackSelection.Factory FIXED_FACTORY = new FixedTrackSelection.Factory();

  private final MappingTrackSelector selector;
  /**
   * Only checked for null here: when it is null, no group counts as adaptive.
   */
  private final TrackSelection.Factory adaptiveTrackSelectionFactory;

  private int rendererIndex;
  private TrackGroupArray trackGroups;
  private boolean[] trackGroupsAdaptive;
  /**
   * The pending choice; null stands for the default selection, with no override for this renderer.
   */
  private SelectionOverride override;

  private CheckedTextView defaultView;
  private CheckedTextView[][] trackViews;
  private AlertDialog bitrateDialog;

  /**
   * @param selector The track selector.
   * @param adaptiveTrackSelectionFactory A factory for creating selections that contain adaptive
   *     tracks, or null if adaptive tracks are not supported.
   */
  public TrackSelectionHelper(
      MappingTrackSelector selector, TrackSelection.Factory adaptiveTrackSelectionFactory) {
    this.selector = selector;
    this.adaptiveTrackSelectionFactory = adaptiveTrackSelectionFactory;
  }

  /**
   * Shows a track selection dialog.
   *
   * @param activity The parent activity.
   * @param title The dialog's title.
   * @param mappedTrackInfo The current tracks information.
   * @param rendererIndex The renderer whose selection is being edited by this dialog.
   */
  public void showSelectionDialog(
      Activity activity, CharSequence title, MappedTrackInfo mappedTrackInfo, int rendererIndex) {
    this.rendererIndex = rendererIndex;
    // sortTracks returns the groups unchanged, so group indices here match those in
    // mappedTrackInfo.
    trackGroups = sortTracks(mappedTrackInfo.getTrackGroups(rendererIndex));
    override = selector.getSelectionOverride(rendererIndex, trackGroups);

    trackGroupsAdaptive = new boolean[trackGroups.length];
    for (int i = 0; i < trackGroups.length; i++) {
      // A group is adaptive only when an adaptive factory was given, the renderer supports
      // adapting within that group, and the group has at least two tracks; a one-track group never
      // is.
      trackGroupsAdaptive[i] =
          adaptiveTrackSelectionFactory != null
              && mappedTrackInfo.getAdaptiveSupport(rendererIndex, i, false)
                  != RendererCapabilities.ADAPTIVE_NOT_SUPPORTED
              && trackGroups.get(i).length > 1;
    }
    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
    bitrateDialog = builder.setTitle(title).setView(buildView(builder.getContext())).create();
    bitrateDialog.show();

  }

  @SuppressLint("InflateParams")
  private View buildView(Context context) {
    LayoutInflater inflater = LayoutInflater.from(context);
    View dialogView = inflater.inflate(R.layout.track_selection_dialog, null);
    ViewGroup root = dialogView.findViewById(R.id.root);

    TypedArray attributeArray =
        context.getTheme().obtainStyledAttributes(new int[] {android.R.attr.selectableItemBackground});
    // A missing attribute yields 0, and setBackgroundResource(0) leaves the row without a
    // background; the TypedArray is recycled right away because it is pooled.
    int selectableItemBackgroundResourceId = attributeArray.getResourceId(0, 0);
    attributeArray.recycle();

    // View for the default selection.
    defaultView =
        (CheckedTextView) inflater.inflate(android.R.layout.simple_list_item_single_choice, root, false);
    defaultView.setBackgroundResource(selectableItemBackgroundResourceId);
    defaultView.setText(R.string.selection_default);
    defaultView.setFocusable(true);
    defaultView.setOnClickListener(this);
    root.addView(defaultView);

    // Per-track views.
    boolean haveSupportedTracks = false;
    // Rows are laid out group by group, each group preceded by a divider; every row's tag holds
    // the (group, track) pair that onClick reads back.
    trackViews = new CheckedTextView[trackGroups.length][];
    for (int groupIndex = 0; groupIndex < trackGroups.length; groupIndex++) {
      TrackGroup group = trackGroups.get(groupIndex);
      trackViews[groupIndex] = new CheckedTextView[group.length];
      for (int trackIndex = 0; trackIndex < group.length; trackIndex++) {
        if (trackIndex == 0) {
          View horizontalRule = inflater.inflate(R.layout.list_divider, root, false);
          root.addView(horizontalRule);

        }
        CheckedTextView trackView =
            (CheckedTextView)
                inflater.inflate(android.R.layout.simple_list_item_single_choice, root, false);
        trackView.setBackgroundResource(selectableItemBackgroundResourceId);
        trackView.setText(PlayerUtility.buildTrackName(group.getFormat(trackIndex)));
        trackView.setFocusable(true);
          trackView.setTag(Pair.create(groupIndex, trackIndex));
        trackView.setOnClickListener(this);
          trackViews[groupIndex][trackIndex] = trackView;
          root.addView(trackView);
        haveSupportedTracks = true;
      }
    }

    // When no track rows were added at all, the default row shows the "none" text instead.
    if (!haveSupportedTracks) {
        defaultView.setText(R.string.selection_default_none);
    }

    updateViews();
    return dialogView;
  }

  /**
   * The default row is checked when override is null; otherwise the checked rows are those the
   * override contains within its own group.
   */
  private void updateViews() {
      // Update default view.
      defaultView.setChecked(override == null);

      // Update per-track views.
      for (int i = 0; i < trackViews.length; i++) {
          for (int j = 0; j < trackViews[i].length; j++) {
              trackViews[i][j].setChecked(override != null && override.groupIndex == i && override.containsTrack(j));
          }
      }
  }

  /**
   * Applies the pending override to the selector, or clears this renderer's overrides when it is
   * null.
   */
  @Override
  public void onClick(DialogInterface dialog, int which) {
      if (override != null) {
          selector.setSelectionOverride(rendererIndex, trackGroups, override);

      } else {
          selector.clearSelectionOverrides(rendererIndex);
      }  }

  // View.OnClickListener implementation.

  @Override
  public void onClick(View view) {
      if (view == defaultView) {
          override = null;

      } else {
          // The tag was set in buildView as a Pair of group and track indices.
          Pair<Integer, Integer> tag = (Pair<Integer, Integer>) view.getTag();
          int groupIndex = tag.first;
          int trackIndex = tag.second;
          // In an adaptive group that already holds the override, tapping a checked row of a
          // multi-track override changes nothing, and tapping an unchecked row narrows it to that
          // one track. Example: with override {0, 1} in group 2, tapping checked track 1 leaves it
          // unchanged, and tapping track 3 gives {3}.
          if (trackGroupsAdaptive[groupIndex] && override != null && override.groupIndex == groupIndex) {
              boolean isEnabled = ((CheckedTextView) view).isChecked();
              int overrideLength = override.length;
              if (isEnabled) {
                  if (overrideLength == 1) {
                      // The last track is being removed, so the override becomes empty.
                      override = null;
                  }
              } else {
                  // Select only this track.
                  override = new SelectionOverride(FIXED_FACTORY, groupIndex, trackIndex);
              }
          } else {
              // Replace the override.
              override = new SelectionOverride(FIXED_FACTORY, groupIndex, trackIndex);
          }
      }
    // Update the views with the new state.
    updateViews();
      // The change reaches the selector immediately, without waiting for a dialog button.
      if (override != null) {
          selector.setSelectionOverride(rendererIndex, trackGroups, override);

      } else {
          selector.clearSelectionOverrides(rendererIndex);
      }
    // new Handler() uses the calling thread's looper, the UI thread for a click, so the dismiss
    // runs there 100 ms after the check marks are redrawn.
    new Handler().postDelayed(new Runnable() {
      @Override
      public void run() {
        bitrateDialog.dismiss();
      }
    }, 100);
  }

  private TrackGroupArray sortTracks(TrackGroupArray trackGroupArray) {
    return trackGroupArray;
  }


}
