/*
 * Tests the participation form that a post's details screen opens: picking files within the post's
 * limits, the upload, the submission and the sheet shown for each server answer. Setup registers a
 * content provider that answers the file chooser with content Uris over files of a chosen size,
 * reporting path, name and MIME type as the media store does. Some tests tap through the real
 * form. Others call validateMedia and finalizeFormSubmission directly, with hand-built media and
 * submissions, and one uploads a file over HTTP itself to get media ids the server really holds.
 */
package com.obvelin.engage.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.obvelin.engage.models.ParticipationMedia;
import com.obvelin.engage.models.ParticipationPost;
import com.obvelin.engage.models.User;
import com.obvelin.tv.R;
import com.obvelin.tv.activities.DetailsTestBase;
import com.obvelin.tv.activities.PostDetailsActivity;
import com.obvelin.tv.helpers.CacheHelper;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Taking part in a post (AddParticipationFragment, opened by the details screen's participate
 * button): picking files within the post's limits, the upload to the participation server, the
 * submission and its answers.
 */
public class AddParticipationFragmentTest extends DetailsTestBase {

    /**
     * Participation-server id of post 112, used by the hand-built submissions.
     */
    private static final String SPRING_112 = "0b5e7a9c-1010-4c1a-9e01-000000000112";

    @Before
    public void pickerAndPermission() {
        // The provider is registered under its authority before each test, and the read-storage
        // permission is granted up front so picking proceeds.
        Robolectric.setupContentProvider(PickedFiles.class, PickedFiles.AUTHORITY);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    @Test
    public void filesWithinTheLimitsAreUploadedAndTheSubmissionFollows() throws IOException {
        cacheServerSettings();
        signIn();
        PostDetailsActivity details = openDetails("112");
        details.findViewById(R.id.participate_button).performClick();
        Dialog form = shownForm(details).getDialog();
        View submit = form.findViewById(R.id.submit);
        // Counters read "picked / allowed"; post 112 allows two images and one video.
        assertEquals("0 / 2", textOf(form, R.id.images_count));
        assertEquals("0 / 1", textOf(form, R.id.videos_count));

        pick(details, form, R.id.add_image, "garden.jpg", 2048);
        assertEquals("1 / 2", textOf(form, R.id.images_count));
        // One image of two is not enough: submit stays off until both lists are full.
        assertFalse(submit.isEnabled());
        // The gif is refused with the err_file_too_big toast, and the image count stays at 1.
        pick(details, form, R.id.add_image, "garden.gif", 2048);
        assertEquals(text(R.string.err_file_too_big), ShadowToast.getTextOfLatestToast());
        assertEquals("1 / 2", textOf(form, R.id.images_count));
        pick(details, form, R.id.add_image, "river.png", 2048);
        assertFalse(submit.isEnabled());
        // The video fills its only slot; with 2 / 2 images and 1 / 1 video, submit turns on.
        pick(details, form, R.id.add_video, "walk.mp4", 4096);
        assertEquals("1 / 1", textOf(form, R.id.videos_count));
        assertTrue(submit.isEnabled());

        ((EditText) form.findViewById(R.id.summary)).setText("حديقة الأزهر في الصباح");
        // Submitting leads to the success sheet, closes the form, and caches participation_112 as
        // true.
        submit.performClick();
        waitFor("the answer", () -> text(R.string.success_save).equals(shownSheet()));
        assertFalse(form.isShowing());
        assertTrue(CacheHelper.getBoolean("participation_112", false));
    }

    @Test
    public void validateMediaKeepsEachKindToItsSizeAndExtensions() throws IOException {
        cacheServerSettings();
        // validateMedia is called on a fragment that was never shown, so only the cached settings
        // decide.
        AddParticipationFragment form = new AddParticipationFragment();
        // the settings allow images below 5 MiB as jpg, jpeg or png, videos below 50 MiB as mp4 or 3gp
        assertTrue(form.validateMedia(media("photo.jpg", 5242879, "image/jpeg")));
        // Boundaries: 5 MiB is 5 × 1048576 = 5242880 bytes, so 5242879 passes and exactly 5242880
        // fails. Likewise 52428800 is exactly 50 MiB and fails. A jpg name under a video type
        // fails too, and so does null.
        assertFalse(form.validateMedia(media("large.jpg", 5242880, "image/jpeg")));
        assertFalse(form.validateMedia(media("photo.gif", 1024, "image/gif")));
        assertTrue(form.validateMedia(media("clip.3gp", 6000000, "video/3gpp")));
        assertFalse(form.validateMedia(media("long.mp4", 52428800, "video/mp4")));
        assertFalse(form.validateMedia(media("clip.jpg", 1024, "video/mp4")));
        assertFalse(form.validateMedia(null));
    }

    @Test
    public void submitIsEnabledOnlyWhileBothListsAreFull() throws IOException {
        cacheServerSettings();
        signIn();
        PostDetailsActivity details = openDetails("102");
        AddParticipationFragment fragment = new AddParticipationFragment();
        // Arguments set the limits to one image and no video, so the video section is hidden.
        Bundle limits = new Bundle();
        limits.putInt("image_count", 1);
        limits.putInt("video_count", 0);
        fragment.setArguments(limits);
        fragment.show(details.getSupportFragmentManager().beginTransaction(), "");
        Dialog form = shownForm(details).getDialog();
        View submit = form.findViewById(R.id.submit);
        assertFalse(submit.isEnabled());
        assertEquals(View.GONE, form.findViewById(R.id.video_selection_layout).getVisibility());

        // no video is asked for, so one image fills the form
        pick(details, form, R.id.add_image, "tree.jpeg", 1024);
        assertTrue(submit.isEnabled());
        // a full list opens no chooser
        form.findViewById(R.id.add_image).performClick();
        // No chooser was started for a result, which the shadow reports as null.
        assertNull(shadowOf(details).getNextStartedActivityForResult());

        RecyclerView images = form.findViewById(R.id.image_recycler);
        waitFor("the picked image", () -> images.getChildCount() == 1);
        // Removing the only image empties the list; after the 100 ms idle, submit is off again and
        // the counter is back to 0 / 1.
        images.getChildAt(0).findViewById(R.id.remove).performClick();
        idle(100);
        assertFalse(submit.isEnabled());
        assertEquals("0 / 1", textOf(form, R.id.images_count));
    }

    @Test
    public void submissionAnswersShowTheirSheets() throws IOException {
        cacheServerSettings();
        User reader = signIn();
        PostDetailsActivity details = openDetails("112");
        details.findViewById(R.id.participate_button).performClick();
        AddParticipationFragment form = shownForm(details);
        // The upload gives media ids the server holds, so each submission below differs only in
        // summary, media or user.
        String[] uploaded = upload(reader);

        // A blank summary draws 400 and text_missing. new String(new char[501]) holds 501 NUL
        // characters, which replace turns into a 501-letter summary that draws 403 and
        // text_exceeded.
        form.finalizeFormSubmission(submission(" ", uploaded));
        waitFor("400", () -> text(R.string.text_missing).equals(shownSheet()));
        latestSheet().dismiss();
        form.finalizeFormSubmission(submission(new String(new char[501]).replace('\0', 'ن'), uploaded));
        waitFor("403", () -> text(R.string.text_exceeded).equals(shownSheet()));
        latestSheet().dismiss();

        // "500": the media item is not on the server; retry sends the same submission again
        form.finalizeFormSubmission(submission("صورة", "lost.jpg"));
        waitFor("500", () -> text(R.string.error).equals(shownSheet()));
        // On the error sheet, gohome_layout closes the sheet and sends the same submission again,
        // which fails again with the same sheet, while the form stays open.
        Dialog first = latestSheet();
        first.findViewById(R.id.gohome_layout).performClick();
        assertFalse(first.isShowing());
        waitFor("the retried 500", () -> text(R.string.error).equals(shownSheet()));
        latestSheet().dismiss();
        assertTrue(form.getDialog().isShowing());

        // "401": the server does not know the user's key; the form closes
        User stranger = new User();
        // The real id with a wrong key, put into the fragment's mUser, so only this submission
        // carries the bad key.
        stranger.Id = reader.Id;
        stranger.Key = "not-the-key";
        form.mUser = stranger;
        form.finalizeFormSubmission(submission("صورة", uploaded));
        waitFor("401", () -> text(R.string.unauthorized_user).equals(shownSheet()));
        // The unauthorized answer closes the form, after which the fragment is no longer added.
        waitFor("the form to close", () -> !form.isAdded());
    }

    // ---- helpers

    private static String textOf(Dialog form, int id) {
        return ((TextView) form.findViewById(id)).getText().toString();
    }

    private AddParticipationFragment shownForm(PostDetailsActivity details) {
        // The one-element array lets the lambda keep what it found. waitFor repeats the scan until
        // a form whose dialog exists is present; if several match, the last one wins.
        AddParticipationFragment[] shown = new AddParticipationFragment[1];
        waitFor("the participation form", () -> {
            for (Fragment fragment : details.getSupportFragmentManager().getFragments())
                if (fragment instanceof AddParticipationFragment && ((AddParticipationFragment) fragment).getDialog() != null)
                    shown[0] = (AddParticipationFragment) fragment;
            return shown[0] != null;
        });
        return shown[0];
    }

    /** Taps the add button and answers the file chooser with a picked file of that size. */
    private static void pick(Activity activity, Dialog form, int addButton, String name, int size) throws IOException {
        // The click makes the form start a chooser for a result. The shadow returns that started
        // intent, and receiveResult answers it with RESULT_OK and the provider Uri. The 100 ms
        // idle lets the form process the result.
        form.findViewById(addButton).performClick();
        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(PickedFiles.add(name, size)));
        idle(100);
    }

    private static ParticipationMedia media(String name, long size, String type) throws IOException {
        // setLength gives the file exactly the given size without writing content, which is all
        // the size checks look at.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
            out.setLength(size);
        }
        return new ParticipationMedia(Uri.fromFile(file), file.getAbsolutePath(), type);
    }

    private static ParticipationPost submission(String summary, String... mediaItems) {
        ParticipationPost post = new ParticipationPost();
        // Channel 7 and the fixed post; mediaItems are whatever ids or names the caller passes.
        post.ChannelId = 7;
        post.Title = "قارئ تجريبي";
        post.Summary = summary;
        post.MediaItems = mediaItems;
        post.PostId = SPRING_112;
        return post;
    }

    /** One file uploaded to the participation server, as the form does before submitting. */
    private static String[] upload(User user) throws IOException {
        // Posts a one-part multipart body with boundary "b" and the user's headers, the way the
        // form uploads. The server answers a JSON array of stored media ids, parsed into String[].
        HttpURLConnection connection = (HttpURLConnection) new URL(server.participationBase() + "/media/upload").openConnection();
        connection.setRequestMethod("POST");
        user.getHead().forEach(connection::setRequestProperty);
        connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=b");
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(("--b\r\nContent-Disposition: form-data; name=\"file0\"; filename=\"a.jpg\"\r\n"
                    + "Content-Type: image/jpeg\r\n\r\njpeg\r\n--b--\r\n").getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = connection.getInputStream()) {
            return new Gson().fromJson(new String(in.readAllBytes(), StandardCharsets.UTF_8), String[].class);
        }
    }

    /**
     * The files a picker hands back: content Uris over files in the cache directory, with their
     * path, name and type the way the media store gives them.
     */
    public static class PickedFiles extends ContentProvider {
        /**
         * Must match the authority under which setup registers the provider and under which add
         * builds its Uris.
         */
        static final String AUTHORITY = "com.obvelin.tv.test.picked";
        /**
         * Maps an extension to its MIME type; any other extension makes getType return null.
         */
        private static final Map<String, String> TYPES = Map.of("jpg", "image/jpeg", "jpeg", "image/jpeg",
                "png", "image/png", "gif", "image/gif", "mp4", "video/mp4");

        /**
         * Creates the picked directory when needed, sizes the file, and returns a content Uri
         * whose last segment is the file name.
         */
        static Uri add(String name, int size) throws IOException {
            File file = file(name);
            file.getParentFile().mkdirs();
            try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
                out.setLength(size);
            }
            return Uri.parse("content://" + AUTHORITY + "/" + name);
        }

        private static File file(String name) {
            return new File(new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked"), name);
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // Builds a one-row cursor over exactly the requested columns. DATA gets the file's
            // absolute path and DISPLAY_NAME the name, while any other requested column stays
            // null.
            MatrixCursor cursor = new MatrixCursor(projection);
            Object[] row = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) {
                if (MediaStore.MediaColumns.DATA.equals(projection[i]))
                    row[i] = file(uri.getLastPathSegment()).getAbsolutePath();
                else if (OpenableColumns.DISPLAY_NAME.equals(projection[i]))
                    row[i] = uri.getLastPathSegment();
            }
            cursor.addRow(row);
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            String name = uri.getLastPathSegment();
            // Takes the text after the last dot. For a name without a dot, lastIndexOf gives -1,
            // so the whole name is used as the extension.
            return TYPES.get(name.substring(name.lastIndexOf('.') + 1));
        }

        /** No previews: the form shows none then, and the upload reads the files by path. */
        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            throw new FileNotFoundException(uri.toString());
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Files only come from add; writing through the provider is refused.
            throw new UnsupportedOperationException();
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            throw new UnsupportedOperationException();
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            throw new UnsupportedOperationException();
        }
    }
}
