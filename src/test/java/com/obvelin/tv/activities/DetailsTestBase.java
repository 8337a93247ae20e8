package com.obvelin.tv.activities;

import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.obvelin.engage.models.User;
import com.obvelin.engage.models.UserSignInResult;
import com.obvelin.tv.AppTestBase;
import com.obvelin.tv.helpers.CacheHelper;

import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.Map;

/**
 * Helpers for the tests of the post details screen and its Engage parts: signing in the reader
 * account and finding texts on screen.
 */
public abstract class DetailsTestBase extends AppTestBase {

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

    protected static String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /** The first view under root that shows exactly this text. */
    protected static TextView findText(View root, String text) {
        return (TextView) first(root, v -> v instanceof TextView && text.contentEquals(((TextView) v).getText()));
    }
}
