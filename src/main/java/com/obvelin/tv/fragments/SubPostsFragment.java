/*
 * Reads the serialized Post list from the fragment arguments in onCreateView and hands it to a
 * private adapter. That adapter inflates one sub_post_item row per post and lets
 * SubPostViewHolder.loadValues fill it. Without the argument the list stays empty and no rows
 * show.
 */
package com.obvelin.tv.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obvelin.tv.R;
import com.obvelin.tv.adapters.viewholders.SubPostViewHolder;
import com.obvelin.tv.models.post.Post;
import com.obvelin.tv.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows a post's sub posts one under the other, each as HTML content plus its gallery. The list
 * comes in the "subposts" argument; callers put a synthetic untitled lead item at index 0.
 */
public class SubPostsFragment extends Fragment {

    private List<Post> subPosts = new ArrayList<>();

    /**
     * The framework needs an empty public constructor to recreate the fragment, so data comes only
     * through the arguments.
     */
    public SubPostsFragment() {
    }

    @SuppressWarnings("unchecked")
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mainLayout = inflater.inflate(R.layout.fragment_sub_posts, container, false);

        // At runtime the cast checks only that the value is a List; a wrong element type fails
        // later, when posts.get is bound.
        if (getArguments() != null && getArguments().getSerializable("subposts") != null)
            subPosts = (List<Post>) getArguments().getSerializable("subposts");

        RecyclerView recyclerView = mainLayout.findViewById(R.id.recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // The list sits inside the details screen's scroll view, which does the scrolling.
        recyclerView.setNestedScrollingEnabled(false);
        // The adapter shares the same list reference as subPosts rather than a copy.
        recyclerView.setAdapter(new SubPostsAdapter(subPosts));
        return mainLayout;
    }

    /**
     * Static, so it keeps no reference to the fragment; it only reads the list it was given.
     */
    private static class SubPostsAdapter extends RecyclerView.Adapter<SubPostViewHolder> {
        private final List<Post> posts;

        SubPostsAdapter(List<Post> posts) {
            this.posts = posts;
        }

        @NonNull
        @Override
        public SubPostViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.sub_post_item, parent, false);
            return new SubPostViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull SubPostViewHolder holder, int position) {
            holder.loadValues(posts.get(position));
        }

        @Override
        public int getItemCount() {
            return Utils.exists(posts) ? posts.size() : 0;
        }
    }
}
