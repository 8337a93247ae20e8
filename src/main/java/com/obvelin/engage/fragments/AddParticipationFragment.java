/*
 * Runs a bottom sheet where the user picks images and videos up to per-kind limits taken from the
 * arguments, writes a summary and submits them. Each picked file comes back through
 * onActivityResult and is checked by validateMedia against the configured size and extension
 * limits. It is then added to one of two selection adapters, and the count labels are refreshed.
 * The submit button hands all selected media to ParticipationAPI.uploadMedia with this fragment as
 * the IParticipation callback. submitParticipation builds a ParticipationPost from the returned
 * item strings, and finalizeFormSubmission posts it as JSON and maps the status string to a result
 * sheet.
 */
package com.obvelin.engage.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.gson.Gson;
import com.obvelin.engage.adapters.ParticipationSelectionAdapter;
import com.obvelin.engage.api.EngageAPI;
import com.obvelin.engage.api.ParticipationAPI;
import com.obvelin.engage.interfaces.IParticipation;
import com.obvelin.engage.models.ParticipationMedia;
import com.obvelin.engage.models.ParticipationPost;
import com.obvelin.tv.MyApp;
import com.obvelin.tv.R;
import com.obvelin.tv.interfaces.PostListener;
import com.obvelin.tv.services.notification.FirebaseMessagingService;
import com.obvelin.tv.utils.FilePath;
import com.obvelin.tv.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class AddParticipationFragment extends BaseBottomSheetFragment implements IParticipation {

    /**
     * Request code passed to the chooser, so onActivityResult handles only results for this code.
     */
    private static final int PICK_FILE_REQUEST = 1;

    protected View imageSelectionLayout;
    protected View addImagesButton;
    protected View addVideosButton;
    protected TextView imagesCount;
    protected TextView videosCount;
    protected ParticipationSelectionAdapter imagesAdapter;
    protected ParticipationSelectionAdapter videosAdapter;
    protected View videoSelectionLayout;
    protected ImageView image;
    protected ImageView submitButton;
    protected EditText summary;
    protected String selectedFilePath;
    protected AddParticipationFragment participation;
    /**
     * Defaults are one image slot and no video slots unless the arguments override them; a limit
     * below 1 hides that kind's selection section.
     */
    protected int videoCount = 0;
    protected int imageCount = 1;

    int retrySubmission = 0;

    protected void showFileChooser(String filetype) {

        Intent intent = new Intent();
        intent.setType(filetype);
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent, getActivity().getString(R.string.browse_media)), PICK_FILE_REQUEST);
    }


    private void initializeImageSelection(View v) {
        // mainLayout must already be set by the base initializeViews, which initializeViews calls
        // first.
        imageSelectionLayout = mainLayout.findViewById(R.id.image_selection_layout);
        if (imageCount < 1)
            imageSelectionLayout.setVisibility(View.GONE);
        addImagesButton = v.findViewById(R.id.add_image);
        imagesCount = v.findViewById(R.id.images_count);
        RecyclerView recyclerView = v.findViewById(R.id.image_recycler);
        // The adapter is still built with imageCount as its size even when the section is hidden;
        // the video adapter gets false instead of true here.
        imagesAdapter = new ParticipationSelectionAdapter(imageCount, this, true);
        recyclerView.setAdapter(imagesAdapter);
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 2));
        addImagesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The chooser opens only while the image adapter reports its queue as not full, so
                // taps beyond the limit do nothing.
                if (!imagesAdapter.QueueFull()) {
                    showFileChooser("image/*");
                }
            }
        });
    }

    //Checking permission to read external storage; closes the sheet if it has to be requested
    public void requestReadStoragePermission() {
        // Runtime permission checks apply only from Android 6.0; earlier versions grant
        // permissions at install.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.READ_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                // The sheet is dismissed right after asking, so the user has to reopen it once the
                // permission is granted.
                ActivityCompat.requestPermissions(getActivity(), new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE}, 3);
                dismiss();
            }
        }
    }


    @Override
    protected void initializeArgs() {
        // The base initializeArgs, which reads postid and publicid, runs only when arguments
        // exist.
        if (getArguments() != null) {
            imageCount = getArguments().getInt("image_count", imageCount);
            videoCount = getArguments().getInt("video_count", videoCount);
            super.initializeArgs();
        }
    }


    @Override
    protected void initializeViews(View v) {
        // The super call sets mainLayout and the close button before this class looks up its own
        // views.
        super.initializeViews(v);
        image = mainLayout.findViewById(R.id.image);
        submitButton = v.findViewById(R.id.submit);
        summary = v.findViewById(R.id.summary);
        // The adapters are created here, so this must run before the submit listener fires and
        // before updateMediaCount is called.
        initializeImageSelection(v);
        initializeVideoSelection(v);
        submitButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Videos go in before images, so the uploaded list has all videos first.
                List<ParticipationMedia> mediaList = new ArrayList<>();
                mediaList.addAll(videosAdapter.dataset);
                mediaList.addAll(imagesAdapter.dataset);
                ParticipationAPI.uploadMedia(mUser.getParticipationHead(), mediaList, AddParticipationFragment.this);
            }
        });
    }


    private void initializeVideoSelection(View v) {
        videoSelectionLayout = mainLayout.findViewById(R.id.video_selection_layout);
        if (videoCount < 1)
            videoSelectionLayout.setVisibility(View.GONE);
        addVideosButton = v.findViewById(R.id.add_video);
        videosCount = v.findViewById(R.id.videos_count);
        RecyclerView recyclerView = v.findViewById(R.id.video_recycler);
        videosAdapter = new ParticipationSelectionAdapter(videoCount, this, false);
        recyclerView.setAdapter(videosAdapter);
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 2));
        addVideosButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!videosAdapter.QueueFull()) {
                    showFileChooser("video/*");
                }
            }
        });

    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Inflated without a parent; initializeDialog makes it the dialog's content, which gives
        // it one.
        View v = View.inflate(getContext(), R.layout.fragment_add_participation, null);
        BottomSheetDialog bottomSheetDialog = initializeDialog(v, savedInstanceState);
        // Arguments are read before the views are set up, because the adapter sizes and section
        // visibility use imageCount and videoCount.
        initializeArgs();
        initializeUser();
        initializeProgressDialog(getActivity().getString(R.string.files_upload));
        initializeViews(v);
        // Fills both count labels, for example "0 / 1" for images with the default limit.
        updateMediaCount(false);
        updateMediaCount(true);
        // Passing false always disables and greys the submit button at the start.
        setSubmitParticipationVisible(false);
        return bottomSheetDialog;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        participation = this;
        if (resultCode == Activity.RESULT_OK && requestCode == PICK_FILE_REQUEST) {
            Uri uri = null;
            // A null intent returns silently, while a null URI shows the file-chooser error toast.
            if (data != null) {
                uri = data.getData();
                // The resolved file path is what validateMedia measures and checks the extension
                // of.
                selectedFilePath = FilePath.getPath(getActivity(), uri);
            } else
                return;
            if (uri != null) {
                ContentResolver cR = getActivity().getContentResolver();
                // The MIME type from the ContentResolver decides which adapter and which limits
                // apply.
                ParticipationMedia media = new ParticipationMedia(uri, selectedFilePath, cR.getType(uri));
                if (!validateMedia(media)) {
                    // This toast is shown for any validation failure, including an extension that
                    // is not in the list.
                    Toast.makeText(getActivity(), getActivity().getString(R.string.err_file_too_big), Toast.LENGTH_SHORT).show();
                    return;
                }
                // A type containing neither "image" nor "video" passes validation against the
                // video limits but is not added anywhere.
                if (media.mediaType.contains("image")) {
                    imagesAdapter.addMedia(media);
                    updateMediaCount(true);
                } else if (media.mediaType.contains("video")) {
                    videosAdapter.addMedia(media);
                    updateMediaCount(false);
                }
            } else {
                Toast.makeText(getActivity(), getActivity().getString(R.string.err_file_chooser), Toast.LENGTH_SHORT).show();
            }
        }
    }


    /**
     * Returns false for null media or missing engage configs. Otherwise the file must be strictly
     * smaller than the size limit for its kind. The text after the last '.', lowercased, must also
     * appear in that kind's extension list. Example: "/x/clip.MP4" checks "mp4" against the
     * lowercased video list. A path with no '.' checks the whole path, since lastIndexOf gives -1
     * and +1 gives 0.
     */
    public boolean validateMedia(ParticipationMedia media) {
        // Both flags start false, so an exception in the extension check leaves the media
        // rejected.
        boolean sizeValidated = false, formatValidated = false;
        if (media != null && MyApp.InitializeConfigs() != null && MyApp.InitializeConfigs().EngageConfigs != null) {
            File file = new File(media.fullPath);
            // Any type without "image" uses the video limit; File.length gives 0 for a path that
            // does not exist, which passes this check.
            sizeValidated = file.length() < (media.mediaType.contains("image") ? MyApp.InitializeConfigs().EngageConfigs.MaxImageSize : MyApp.InitializeConfigs().EngageConfigs.MaxVideoSize);
            try {
                formatValidated = (media.mediaType.contains("image") ? MyApp.InitializeConfigs().EngageConfigs.ImageExtensions : MyApp.InitializeConfigs().EngageConfigs.VideoExtensions)
                        .toLowerCase().contains(file.getAbsolutePath().substring(file.getAbsoluteFile().toString().lastIndexOf(".") + 1).toLowerCase());
            } catch (Exception ex) {
            }

            return sizeValidated && formatValidated;
        }
        return false;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs after the base onStart has expanded the sheet; if permission is missing, the sheet
        // closes straight away.
        requestReadStoragePermission();
    }

    @Override
    public void setSubmitParticipationVisible(boolean visible) {
        // Enabled only when the caller asks for it and both adapters report full. Example: with a
        // limit of 2 images and 1 chosen, it stays disabled.
        boolean visibility = visible && imagesAdapter.QueueFull() && videosAdapter.QueueFull();
        submitButton.setEnabled(visibility);
        // The button is shown greyed whenever it is disabled.
        Utils.setBlackAndWhite(submitButton, !visibility);
    }

    @Override
    public void submitParticipation(String[] mediaItems) {
        ParticipationPost post = new ParticipationPost();
        // Uses the configured channel only when it is positive; otherwise it sends 0.
        post.ChannelId = MyApp.InitializeConfigs().EngageConfigs != null && MyApp.InitializeConfigs().EngageConfigs.ChannelID > 0 ?
                MyApp.InitializeConfigs().EngageConfigs.ChannelID : 0;
        post.MediaItems = mediaItems;
        // The post title is the current user's display name.
        post.Title = mUser.DisplayName;
        post.Summary = summary.getText().toString();
        // postId comes from the "postid" argument and is "" when that argument is absent.
        post.PostId = postId;
        retrySubmission++;
        finalizeFormSubmission(post);

    }

    public void finalizeFormSubmission(ParticipationPost post) {
        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        // Gson serializes the post's fields into the JSON request body.
        RequestBody requestBody = RequestBody.create(JSON, new Gson().toJson(post));
        EngageAPI.PostData(ParticipationAPI.getPostSubmissionURL(), requestBody, mUser.getParticipationHead(), new PostListener() {

            // The server result is compared as a status-code string, ignoring case; any other
            // string matches no branch and shows nothing.
            String SUCCESS = "200";
            String MANDATORY_MISSING = "400";
            String UNAUTHORIZED = "401";
            String LIMIT_EXCEEDED = "403";
            String ERROR = "500";

            @Override
            public void onDataReady(String result) {
                if (result.equalsIgnoreCase(SUCCESS)) {
                    // On success the public id from the arguments is recorded, notifications are
                    // registered if a user exists, a confirmation sheet is shown and the form
                    // closes.
                    ParticipationPost.saveParticipation(publicId);
                    if (mUser != null)
                        FirebaseMessagingService.Register(mUser.generateNotificationKey());
                    Utils.ShowSheetDialog(getActivity(), R.string.success_save, R.string.fa_thumbs_up, false, null, 0, 0);
                    dismiss();
                } else if (result.equalsIgnoreCase(MANDATORY_MISSING)) {
                    // For 400 and 403 the sheet stays open, so the user can edit the summary and
                    // submit again.
                    Utils.ShowSheetDialog(getActivity(), R.string.text_missing, R.string.fa_text_width, false, null, 0, 0);
                } else if (result.equalsIgnoreCase(UNAUTHORIZED)) {
                    // For 401 the sheet closes after the message.
                    Utils.ShowSheetDialog(getActivity(), R.string.unauthorized_user, R.string.fa_ban, false, null, 0, 0);
                    dismiss();
                } else if (result.equalsIgnoreCase(LIMIT_EXCEEDED)) {
                    Utils.ShowSheetDialog(getActivity(), R.string.text_exceeded, R.string.fa_hand_paper_o, false, null, 0, 0);
                } else if (result.equalsIgnoreCase(ERROR)) {
                    // For 500 the error sheet offers a retry that resends the same post object
                    // without uploading the media again and without going through
                    // submitParticipation.
                    Utils.ShowSheetDialog(getActivity(), R.string.error, R.string.fa_warning, true, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            finalizeFormSubmission(post);
                        }
                    }, R.string.retry, R.string.fa_refresh);
                }
            }

            @Override
            public void setProgressVisibility(boolean visibility) {
                setProgressbarVisibilty(visibility);
            }

            @Override
            public void onResultEmpty() {
                showMessage(getActivity().getString(R.string.err_failed_upload));
            }
        });

    }


    @Override
    public void setProgressbarVisibilty(boolean visible) {
        // progressDialog is created in onCreateDialog before the views, so it exists before any
        // upload can toggle it.
        if (visible)
            progressDialog.show();
        else
            progressDialog.dismiss();
    }

    @Override
    public void showMessage(String message) {
        Utils.ShowSheetDialog(getActivity(), message, R.string.fa_warning, false, null, 0, 0);
    }

    @Override
    public void updateMediaCount(boolean isImage) {
        if (isImage) {
            // Shows the selected count over the limit, for example "1 / 3".
            imagesCount.setText(imagesAdapter.getItemCount() + " / " + imageCount);
        } else {
            videosCount.setText(videosAdapter.getItemCount() + " / " + videoCount);
        }
    }


}
