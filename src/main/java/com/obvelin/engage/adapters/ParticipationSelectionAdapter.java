/*
 * Holds the media a user has picked for a participation, capped at mediaCount items, and shows
 * them as removable media_item tiles. Adding and removing keep the IParticipation screen in step.
 * Filling the queue shows the submit control, and removing an item hides it again and asks the
 * screen to refresh its media count for the image or video kind.
 */
package com.obvelin.engage.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.obvelin.engage.adapters.viewholders.ParticipationSelectionViewHolder;
import com.obvelin.engage.interfaces.IParticipation;
import com.obvelin.engage.models.ParticipationMedia;
import com.obvelin.tv.MyApp;
import com.obvelin.tv.R;

import java.util.ArrayList;
import java.util.List;

public class ParticipationSelectionAdapter extends RecyclerView.Adapter<ParticipationSelectionViewHolder> {
    public List<ParticipationMedia> dataset = new ArrayList<>();
    /**
     * Capacity of the queue; with 0 the queue counts as full from the start.
     */
    private int mediaCount = 0;
    private boolean isImage = false;
    private IParticipation participation;

    public ParticipationSelectionAdapter(int mediaCount, IParticipation participation, boolean isImage) {
        this.mediaCount = mediaCount;
        this.isImage = isImage;
        this.participation = participation;
    }

    public boolean QueueFull() {
        return dataset.size() >= mediaCount;
    }

    /**
     * With mediaCount 3, the third call fills the queue and makes submit visible. A fourth call
     * adds nothing, but it still reports full and refreshes the list.
     */
    public void addMedia(ParticipationMedia media) {
        if (!QueueFull())
            dataset.add(media);
        if (QueueFull())
            participation.setSubmitParticipationVisible(true);

        notifyDataSetChanged();
    }

    private void removeMedia(final int position) {
        if (position < 0 || position >= dataset.size()) {
            return;
        }
        dataset.remove(position);
        notifyDataSetChanged();
        // The screen updates run on the UI thread through MyApp.ACTIVITY.
        MyApp.ACTIVITY.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                participation.setSubmitParticipationVisible(false);

                participation.updateMediaCount(isImage);
            }
        });
    }


    @NonNull
    @Override
    public ParticipationSelectionViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.media_item, parent, false);
        return new ParticipationSelectionViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ParticipationSelectionViewHolder holder, final int position) {
        holder.setValues(dataset.get(position));
        // The listener keeps the position from bind time. Because notifyDataSetChanged after each
        // change rebinds every row, the stored position is renewed, and the bounds check in
        // removeMedia ignores a position that is no longer valid.
        holder.removeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeMedia(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return dataset != null ? dataset.size() : 0;
    }

}
