/*
 * Binds a list of Comment objects to RecyclerView rows inflated from the comment layout, and
 * CommentViewHolder.setValues fills each row. Every bind also plays an entry animation whose
 * direction depends on whether the list is moving forward or back, using a position that is kept
 * across binds.
 */
package com.obvelin.engage.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.obvelin.engage.adapters.viewholders.CommentViewHolder;
import com.obvelin.engage.models.Comment;
import com.obvelin.tv.MyApp;
import com.obvelin.tv.R;
import com.obvelin.tv.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class CommentsAdapter extends RecyclerView.Adapter<CommentViewHolder> {

    public CommentsAdapter() {
    }

    public CommentsAdapter(List<Comment> comments) {
        this.comments = comments;
    }

    /**
     * Public and replaceable, and the second constructor swaps this default empty list for the
     * caller's list.
     */
    public List<Comment> comments = new ArrayList<>();

    @NonNull
    @Override
    public CommentViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.comment, parent, false);
        return new CommentViewHolder(view);
    }

    private int prev_position = 0;

    @Override
    public void onBindViewHolder(@NonNull CommentViewHolder holder, int position) {

        holder.setValues(comments.get(position));
        // The direction comes from comparing with the previous bind. Binding 5 after 4 picks
        // up_from_bottom, while binding 3 after 5 picks bottom_from_top. An equal position also
        // picks bottom_from_top.
        Animation animation = AnimationUtils.loadAnimation(MyApp.ACTIVITY, (position > prev_position) ? R.anim.up_from_bottom : R.anim.bottom_from_top);
        prev_position = position;
        holder.itemView.startAnimation(animation);
    }

    @Override
    public int getItemCount() {
        return Utils.exists(comments) ? comments.size() : 0;
    }
}
