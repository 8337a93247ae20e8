package com.obvelin.tv.activities;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.obvelin.engage.models.User;
import com.obvelin.engage.models.UserSignInResult;
import com.obvelin.tv.AppTestBase;
import com.obvelin.tv.R;
import com.obvelin.tv.helpers.CacheHelper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

/**
 * Helpers for the tests of the post details screen and its Engage parts: opening a post by id,
 * signing in the reader account, reading the sheets the app shows and asking the Engage server.
 */
public abstract class DetailsTestBase extends AppTestBase {

    /** Opens the details screen by post id, as a notification does, and waits for the post. */
    protected PostDetailsActivity openDetails(String postId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PostDetailsActivity.class)
                .putExtra("isnotification", true)
                .putExtra("postid", postId)
                .putExtra("post_title", "");
        PostDetailsActivity activity = start(PostDetailsActivity.class, intent);
        waitFor("post " + postId, () -> activity.post != null);
        return activity;
    }

    /** Signs the reader in at the Engage server and stores the user the way LoginActivity does. */
    protected static User signIn() throws IOException {
        UserSignInResult result = new Gson().fromJson(engage("Account/SignIn?channelId=7",
                Map.of("email", "reader@example.com", "password", "secret123")), UserSignInResult.class);
        User user = new User();
        user.DisplayName = result.name;
        user.PhotoURL = result.photo;
        user.Key = result.key;
        user.Id = result.id;
        CacheHelper.setString("user", new Gson().toJson(user, User.class));
        return user;
    }

    /** POSTs to the Engage server with the given headers and returns the body. */
    protected static String engage(String pathAndQuery, Map<String, String> headers) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(server.engageBase() + pathAndQuery).openConnection();
        connection.setRequestMethod("POST");
        headers.forEach(connection::setRequestProperty);
        connection.setDoOutput(true);
        connection.getOutputStream().close();
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** The message of the last "result" sheet (Utils.ShowSheetDialog) still showing, or null. */
    protected static String shownSheet() {
        Dialog sheet = latestSheet();
        return sheet == null ? null : ((TextView) sheet.findViewById(R.id.result_message)).getText().toString();
    }

    protected static Dialog latestSheet() {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            Dialog dialog = dialogs.get(i);
            if (dialog.isShowing() && dialog.findViewById(R.id.result_message) != null)
                return dialog;
        }
        return null;
    }

    protected static String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /** The first view under root that shows exactly this text. */
    protected static TextView findText(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText()))
            return (TextView) root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) root).getChildAt(i), text);
                if (found != null)
                    return found;
            }
        }
        return null;
    }

    /** The first view of the given type under root. */
    protected static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root))
            return type.cast(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null)
                    return found;
            }
        }
        return null;
    }
}
