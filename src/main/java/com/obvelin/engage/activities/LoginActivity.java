/*
 * Runs the sign-in screen: email/password sign-in or sign-up against the Engage API, social
 * sign-in through Google, Facebook or Twitter, and, once signed in, the user's favorites list.
 * onCreate sets up the SDKs, views and listeners, restores any cached user, then wires each
 * provider. A social result arrives in onActivityResult or a Twitter callback, becomes a User in
 * mUser, caches the provider id, and goes through completeSignIn and registerUser to
 * socialLoginListener, which stores the server id and key and calls updateUI. Direct sign-in posts
 * from the action button to signInPostListener. Failures call the static SignOut, which clears
 * cached state and backs out of MyApp.ACTIVITY.
 */
package com.obvelin.engage.activities;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.util.Patterns;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SnapHelper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.FacebookAuthProvider;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.auth.TwitterAuthProvider;
import com.google.gson.Gson;
import com.obvelin.engage.adapters.FavoritesAdapter;
import com.obvelin.engage.api.EngageAPI;
import com.obvelin.engage.models.User;
import com.obvelin.engage.models.UserFavorites;
import com.obvelin.engage.models.UserSignInResult;
import com.obvelin.tv.MyApp;
import com.obvelin.tv.R;
import com.obvelin.tv.helpers.AnimationHelper;
import com.obvelin.tv.helpers.CacheHelper;
import com.obvelin.tv.interfaces.PostListener;
import com.obvelin.tv.utils.Constants;
import com.obvelin.tv.utils.Utils;
import com.obvelin.tv.widgets.snap.GravitySnapHelper;
import com.squareup.picasso.Picasso;
import com.twitter.sdk.android.Twitter;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterLoginButton;

import io.fabric.sdk.android.Fabric;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity implements GoogleApiClient.OnConnectionFailedListener {

    String TAG = "Login";
    /**
     * Filled from string resources in initializeFacebookTwitter; static, so every instance of the
     * activity shares the values read by the most recent one.
     */
    private static String TWITTER_KEY;
    private static String TWITTER_SECRET;
    private static String FACEBOOK_ID;
    /**
     * Request codes compared in onActivityResult; only GOOGLE is passed to startActivityForResult
     * in this class, while the other two are only matched against incoming codes.
     */
    private static int FACEBOOK = 64206, GOOGLE = 9001, TWITTER = 140;
    /**
     * Static, so it outlives the activity instance; initializeGoogle builds a new client on every
     * onCreate.
     */
    static GoogleApiClient mGoogleApiClient;
    /**
     * Null means signed out: updateUI chooses the sign-in or sign-out form from it. Each social
     * path sets it before completeSignIn, and registerUser and socialLoginListener read its fields
     * without a null check.
     */
    User mUser = null;
    /**
     * Set in the Facebook onSuccess callback, with accessToken; handleFacebookLogin reads both
     * after the CallbackManager has dispatched the result.
     */
    LoginResult facebookLoginResult;
    AccessToken accessToken;
    CallbackManager callbackManager;
    LoginButton facebookLoginButton;
    FavoritesAdapter adapter;
    RecyclerView recyclerView;
    // Data
    boolean currentUIIsSignIn = true, actionInProgress = false, isDirectInProgress = false;
    /**
     * Stays null when the Twitter key or secret resource is empty; initializeTwitter then hides
     * the Twitter button.
     */
    TwitterAuthConfig authConfig;
    View actionButton, confirmPasswordLayout, newUserNotice, nameLayout, loginForm, signOutForm, signInForm, progressBar, mainLayout, socialLoginLayout;
    TextInputLayout layoutEmail, layoutPassword, layoutConfirmPassword, layoutUserName;
    EditText userDisplayName, userEmail, password, confirmPassword;
    ImageView image;
    TextView actionText, signUpText;
    ProgressBar actionProgress;
    private TwitterLoginButton twitterButton;
    /**
     * channelId is part of every Engage URL built here; signature goes into the email/password
     * headers.
     */
    String signature, channelId;

    /**
     * With showConfirm the sign-out waits for OK in a dialog shown on MyApp.ACTIVITY, and Cancel
     * does nothing; without it the sign-out happens at once.
     */
    public static void SignOut(boolean showConfirm) {
        if (showConfirm) {
            AlertDialog alertDialog = new AlertDialog.Builder(MyApp.ACTIVITY)
                    .setTitle(R.string.logout_title)
                    .setMessage(MyApp.ACTIVITY.getResources().getString(R.string.confirm_logout))
                    .setIcon(R.drawable.ic_warning)
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int whichButton) {
                            SignOut();
                        }
                    })
                    .setNegativeButton(R.string.cancel, null).create();
            // requireNonNull turns a missing dialog window into an immediate NullPointerException;
            // the decor view is then laid out right to left before showing.
            Objects.requireNonNull(alertDialog.getWindow()).getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
            alertDialog.show();
        } else
            SignOut();
    }

    /**
     * Logs out of the provider recorded in the cache, then out of Firebase, then empties the
     * cached provider, favorites and user, and finally sends a back press to MyApp.ACTIVITY. The
     * failure paths in this class call it too, so a failed social sign-in also leaves the screen.
     */
    public static void SignOut() {
        String provider = CacheHelper.getString(Constants.PROVIDER);
        if (provider.equals(FacebookAuthProvider.PROVIDER_ID))
            LoginManager.getInstance().logOut();
        else if (provider.equals(TwitterAuthProvider.PROVIDER_ID)) {
            Twitter.getInstance();
            Twitter.logOut();
        } else if (provider.equals(GoogleAuthProvider.PROVIDER_ID)) {
        }
        FirebaseAuth.getInstance().signOut();
        // With the provider cached as an empty string, a later SignOut matches no provider branch
        // and only signs out of Firebase.
        CacheHelper.setString(Constants.PROVIDER, "");
        CacheHelper.setString(Constants.FAVORITES, "");
        CacheHelper.setString(Constants.USER, "");
        MyApp.ACTIVITY.onBackPressed();
    }

    private static boolean isValidEmail(String email) {
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * Inflates the layout and caches every view the other methods use; it must run before
     * setOnClickListeners, initializeUser and initializeTwitter, which read these fields.
     */
    private void initializeViews() {
        setContentView(R.layout.activity_login);

        twitterButton = findViewById(R.id.twitter_login_button);
        recyclerView = findViewById(R.id.recycler);
        mainLayout = findViewById(R.id.main_layout);
        socialLoginLayout = findViewById(R.id.social_login);
        actionButton = findViewById(R.id.action_button);
        layoutEmail = findViewById(R.id.layout_user_email);
        layoutPassword = findViewById(R.id.layout_password);
        layoutUserName = findViewById(R.id.user_name_text_input_layout);
        layoutConfirmPassword = findViewById(R.id.confirm_password_text_input_layout);
        nameLayout = findViewById(R.id.name_layout);
        confirmPasswordLayout = findViewById(R.id.confirm_password_layout);
        newUserNotice = findViewById(R.id.new_user_notice);
        userDisplayName = findViewById(R.id.user_name);
        userEmail = findViewById(R.id.user_email);
        password = findViewById(R.id.password);
        confirmPassword = findViewById(R.id.confirm_password);

        // When the resource selects snackbar validation, no watchers are attached and fields are
        // checked only on submit; otherwise each edit rechecks its own field.
        if (!getResources().getBoolean(R.bool.validate_login_with_snackbar)) {
            userEmail.addTextChangedListener(new MyTextWatcher(userEmail));
            userDisplayName.addTextChangedListener(new MyTextWatcher(userDisplayName));
            password.addTextChangedListener(new MyTextWatcher(password));
            confirmPassword.addTextChangedListener(new MyTextWatcher(confirmPassword));
        }

        signUpText = findViewById(R.id.sign_up_text);
        actionText = findViewById(R.id.action_text);
        progressBar = findViewById(R.id.progress_bar);

        actionProgress = findViewById(R.id.action_progress);
        // MULTIPLY with white tints the indeterminate spinner drawable.
        actionProgress.getIndeterminateDrawable().setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);

        image = findViewById(R.id.image);
        loginForm = findViewById(R.id.login_form);
        signInForm = findViewById(R.id.signin_card);
        signOutForm = findViewById(R.id.signout_layout);

        // setStatusBarColor exists only from API 21, so older devices keep the theme's status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.colorPrimary));
        }
    }

    /**
     * Hides the social progress overlay, shows the sign-out button only for a signed-in user,
     * swaps the forms, and for a signed-in user loads the photo and asks the server for favorites.
     */
    private void updateUI() {

        socialLoginListener.setProgressVisibility(false);
        findViewById(R.id.sign_out).setVisibility(mUser == null ? View.GONE : View.VISIBLE);

        // The form swap runs 100 ms later and reads mUser at that time, not at the time it is
        // posted.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                signInForm.setVisibility(mUser == null ? View.VISIBLE : View.GONE);
                signOutForm.setVisibility(mUser == null ? View.GONE : View.VISIBLE);
            }
        }, 100);

        if (mUser != null) {
            ((TextView) findViewById(R.id.name)).setText(mUser.DisplayName);

            // If the photo URL fails to load, Picasso shows no_image instead.
            Picasso.get().load(mUser.PhotoURL).error(R.drawable.no_image).into(image);
            // Posts an empty body with no headers to the favorites URL built from channelId and
            // mUser.Id; the listener below handles the reply and the small progress bar.
            EngageAPI.PostData(EngageAPI.getFavoritesListURL(channelId, mUser.Id), RequestBody.create(null, new byte[0]), null, new PostListener() {
                @Override
                public void onDataReady(String result) {
                    if (Utils.exists(result)) {
                        UserFavorites favorites = new UserFavorites(result);

                        // Both the shared UserFavorites instance and the parsed list must exist;
                        // otherwise the no_favorites notice shows and nothing is saved or bound.
                        if (UserFavorites.getInstance() == null || !Utils.exists(favorites.getList())) {
                            findViewById(R.id.no_favorites).setVisibility(View.VISIBLE);
                            return;
                        }
                        favorites.saveFavorites();
                        findViewById(R.id.no_favorites).setVisibility(View.GONE);
                        adapter = new FavoritesAdapter(favorites.getList(), LoginActivity.this);
                        recyclerView.setAdapter(adapter);
                        // A one-column vertical grid, with a top-gravity snap helper so scrolling
                        // stops with a row at the top edge.
                        GridLayoutManager mLayoutManager = new GridLayoutManager(getBaseContext(), 1, GridLayoutManager.VERTICAL, false);
                        mLayoutManager.isAutoMeasureEnabled();
                        recyclerView.setLayoutManager(mLayoutManager);
                        recyclerView.setNestedScrollingEnabled(false);
                        SnapHelper snapHelper = new GravitySnapHelper(Gravity.TOP);
                        snapHelper.attachToRecyclerView(recyclerView);
                        adapter.notifyDataSetChanged();
                    }
                }

                @Override
                public void setProgressVisibility(boolean isVisible) {
                    progressBar.setVisibility(isVisible ? View.VISIBLE : View.GONE);
                }

                @Override
                public void onResultEmpty() {

                }
            });
        }
    }

    private void setOnClickListeners() {
        findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        findViewById(R.id.sign_out).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SignOut(true);
            }
        });

        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The request goes out only when the fields pass validation; on failure
                // validateSignIn has already shown the error.
                if (!actionInProgress && validateSignIn()) {
                    AnimationHelper.rotateAndShrinkView(actionText);

                    // After the 200 ms shrink animation the label is cleared and the spinner takes
                    // its place.
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            actionText.clearAnimation();
                            actionProgress.setVisibility(View.VISIBLE);
                        }
                    }, 200);

                    // Sign-in uses a URL built from the channel alone, while sign-up adds the
                    // display name; both send email, password and signature as headers from
                    // Utils.getEmailPasswordHead.
                    String url = currentUIIsSignIn ?
                            EngageAPI.getSignInURL(channelId) : EngageAPI.getSignUpURL(channelId, userDisplayName.getText().toString());

                    EngageAPI.PostData(url, RequestBody.create(null, new byte[0]), Utils.getEmailPasswordHead(userEmail.getText().toString(), password.getText().toString(), signature), signInPostListener);
                    // Set after posting; signInPostListener.setProgressVisibility also writes this
                    // field, and signUpText ignores taps while it is true.
                    isDirectInProgress = true;
                }
            }
        });

        // Switches between the sign-in and sign-up layouts. Going to sign-up, the social buttons
        // and new-user notice slide down, and 200 ms later the name and confirm-password fields
        // slide up and the labels change. Going back reverses this, showing the social parts after
        // the delay while the extra fields slide down at once.
        signUpText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isDirectInProgress)
                    return;

                final Handler delayHandler = new Handler();
                AnimationHelper.fadeView(signInForm);
                if (currentUIIsSignIn) {
                    AnimationHelper.slideDownView(socialLoginLayout);
                    AnimationHelper.slideDownView(newUserNotice);
                    delayHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            AnimationHelper.slideUpView(nameLayout);
                            AnimationHelper.slideUpView(confirmPasswordLayout);
                            socialLoginLayout.setVisibility(View.GONE);
                            newUserNotice.setVisibility(View.GONE);
                            confirmPasswordLayout.setVisibility(View.VISIBLE);
                            nameLayout.setVisibility(View.VISIBLE);
                            signUpText.setText(getResources().getString(R.string.signin_text));
                            ((TextView) findViewById(R.id.name)).setText(getResources().getString(R.string.register_label_text));
                        }
                    }, 200);
                } else {
                    delayHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            socialLoginLayout.setVisibility(View.VISIBLE);
                            newUserNotice.setVisibility(View.VISIBLE);
                            confirmPasswordLayout.setVisibility(View.GONE);
                            nameLayout.setVisibility(View.GONE);

                            AnimationHelper.slideUpView(socialLoginLayout);
                            AnimationHelper.slideUpView(newUserNotice);

                            signUpText.setText(getResources().getString(R.string.register_text));
                            ((TextView) findViewById(R.id.name)).setText(getResources().getString(R.string.signin_label_text));
                        }
                    }, 200);
                    AnimationHelper.slideDownView(nameLayout);
                    AnimationHelper.slideDownView(confirmPasswordLayout);
                }
                // Flips at tap time, so validateSignIn and the URL choice follow the new mode even
                // during the 200 ms before the layout catches up.
                currentUIIsSignIn ^= true;
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both values must be ready before any click can build a URL or header.
        signature = MyApp.getAppSignature(this);
        // Appending "" turns the configured channel id into the string form the URL builders take.
        channelId = MyApp.InitializeConfigs().EngageConfigs.ChannelID + "";

        // SDK setup runs before initializeViews inflates the layout that holds the Facebook and
        // Twitter buttons.
        initializeFacebookTwitter();
        // Set before anything else runs, so the static SignOut and its dialog target this
        // instance.
        MyApp.ACTIVITY = this;

        initializeViews();
        setOnClickListeners();

        // The cached user is restored before the providers are wired, so updateUI can already show
        // the signed-in state.
        initializeUser();
        initializeGoogle();
        initializeFacebook();
        initializeTwitter();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Reads the Twitter key and secret and the Facebook app id from resources. The Twitter config
     * is built only when both values are non-empty; otherwise Fabric is started with a null
     * config.
     */
    private void initializeFacebookTwitter() {

        TWITTER_KEY = getResources().getString(R.string.twitter_key);
        TWITTER_SECRET = getResources().getString(R.string.twitter_secret);

        if (Utils.exists(TWITTER_SECRET) && Utils.exists(TWITTER_KEY))
            authConfig = new TwitterAuthConfig(TWITTER_KEY, TWITTER_SECRET);

        FACEBOOK_ID = getResources().getString(R.string.facebook_app_id);

        // The application id is set before sdkInitialize so the SDK starts with it.
        FacebookSdk.setApplicationId(FACEBOOK_ID);
        FacebookSdk.sdkInitialize(this);
        Fabric.with(this, new Twitter(authConfig));
    }

    /**
     * Any exception from reading the cached user or from updateUI is dropped, leaving the layout
     * as inflated.
     */
    private void initializeUser() {
        try {
            mUser = User.getCurrentUser();
            updateUI();
        } catch (Exception x) {
        }
    }

    /**
     * Asks Google for an ID token for the web client id, which GoogleAuthProvider.getCredential
     * needs, plus the email. enableAutoManage ties the client to this activity's lifecycle and
     * reports failures to onConnectionFailed.
     */
    private void initializeGoogle() {
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getResources().getString(R.string.default_web_client_id))
                .requestEmail()
                .build();

        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .enableAutoManage(this, this)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build();

        findViewById(R.id.google_sign_in)
                .setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // The sign-in result comes back to onActivityResult under the GOOGLE code.
                        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
                        startActivityForResult(signInIntent, GOOGLE);
                    }
                });
    }

    /**
     * A new CallbackManager is made on each call, but the button gets its callback only the first
     * time, when the field is still null.
     */
    private void initializeFacebook() {
        callbackManager = CallbackManager.Factory.create();
        if (facebookLoginButton == null) {
            facebookLoginButton = findViewById(R.id.facebook_sign_in);
            // The email permission lets the Graph request in handleFacebookLogin return the user's
            // email.
            facebookLoginButton.setReadPermissions("email", "public_profile");
            facebookLoginButton.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
                @Override
                public void onSuccess(LoginResult loginResult) {
                    facebookLoginResult = loginResult;
                    accessToken = facebookLoginResult.getAccessToken();
                }

                @Override
                public void onCancel() {
                    Log.d(TAG, "facebook:onCancel");
                }

                @Override
                public void onError(FacebookException error) {
                    Log.d(TAG, "facebook:onError", error);
                }
            });
        }
    }

    private void initializeTwitter() {
        // Without a key and secret there is no Twitter sign-in. The button is inflated only after
        // initializeFacebookTwitter, so it is hidden here.
        if (authConfig == null)
            twitterButton.setVisibility(View.GONE);

        // Success passes the session to handleTwitterSession; failure calls updateUI to hide the
        // progress overlay and restore the form.
        twitterButton.setCallback(new Callback<TwitterSession>() {
            @Override
            public void success(Result<TwitterSession> result) {
                Log.d(TAG, "twitterLogin:success" + result);
                handleTwitterSession(result.data);
            }

            @Override
            public void failure(TwitterException exception) {
                Log.w(TAG, "twitterLogin:failure", exception);
                updateUI();
            }
        });
    }

    /**
     * The progress overlay is shown for every request code and result code before dispatch; each
     * path later hides it through updateUI or leaves the screen through SignOut.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        socialLoginListener.setProgressVisibility(true);
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == GOOGLE) {

            // Any unsuccessful result, including a cancelled picker, goes to the else branch and
            // signs out.
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            if (result.isSuccess()) {
                // The provider is cached first because registerUser builds the sign-up URL from
                // it.
                CacheHelper.setString(Constants.PROVIDER, GoogleAuthProvider.PROVIDER_ID);
                GoogleSignInAccount account = result.getSignInAccount();
                // The credential is built from the ID token alone, with no access token.
                AuthCredential credential = GoogleAuthProvider.getCredential(account.getIdToken(), null);
                mUser = new User(account.getDisplayName(), account.getEmail(), account.getPhotoUrl() == null ? null : account.getPhotoUrl().toString(), account.getIdToken(), account.getEmail(), account.getId());

                completeSignIn(credential);
            } else {
                Log.d(GoogleAuthProvider.PROVIDER_ID, result.getStatus().toString());
                SignOut();
            }
        } else if (requestCode == FACEBOOK) {
            // Forwarding to the CallbackManager must come before handleFacebookLogin, since that
            // is what runs onSuccess and fills facebookLoginResult.
            if (callbackManager != null)
                callbackManager.onActivityResult(requestCode, resultCode, data);

            handleFacebookLogin();
        } else if (requestCode == TWITTER)
            twitterButton.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * A non-null credential continues to server registration; a null one signs out and shows a
     * toast.
     */
    private void completeSignIn(AuthCredential credential) {
        if (credential != null)
            registerUser();
        else {
            SignOut();
            Toast.makeText(this, "Failed to login!", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Signs out when no login result was stored. Otherwise it asks the Graph API for the user's
     * id, name, email and picture asynchronously, builds the User from the reply, caches the
     * provider and continues to completeSignIn.
     */
    private void handleFacebookLogin() {
        if (facebookLoginResult == null) {
            SignOut();
            return;
        }

        GraphRequest request = GraphRequest.newMeRequest(
                facebookLoginResult.getAccessToken(),
                new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(JSONObject object, GraphResponse response) {
                        // FromJson returning null, for example from an unusable reply, ends in
                        // SignOut.
                        mUser = User.FromJson(object);

                        if (mUser == null) {
                            SignOut();
                            return;
                        }
                        // The token comes from the AccessToken stored in onSuccess.
                        mUser.Token = accessToken.getToken();
                        CacheHelper.setString(Constants.PROVIDER, FacebookAuthProvider.PROVIDER_ID);
                        AuthCredential credential = FacebookAuthProvider.getCredential(accessToken.getToken());
                        completeSignIn(credential);
                    }
                }
        );

        Bundle parameters = new Bundle();
        parameters.putString("fields", "id,name,email,picture");
        request.setParameters(parameters);
        request.executeAsync();
    }

    /**
     * Builds the Firebase credential from the session's token and secret right away, then asks the
     * Twitter account service to verify the session and return the profile used to build the User.
     */
    private void handleTwitterSession(TwitterSession session) {

        Log.d(TAG, "handleTwitterSession:" + session);
        final AuthCredential credential = TwitterAuthProvider.getCredential(session.getAuthToken().token, session.getAuthToken().secret);
        Twitter.getApiClient().getAccountService().verifyCredentials(true, false).enqueue(new Callback<com.twitter.sdk.android.core.models.User>() {
            @Override
            public void success(Result<com.twitter.sdk.android.core.models.User> userResult) {

                // Falls back to the screen name when Twitter returns no email; the chosen value
                // fills both email arguments.
                String email = userResult.data.email == null ? userResult.data.screenName : userResult.data.email;
                // Replacing "_normal" with "_bigger" asks for the larger avatar, so a URL ending
                // in "pic_normal.png" becomes "pic_bigger.png".
                mUser = new User(userResult.data.name, email, userResult.data.profileImageUrl.replace("_normal", "_bigger"), session.getAuthToken().token, email, userResult.data.id + "");
                // Cached before completeSignIn, as in the Google and Facebook paths.
                CacheHelper.setString(Constants.PROVIDER, TwitterAuthProvider.PROVIDER_ID);
                completeSignIn(credential);
            }

            @Override
            public void failure(TwitterException exception) {
                mUser = null;
                // Hides the progress that onActivityResult showed and restores the form.
                updateUI();
            }
        });
    }

    /**
     * Requires mUser and the cached provider to be set. It builds the social sign-up URL from the
     * provider, social id, name, encoded image and channel, sends the email and token as headers
     * with an empty JSON body, and leaves the reply to socialLoginListener.
     */
    public void registerUser() {
        String loginURL = EngageAPI.getSocialSignUpURL(CacheHelper.getString(Constants.PROVIDER), mUser.SocialID, mUser.DisplayName, mUser.getImageEncoded(), channelId);
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), "");
        Map<String, String> headers = new HashMap<>();
        headers.put("email", mUser.Email);
        headers.put("token", mUser.Token);
        EngageAPI.PostData(loginURL, body, headers, socialLoginListener);
    }

    /**
     * Connection failures of the Google API client show the no-internet sheet.
     */
    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        Utils.ShowSheetDialog(this, R.string.no_internet, R.string.fa_plug, false, null, R.string.fa_ban, R.string.fa_ban);
    }

    /**
     * Handles the server reply to registerUser and drives the full-screen progress overlay.
     */
    private PostListener socialLoginListener = new PostListener() {
        @Override
        public void onDataReady(String result) {
            try {
                if (Utils.exists(result)) {
                    UserSignInResult userSignInResult = new Gson().fromJson(result, UserSignInResult.class);

                    // Gson returns null for a null or empty-looking reply; that and an
                    // unsuccessful login both show the not-allowed sheet and sign out.
                    if (userSignInResult == null || !userSignInResult.isLoginSuccess()) {
                        Utils.ShowSheetDialog(LoginActivity.this, R.string.login_not_allowed, R.string.fa_ban, false, null, R.string.fa_ban, R.string.fa_ban);
                        SignOut();
                        return;
                    }

                    // The server's id and key complete the User built by the provider path before
                    // it is saved.
                    mUser.Id = userSignInResult.id;
                    mUser.Key = userSignInResult.key;
                    mUser.saveUser();

                    updateUI();
                } else
                    SignOut();
            } catch (Exception x) {
                Log.e("Sign in: searchResult", String.valueOf(x.getMessage()));
                // An unreadable reply is handled like an empty one.
                SignOut();
            }
        }

        @Override
        public void setProgressVisibility(final boolean isVisible) {
            int mShortAnimationDuration = getResources().getInteger(android.R.integer.config_shortAnimTime);

            // Visibility is set at once and again when the animation ends. The end listener
            // replaces any earlier one on the same animator, so the final state follows the latest
            // call.
            loginForm.setVisibility(isVisible ? View.GONE : View.VISIBLE);
            loginForm.animate().setDuration(mShortAnimationDuration).alpha(isVisible ? 0 : 1).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    loginForm.setVisibility(isVisible ? View.GONE : View.VISIBLE);
                }
            });

            progressBar.setVisibility(isVisible ? View.VISIBLE : View.GONE);
            progressBar.animate().setDuration(mShortAnimationDuration).alpha(isVisible ? 1 : 0).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    progressBar.setVisibility(isVisible ? View.VISIBLE : View.GONE);
                }
            });

            if (!isVisible) {
                AnimationHelper.rotateAndExpandView(actionText);
                actionText.setText(getResources().getString(R.string.fa_arrow_left));
            }
        }

        @Override
        public void onResultEmpty() {

        }
    };

    /**
     * Handles email/password replies. Only a successful reply in sign-in mode signs the user in;
     * any other parsed reply, including a sign-up reply, shows the server message. The label is
     * re-expanded on every path, including an empty reply.
     */
    private PostListener signInPostListener = new PostListener() {
        @Override
        public void onDataReady(String result) {
            if (Utils.exists(result)) {
                UserSignInResult userSignInResult = new Gson().fromJson(result, UserSignInResult.class);

                if (userSignInResult != null) {
                    if (currentUIIsSignIn && userSignInResult.isLoginSuccess()) {
                        mUser = new User();
                        mUser.DisplayName = userSignInResult.name;
                        mUser.PhotoURL = userSignInResult.photo;
                        mUser.Key = userSignInResult.key;
                        mUser.Id = userSignInResult.id;
                        // The user is stored as Gson JSON under Constants.USER, the key that
                        // SignOut clears.
                        CacheHelper.setString(Constants.USER, new Gson().toJson(mUser, User.class));

                        actionText.setText(getResources().getString(R.string.fa_check));
                    } else {
                        actionText.setText(getResources().getString(R.string.fa_arrow_left));
                        Utils.ShowSheetDialog(LoginActivity.this, userSignInResult.message, R.string.fa_user_circle, false, null, R.string.fa_user_circle, R.string.fa_user_circle);
                    }
                    updateUI();
                }
            }
            AnimationHelper.rotateAndExpandView(actionText);
        }

        @Override
        public void setProgressVisibility(boolean isDirectInProgress) {
            actionProgress.setVisibility(isDirectInProgress ? View.VISIBLE : View.INVISIBLE);
            LoginActivity.this.isDirectInProgress = isDirectInProgress;
        }

        // Shows the error sheet and a cross on the action label; isDirectInProgress is left to
        // setProgressVisibility.
        @Override
        public void onResultEmpty() {
            actionProgress.setVisibility(View.GONE);

            Utils.ShowSheetDialog(LoginActivity.this, R.string.error, R.string.fa_question_circle, false, null, R.string.fa_user_circle, R.string.fa_user_circle);
            actionText.setText(getResources().getString(R.string.fa_times));
            AnimationHelper.rotateAndExpandView(actionText);
        }
    };

    /**
     * Stops at the first failing field, so only one error shows. Sign-up also checks the
     * confirmation and name: an empty password stops before either is checked.
     */
    private boolean validateSignIn() {
        return validateEmail() && validatePassword() && (currentUIIsSignIn || (validateConfirmPassword() && validateName()));
    }

    private boolean validateEmail() {
        String email = userEmail.getText().toString().trim();

        // The error goes to a Snackbar or inline on the TextInputLayout with focus, as set by the
        // same boolean resource used in initializeViews.
        if (email.isEmpty() || !isValidEmail(email)) {
            if (getResources().getBoolean(R.bool.validate_login_with_snackbar))
                Snackbar.make(mainLayout, R.string.err_msg_email, Snackbar.LENGTH_LONG).show();
            else {
                layoutEmail.setError(getString(R.string.err_msg_email));
                requestFocus(userEmail);
            }
            return false;
        } else
            layoutEmail.setErrorEnabled(false);

        return true;
    }

    private boolean validatePassword() {
        if (password.getText().toString().trim().isEmpty()) {
            if (getResources().getBoolean(R.bool.validate_login_with_snackbar))
                Snackbar.make(mainLayout, R.string.err_msg_password, Snackbar.LENGTH_LONG).show();
            else {
                layoutPassword.setError(getString(R.string.err_msg_password));
                requestFocus(password);
            }
            return false;
        } else
            layoutPassword.setErrorEnabled(false);

        return true;
    }

    private boolean validateConfirmPassword() {
        // Both sides are trimmed, so "abc " and "abc" count as matching.
        if (!password.getText().toString().trim().equals(confirmPassword.getText().toString().trim())) {
            if (getResources().getBoolean(R.bool.validate_login_with_snackbar))
                Snackbar.make(mainLayout, R.string.err_msg_confirm_password, Snackbar.LENGTH_LONG).show();
            else {
                layoutConfirmPassword.setError(getString(R.string.err_msg_confirm_password));
                requestFocus(confirmPassword);
            }
            return false;
        } else
            layoutConfirmPassword.setErrorEnabled(false);

        return true;
    }

    private boolean validateName() {

        if (userDisplayName.getText().toString().trim().isEmpty()) {
            if (getResources().getBoolean(R.bool.validate_login_with_snackbar))
                Snackbar.make(mainLayout, R.string.err_msg_name, Snackbar.LENGTH_LONG).show();
            else {
                layoutUserName.setError(getString(R.string.err_msg_name));
                requestFocus(userDisplayName);
            }
            return false;
        } else
            layoutUserName.setErrorEnabled(false);

        return true;
    }

    /**
     * The keyboard is forced visible only if the view actually took focus.
     */
    private void requestFocus(View view) {
        if (view.requestFocus())
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    /**
     * Attached only when inline validation is on; each edit rechecks the single field whose view
     * it holds.
     */
    private class MyTextWatcher implements TextWatcher {
        private View view;

        private MyTextWatcher(View view) {
            this.view = view;
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        public void afterTextChanged(Editable editable) {
            // The field is picked by view id, so typing in the confirm-password box runs
            // validateConfirmPassword against the current password.
            switch (view.getId()) {
                case R.id.user_email:
                    validateEmail();
                    break;
                case R.id.user_name:
                    validateName();
                    break;
                case R.id.password:
                    validatePassword();
                    break;
                case R.id.confirm_password:
                    validateConfirmPassword();
                    break;
            }
        }
    }
}
