/*
 * Provides the shared bottom-sheet frame for the participation sheets: it builds the dialog, sizes
 * it from the display and expands it on start. The state callback gives the app bar the theme's
 * action-bar height when expanded, sets it to zero when collapsed and dismisses the sheet when
 * hidden. It also keeps the post and public ids from the arguments, a non-cancelable progress
 * dialog and the cached current user for subclasses. Subclasses must call initializeDialog before
 * onStart runs, because onStart uses the behavior it sets.
 */
package com.obvelin.engage.fragments;

import android.app.ProgressDialog;
import android.content.res.TypedArray;
import android.graphics.Point;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.obvelin.engage.models.User;
import com.obvelin.tv.R;
import com.obvelin.tv.utils.Utils;

public class BaseBottomSheetFragment extends BottomSheetDialogFragment {

    protected LinearLayout mainLayout;
    protected AppBarLayout app_bar_layout;
    protected TextView toolbarTitle;
    protected String postId;
    /**
     * publicId defaults to "", while postId stays null until initializeArgs finds arguments.
     */
    protected String publicId = "";
    protected ProgressDialog progressDialog;
    protected User mUser = null;

    protected BottomSheetBehavior mBehavior;
    public String title;
    public static String SERVER_URL = "";

    /**
     * Only the expanded, collapsed and hidden states are handled; other states and sliding change
     * nothing.
     */
    protected BottomSheetBehavior.BottomSheetCallback bottomSheetCallback = new BottomSheetBehavior.BottomSheetCallback() {

        @Override
        public void onStateChanged(@NonNull View view, int i) {
            if (BottomSheetBehavior.STATE_EXPANDED == i) {
                if (app_bar_layout != null)
                    showView(app_bar_layout, getActionBarSize());
            }

            if (BottomSheetBehavior.STATE_COLLAPSED == i) {
                if (app_bar_layout != null)
                    hideView(app_bar_layout);
            }

            if (BottomSheetBehavior.STATE_HIDDEN == i) {
                 dismiss();
            }
        }

        @Override
        public void onSlide(@NonNull View view, float v) {

        }
    };

    /**
     * The view stays in the layout but takes zero height.
     */
    protected void hideView(View view) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.height = 0;
        view.setLayoutParams(params);
    }

    protected void showView(View view, int size) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.height = size;
        view.setLayoutParams(params);
    }

    /**
     * Resolves the theme's actionBarSize attribute to pixels, giving 0 if it is not defined, and
     * recycles the TypedArray afterward.
     */
    protected int getActionBarSize() {
        TypedArray styledAttributes = getContext().getTheme().obtainStyledAttributes(new int[]{android.R.attr.actionBarSize});
        int mActionBarSize = (int) styledAttributes.getDimension(0, 0);
        styledAttributes.recycle();
        return mActionBarSize;
    }

    protected void initializeArgs() {
        if (getArguments() != null) {
            postId = getArguments().getString("postid", "");
            publicId = getArguments().getString("publicid", "");
        }
    }

    protected void initializeProgressDialog(String message) {
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(message);
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
    }

    /**
     * Loads the current user only once; later calls return the cached value, even if it is null.
     */
    protected User initializeUser() {
        if (mUser == null)
            mUser = User.getCurrentUser();
        return mUser;
    }

    protected void initializeViews(View v) {
        app_bar_layout = v.findViewById(R.id.app_bar_layout);
        mainLayout = v.findViewById(R.id.main_layout);
        Point size = Utils.getDisplaySize(getContext());
        ViewGroup.LayoutParams layoutParams = mainLayout.getLayoutParams();
        // The main layout is made as tall as the display, so the expanded sheet fills the screen.
        layoutParams.height = size.y;
        mainLayout.setLayoutParams(layoutParams);
        v.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }

    protected BottomSheetDialog initializeDialog(View v, Bundle savedInstanceState) {
        BottomSheetDialog bottomSheetDialog = (BottomSheetDialog) super.onCreateDialog(savedInstanceState);
        bottomSheetDialog.setContentView(v);
        // The sheet behavior is found on v's parent, which exists only after setContentView, so
        // the order of these two calls matters.
        mBehavior = BottomSheetBehavior.from((View) v.getParent());
        Point size = Utils.getDisplaySize(getContext());
        // The peek height is half the display height, for example 960 px on a screen 1920 px tall.
        mBehavior.setPeekHeight(size.y / 2);
        mBehavior.setBottomSheetCallback(bottomSheetCallback);
        return bottomSheetDialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The sheet always opens fully expanded, which also makes the callback show the app bar.
        mBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
    }
}
