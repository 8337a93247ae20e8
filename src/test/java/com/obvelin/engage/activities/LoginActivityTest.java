/*
 * Drives the account screen through Robolectric against the test server: signing in, a wrong
 * password, field checks, registering and Twitter sign-in, each followed to the current user and
 * the cache it leaves behind. Setup caches the server settings and reads the channel id that every
 * server request carries. The first test adds a favourite on the server before opening any screen,
 * and teardown removes it with that account's id and key. Server calls finish asynchronously, so
 * the helpers fill the form, tap send and then wait for a view state rather than asserting at
 * once.
 */
package com.obvelin.engage.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.obvelin.engage.models.User;
import com.obvelin.tv.AppTestBase;
import com.obvelin.tv.MyApp;
import com.obvelin.tv.R;
import com.obvelin.tv.activities.MainActivity;
import com.obvelin.tv.helpers.CacheHelper;
import com.twitter.sdk.android.Twitter;
import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.TwitterSession;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.util.Map;
import java.util.UUID;

/**
 * The account screen against the stand-in Engage server, whose data has the account
 * reader@example.com / secret123.
 */
public class LoginActivityTest extends AppTestBase {

    /**
     * The account the server data holds; the tests use it both through the screen and through
     * direct signInAnswer calls.
     */
    private static final String EMAIL = "reader@example.com", PASSWORD = "secret123";
    /**
     * Channel id turned into text once, by appending "" to the configured id, so it can be
     * concatenated into every Engage query string.
     */
    private String channel;
    /**
     * The direct sign-in answer for the account, with postId and postTitle of the added favourite
     * put into it; it stays null unless addFavouriteOnServer ran, and teardown depends on that.
     */
    private JsonObject favourite;

    @Before
    public void storeSettings() throws IOException {
        cacheServerSettings();
        channel = MyApp.InitializeConfigs().EngageConfigs.ChannelID + "";
    }

    @After
    public void removeFavourite() throws IOException {
        // Only the first test sets favourite, so the others skip this. The removal sends the
        // account's id and key headers and returns the server data to its earlier state for later
        // tests.
        if (favourite != null)
            engage("Favorites/Remove?channelId=" + channel + "&postId=" + favourite.get("postId").getAsString(), userHeaders());
    }

    @Test
    public void signInShowsFavouritesInTheDrawerSignedInAndSignOutClearsTheAccount() throws IOException {
        // Added before the screen opens, so the list the screen fetches at sign-in already holds
        // exactly the one item that favouriteTitle waits for.
        addFavouriteOnServer("منتخب");

        MainActivity main = start(MainActivity.class);
        View header = drawerHeader(main);
        // Signed out, the drawer header shows its sign-in button; clicking it starts
        // LoginActivity, which follow picks up.
        assertEquals(View.VISIBLE, header.findViewById(R.id.sign_in).getVisibility());
        header.findViewById(R.id.sign_in).performClick();
        LoginActivity login = follow(LoginActivity.class);

        send(login, EMAIL, PASSWORD);
        waitForSignedInForm(login);
        // The signed-in user must match the direct sign-in answer in id and shown name, and the
        // list must show the added post's title.
        User user = User.getCurrentUser();
        assertEquals(favourite.get("id").getAsString(), user.Id);
        assertEquals(favourite.get("name").getAsString(), ((TextView) login.findViewById(R.id.name)).getText().toString());
        assertEquals(favourite.get("postTitle").getAsString(), favouriteTitle(login));

        // Close finishes the screen; a new MainActivity then shows the header in its signed-in
        // state, built from what sign-in stored.
        login.findViewById(R.id.close).performClick();
        assertTrue(login.isFinishing());
        header = drawerHeader(start(MainActivity.class));
        assertEquals(main.getString(R.string.loggedin), ((TextView) header.findViewById(R.id.name)).getText().toString());
        assertEquals(View.GONE, header.findViewById(R.id.sign_in).getVisibility());
        assertEquals(View.VISIBLE, header.findViewById(R.id.user_controls_group).getVisibility());

        // The drawer's favourites entry opens the same LoginActivity, which, with a stored user,
        // shows the signed-in form and its list.
        header.findViewById(R.id.favorite_list).performClick();
        LoginActivity signedIn = follow(LoginActivity.class);
        waitForSignedInForm(signedIn);
        assertEquals(favourite.get("postTitle").getAsString(), favouriteTitle(signedIn));
        // Sign out asks for confirmation first; pressing the positive button of the latest
        // AlertDialog confirms it. The screen then finishes, the current user is null and the
        // cached favourites string is empty.
        signedIn.findViewById(R.id.sign_out).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("the screen to close", signedIn::isFinishing);
        assertNull(User.getCurrentUser());
        assertEquals("", CacheHelper.getString("Favorite"));
    }

    @Test
    public void wrongPasswordShowsTheServersMessageAndStoresNoUser() throws IOException {
        LoginActivity login = start(LoginActivity.class);

        send(login, EMAIL, "wrong-password");

        // The expected text comes from the server's own answer to the same credentials, so the
        // test follows whatever message the server sends.
        String expected = signInAnswer(EMAIL, "wrong-password").get("message").getAsString();
        waitFor("the server's message", () -> expected.equals(shownSheet()));
        assertNull(User.getCurrentUser());
        // The sign-in card stays visible, so the reader can try again.
        assertEquals(View.VISIBLE, login.findViewById(R.id.signin_card).getVisibility());
    }

    @Test
    public void invalidFieldsShowTheirErrorAndSendNothing() {
        LoginActivity login = start(LoginActivity.class);

        // Each call fills the fields, taps send and checks that the progress view stays gone and
        // the named input layout shows the given error. Here a malformed address and a password of
        // only a space are refused on their own fields.
        assertRefused(login, "reader@example", PASSWORD, R.id.layout_user_email, R.string.err_msg_email);
        assertRefused(login, EMAIL, " ", R.id.layout_password, R.string.err_msg_password);

        // Register mode adds the name and confirmation fields. A mismatched confirmation is tried
        // first, then a blank name, each time with every other field valid, so only the one error
        // applies.
        switchMode(login);
        ((EditText) login.findViewById(R.id.user_name)).setText("قارئ جديد");
        ((EditText) login.findViewById(R.id.confirm_password)).setText("other123");
        assertRefused(login, "new@example.com", "secret123", R.id.confirm_password_text_input_layout, R.string.err_msg_confirm_password);
        ((EditText) login.findViewById(R.id.confirm_password)).setText("secret123");
        ((EditText) login.findViewById(R.id.user_name)).setText(" ");
        assertRefused(login, "new@example.com", "secret123", R.id.user_name_text_input_layout, R.string.err_msg_name);
    }

    @Test
    public void registerCreatesTheAccountThatThenSignsIn() throws IOException {
        LoginActivity login = start(LoginActivity.class);
        // A random address means every run registers an account that did not exist before.
        String email = "new-" + UUID.randomUUID() + "@example.com";

        switchMode(login);
        ((EditText) login.findViewById(R.id.user_name)).setText("قارئ");
        ((EditText) login.findViewById(R.id.confirm_password)).setText("pass123");
        send(login, email, "pass123");
        // Registering answers with a message sheet but does not sign in: the current user stays
        // null, while a direct sign-in with the new credentials already returns the chosen name.
        waitFor("the server's message", () -> shownSheet() != null);
        assertEquals("قارئ", signInAnswer(email, "pass123").get("name").getAsString());
        assertNull(User.getCurrentUser());

        // The next send waits until the registration request has ended, as tracked by the screen's
        // isDirectInProgress flag.
        waitFor("the request to end", () -> !login.isDirectInProgress);
        switchMode(login);
        send(login, email, "pass123");
        waitForSignedInForm(login);
        assertEquals("قارئ", ((TextView) login.findViewById(R.id.name)).getText().toString());
        // A new account has no favourites, so the note is shown in place of the list.
        waitFor("the no-favourites note", () -> login.findViewById(R.id.no_favorites).getVisibility() == View.VISIBLE);
    }

    @Test
    public void twitterSignInIsRegisteredWithTheServer() {
        LoginActivity login = start(LoginActivity.class);

        // The helper installs an active session with this token and then taps the button; the
        // screen then registers the session with the server.
        signInWithTwitter(login, "twitter-token");

        waitForSignedInForm(login);
        // Twitter sign-in records the provider in the cache, shows the session user's name and
        // leaves a user key that the server returned.
        assertEquals("twitter.com", CacheHelper.getString("provider"));
        assertEquals("قارئ تويتر", ((TextView) login.findViewById(R.id.name)).getText().toString());
        assertNotNull("no key from the server", User.getCurrentUser().Key);
    }

    @Test
    public void refusedSocialSignInShowsLoginNotAllowedAndSignsOut() {
        LoginActivity login = start(LoginActivity.class);

        // the server refuses a social sign-in without a token
        signInWithTwitter(login, "");

        // With an empty token the server refuses; the screen shows the login-not-allowed sheet,
        // finishes, and clears the Twitter session, the current user and the cached provider.
        waitFor("the refusal", () -> login.getString(R.string.login_not_allowed).equals(shownSheet()));
        assertTrue(login.isFinishing());
        assertNull(Twitter.getActiveSession());
        assertNull(User.getCurrentUser());
        assertEquals("", CacheHelper.getString("provider"));
    }

    @Test
    public void unreadableSocialSignInReplySignsOut() {
        LoginActivity login = start(LoginActivity.class);

        // the server answers this token with text that is not JSON
        signInWithTwitter(login, "unreadable");

        // A reply that cannot be parsed leads to the same sign-out: the screen finishes, and the
        // session and provider are cleared.
        waitFor("the sign-out", login::isFinishing);
        assertNull(Twitter.getActiveSession());
        assertEquals("", CacheHelper.getString("provider"));
    }

    /**
     * The action button signs in while the screen is in sign-in mode and registers while it is in
     * register mode.
     */
    private void send(LoginActivity login, String email, String password) {
        ((EditText) login.findViewById(R.id.user_email)).setText(email);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.action_button).performClick();
    }

    /** Checks that sending shows the field's error and starts no request. */
    private void assertRefused(LoginActivity login, String email, String password, int layout, int error) {
        send(login, email, password);
        // A gone progress view shows that no request started. String.valueOf turns the
        // CharSequence error into text for comparison; a missing error becomes "null" and fails
        // the assertion.
        assertEquals(View.GONE, login.findViewById(R.id.action_progress).getVisibility());
        assertEquals(login.getString(error), String.valueOf(((TextInputLayout) login.findViewById(layout)).getError()));
    }

    /**
     * The sign-up link toggles between sign-in and register mode; the 300 ms idle lets the mode
     * change finish before the fields are filled.
     */
    private static void switchMode(LoginActivity login) {
        login.findViewById(R.id.sign_up_text).performClick();
        idle(300);
    }

    private static void signInWithTwitter(LoginActivity login, String token) {
        // The session pairs the given token with a fixed secret and a user with id 4242, whose
        // name is the one the screen later shows.
        Twitter.setActiveSession(new TwitterSession(new TwitterAuthToken(token, "secret"),
                new com.twitter.sdk.android.core.models.User(4242, "قارئ تويتر", "reader_tw", null, "http://127.0.0.1/tw/reader_normal.png")));
        login.findViewById(R.id.twitter_login_button).performClick();
    }

    private static void waitForSignedInForm(LoginActivity login) {
        // The signed-in layout becoming visible is the sign that the asynchronous sign-in has
        // finished.
        waitFor("the signed-in form", () -> login.findViewById(R.id.signout_layout).getVisibility() == View.VISIBLE);
    }

    private static String favouriteTitle(LoginActivity login) {
        RecyclerView list = login.findViewById(R.id.recycler);
        // Waits until the list has bound exactly one row, checks that the empty note is gone, then
        // reads the title from that row.
        waitFor("the favourites list", () -> list.getChildCount() == 1);
        assertEquals(View.GONE, login.findViewById(R.id.no_favorites).getVisibility());
        return ((TextView) list.getChildAt(0).findViewById(R.id.title)).getText().toString();
    }

    private static View drawerHeader(MainActivity main) {
        // The drawer header is the view of the fragment held in the navigation header container.
        return main.getSupportFragmentManager().findFragmentById(R.id.navigation_header_fragment).getView();
    }

    /** Gives the account a favourite on the server, as the favourite button would. */
    private void addFavouriteOnServer(String query) throws IOException {
        // A direct sign-in supplies the account's id, key and name. A content search then supplies
        // the post: the first hit's PostId and Title are stored in favourite and sent to the add
        // call.
        favourite = signInAnswer(EMAIL, PASSWORD);
        JsonObject hit = JsonParser.parseString(get(server.contentBase() + "search?q=" + encode(query)))
                .getAsJsonObject().getAsJsonArray("SearchItems").get(0).getAsJsonObject();
        favourite.addProperty("postId", hit.get("PostId").getAsString());
        favourite.addProperty("postTitle", hit.get("Title").getAsString());
        // The add call answers with the text "True" on success; postUrl and postImage are sent
        // empty.
        assertEquals("True", engage("Favorites/Add?channelId=" + channel + "&postId=" + hit.get("PostId").getAsString()
                + "&postTitle=" + encode(hit.get("Title").getAsString()) + "&postUrl=&postImage=", userHeaders()));
    }

    private Map<String, String> userHeaders() {
        // The id and key headers that the favourites calls expect, taken from the stored sign-in
        // answer; it must only be called after favourite has been set.
        return Map.of("userid", favourite.get("id").getAsString(), "key", favourite.get("key").getAsString());
    }

    private JsonObject signInAnswer(String email, String password) throws IOException {
        // The credentials travel in the same map argument of engage that userHeaders fills for the
        // other calls.
        return JsonParser.parseString(engage("Account/SignIn?channelId=" + channel,
                Map.of("email", email, "password", password))).getAsJsonObject();
    }
}
