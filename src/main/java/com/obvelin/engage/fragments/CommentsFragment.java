/*
 * Shows a post's comments in a bottom sheet and lets a signed-in user add one. onCreateDialog
 * builds the sheet, reads the post from the arguments and wires the views and the submit button.
 * Only when an Engage channel ID and API URL are configured does it fetch the current page of
 * comments through ApiHelper into commentsRequestListener. Submitting runs onClickValidator and
 * then posts through EngageAPI, and commentSubmitListener adds a local copy on success. Both
 * listeners share the adapter's comment list and the progress view, and they share channelId,
 * which hasChannelSetup sets as a side effect.
 */
package com.obvelin.engage.fragments;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.gson.reflect.TypeToken;
import com.obvelin.engage.activities.LoginActivity;
import com.obvelin.engage.adapters.CommentsAdapter;
import com.obvelin.engage.api.EngageAPI;
import com.obvelin.engage.models.Comment;
import com.obvelin.engage.models.CommentResult;
import com.obvelin.engage.models.User;
import com.obvelin.tv.MyApp;
import com.obvelin.tv.R;
import com.obvelin.tv.enums.LoadMode;
import com.obvelin.tv.helpers.ApiHelper;
import com.obvelin.tv.interfaces.PostListener;
import com.obvelin.tv.interfaces.RequestListener;
import com.obvelin.tv.models.post.Post;
import com.obvelin.tv.utils.Utils;

import java.util.List;

import okhttp3.RequestBody;

public class CommentsFragment extends BaseBottomSheetFragment {
    protected View progress;
    protected BottomSheetDialog dialog;
    protected RecyclerView commentsRecycler;
    /**
     * Filled from the "post" argument by initializeArgs; it stays null when the fragment has no
     * arguments.
     */
    protected Post post;
    protected EditText commentText;
    protected View submitComment;
    /**
     * Set only by hasChannelSetup: the configured ChannelID as text (for example 42 becomes "42"),
     * or null when it is missing or not positive.
     */
    protected String channelId;
    /**
     * Starts at 1 and goes up only after a load from the web that returned comments.
     */
    protected int commentsPage = 1;
    protected CommentsAdapter commentsAdapter;


    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = View.inflate(getContext(), R.layout.fragment_comments, null);
        // Dismisses the fragment once the sheet reaches STATE_HIDDEN, for example after it is
        // swiped down; other states are ignored.
        bottomSheetCallback = new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                if (BottomSheetBehavior.STATE_HIDDEN == newState) {
                    dismiss();
                }
            }
            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {
            }
        };
        // initializeArgs must run before the load below, because the load reads post.guid.
        BottomSheetDialog dialog = initializeDialog(view, savedInstanceState);
        initializeArgs();
        initializeUser();
        initializeProgressDialog(getActivity().getString(R.string.subitting_comment));
        initializeViews(view);
        setupOnClickListeners();

        if(hasChannelSetup()) {
            // The cache key is "kmnt" plus the post guid. ONLY_WEB with the CommentResult type
            // means the listener gets parsed results from the network, starting with page 1.
            ApiHelper.LoadData(EngageAPI.getCommentsURL(post.guid, channelId, commentsPage),
                    "kmnt" + post.guid, commentsPage, commentsRequestListener,
                    LoadMode.ONLY_WEB, new TypeToken<CommentResult>() {
                    }.getType());
        }
        return dialog;
    }

    @Override
    protected void initializeArgs(){
        if(getArguments() != null) {
            post = (Post) getArguments().getSerializable("post");
        }
    }

    @Override
    public void initializeViews(View view) {
        mainLayout = view.findViewById(R.id.main_layout);
        progress = view.findViewById(R.id.progress_bar);
        commentText = view.findViewById(R.id.comment_text);
        submitComment = view.findViewById(R.id.submit_comment);
        commentsRecycler = view.findViewById(R.id.comments_recycler);
        // The list scrolls inside the sheet and shows comments top to bottom, oldest entry first
        // as the adapter holds them.
        commentsRecycler.setNestedScrollingEnabled(true);
        commentsAdapter = new CommentsAdapter();
        commentsRecycler.setAdapter(commentsAdapter);
        commentsRecycler.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
    }

    protected void setupOnClickListeners(){
        submitComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both inputs stay disabled until the request ends.
                if (onClickValidator()) {
                    submitComment.setEnabled(false);
                    commentText.setEnabled(false);

                    // The scheme is stripped from the link and the thumbnail before sending. The
                    // body is empty; all data goes in the URL built by getAddCommentURL.
                    EngageAPI.PostData(EngageAPI.getAddCommentURL(commentText.getText().toString(), post.guid,
                            channelId, post.Title,
                            post.Shortlink.replace("http://", "").replace("https://", ""),
                            post.getThumbnail().replace("http://", "").replace("https://", "")),
                            RequestBody.create(null, new byte[0]), mUser.getPostHead(), commentSubmitListener);
                }
            }
        });
    }


    /**
     * Recomputes channelId on every call. A ChannelID of 0 or below gives null and returns false;
     * the API URL is read only when a channel ID exists, and both must be non-empty.
     */
    public boolean hasChannelSetup() {
        channelId = (MyApp.InitializeConfigs().EngageConfigs != null &&
                MyApp.InitializeConfigs().EngageConfigs.ChannelID > 0) ?
                MyApp.InitializeConfigs().EngageConfigs.ChannelID + "" : null;
        String apiUrl = (channelId != null) ? MyApp.InitializeConfigs().EngageConfigs.APIURL : null;


        return Utils.exists(channelId) && Utils.exists(apiUrl);
    }

    /**
     * Returns true only with a user, a channel setup and non-empty text. The login prompt appears
     * only when the user is missing; a missing channel or empty text just returns false.
     */
    public boolean onClickValidator() {
        boolean hasUser = initializeUser() != null;

        if(!hasUser) {
            // The prompt is kept in the dialog field so its button can dismiss it after opening
            // LoginActivity.
            dialog = Utils.ShowSheetDialog(MyApp.ACTIVITY, R.string.user_not_logged_in, R.string.fa_user_circle,
                    true, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(MyApp.ACTIVITY, LoginActivity.class);
                            MyApp.ACTIVITY.startActivity(intent);
                            dialog.dismiss();
                        }
                    }, R.string.login, R.string.fa_sign_in);
        }

        // Because of short-circuiting, hasChannelSetup (and its channelId update) runs only when a
        // user exists.
        return hasUser && hasChannelSetup() && Utils.exists(commentText.getText().toString());
    }


    RequestListener commentsRequestListener = new RequestListener<CommentResult>() {
        @Override
        public void onDataReady(List<CommentResult> data, boolean fromCachedData) {
            boolean hasComments = false;
            // Only the first CommentResult in the list is used.
            if(Utils.exists(data) && data.get(0).result != null && Utils.exists(data.get(0).result.Comments)) {
                // Clearing before addAll replaces the shown comments with this page instead of
                // appending to them.
                commentsAdapter.comments.clear();
                if(!fromCachedData) commentsPage ++;
                commentsAdapter.comments.addAll(data.get(0).result.Comments);
                hasComments = Utils.exists(commentsAdapter.comments) && commentsAdapter.comments.size() > 0;
                commentsAdapter.notifyDataSetChanged();
            }

            // The no-comments view appears when no comments arrived.
            if(!hasComments) {
                // Also covers an empty list, a null result or an empty Comments list.
                mainLayout.findViewById(R.id.no_comments).setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void setProgressVisibility(int visibility) {
            progress.setVisibility(visibility);
        }

        @Override
        public void getData(String data) { }

        @Override
        public void onResultEmpty() {
            // Shows a sheet with the no-comments message; no click listener is passed.
            Utils.ShowSheetDialog(MyApp.ACTIVITY, R.string.no_comments, R.string.fa_circle_o,
                    false, null, R.string.fa_circle, R.string.fa_circle);
        }

        @Override
        public void onNoNewData() {

        }
    };


    PostListener commentSubmitListener = new PostListener() {
        @Override
        public void onDataReady(String data) {
            // A response counts as success when its text contains "true"; any other response
            // changes nothing here.
            if(data.contains("true")) {
                submitComment.setEnabled(true);
                commentText.setEnabled(true);
                mainLayout.findViewById(R.id.no_comments).setVisibility(View.GONE);
                Comment comment = new Comment();
                comment.ChannelId = channelId;
                comment.Content = commentText.getText().toString();
                comment.UserPhotoURL = mUser.PhotoURL;
                comment.Fullname = mUser.DisplayName;
                // The date is the localized "recently" text, since no server timestamp is
                // available for the new comment.
                comment.CreationDate = getResources().getString(R.string.recently);

                // The new comment is added at the end of the list, after the loaded ones.
                commentsAdapter.comments.add(comment);
                commentsAdapter.notifyDataSetChanged();
                // The text is cleared only after it has been copied into the comment above.
                commentText.setText("");
            }
        }

        @Override
        public void setProgressVisibility(boolean visible) {
            // Submit and the text are disabled while a request is in flight, so the same comment
            // cannot be posted twice.
            submitComment.setEnabled(!visible);
            commentText.setEnabled(!visible);
            progress.setVisibility((visible) ? View.VISIBLE : View.GONE);
        }

        @Override
        public void onResultEmpty() {
            // Only the progress view is hidden here.
            progress.setVisibility(View.GONE);
        }
    };
}
