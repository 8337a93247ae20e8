/*
 * Turns a deep link into a screen. The link comes from the "deep_link" extra; without one, it
 * comes from an App Invite lookup through a GoogleApiClient, falling back to the launch Intent's
 * data URI. analyzeLink sends links to the website's home page back to the splash. Any other link
 * is posted as JSON to the deep link endpoint, and the returned widget list decides the screen: a
 * details widget with posts opens that post, several widgets load a PageFragment, and one widget
 * loads a PostListFragment. Errors return to the splash.
 */
package com.obvelin.tv.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.appinvite.AppInvite;
import com.google.android.gms.appinvite.AppInviteInvitationResult;
import com.google.android.gms.appinvite.AppInviteReferral;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obvelin.engage.api.EngageAPI;
import com.obvelin.tv.MyApp;
import com.obvelin.tv.R;
import com.obvelin.tv.fragments.PageFragment;
import com.obvelin.tv.fragments.PostListFragment;
import com.obvelin.tv.helpers.ApiHelper;
import com.obvelin.tv.interfaces.PostListener;
import com.obvelin.tv.models.post.Post;
import com.obvelin.tv.models.widget.Widget;
import com.obvelin.tv.utils.Utils;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class DynamicLinkActivity extends AppCompatActivity implements GoogleApiClient.OnConnectionFailedListener {

    /**
     * Built only when no usable deep_link extra exists; enableAutoManage ties its connection to
     * this activity's lifecycle and reports failures to onConnectionFailed.
     */
    GoogleApiClient mGoogleApiClient;
    ProgressBar progressBar;
    /**
     * Filled by the extra or the invitation callback, then read by analyzeLink and
     * isHomePageRequest.
     */
    String deepLink;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dynamic_link);
        MyApp.ACTIVITY = this;

        progressBar = findViewById(R.id.progress_bar);


        deepLink = getIntent().getStringExtra("deep_link");
        if (Utils.exists(deepLink))
            analyzeLink();

        else {

            mGoogleApiClient = new GoogleApiClient.Builder(this)
                    .enableAutoManage(this, this)
                    .addApi(AppInvite.API)
                    .build();

            // Reached only when the extra is present but failed the check above; the same value is
            // then analysed anyway.
            if (getIntent().hasExtra("deep_link")) {
                deepLink = getIntent().getStringExtra("deep_link");
                analyzeLink();
            } else
                AppInvite.AppInviteApi.getInvitation(mGoogleApiClient, this, false)
                        .setResultCallback(
                                new ResultCallback<AppInviteInvitationResult>() {
                                    @Override
                                    public void onResult(@NonNull AppInviteInvitationResult result) {
                                        if (result.getStatus().isSuccess()) {
                                            Intent intent = result.getInvitationIntent();
                                            // Extract deep link from Intent
                                            deepLink = AppInviteReferral.getDeepLink(intent);
                                        }

                                        else {
                                            // When the invitation fails, the launch Intent's data
                                            // URI, if any, is used as the link.
                                            Uri data = getIntent().getData();
                                            deepLink = data != null ? data.toString() : null;
                                        }

                                        analyzeLink();
                                    }
                                });


        }
    }

    void analyzeLink() {
        if (isHomePageRequest(deepLink)) {
            gotoActivity("");
            return;
        }

        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"),
                new Gson().toJson(Collections.singletonMap("url", deepLink)));

        EngageAPI.PostData(ApiHelper.getDeepLink(), body, null, new PostListener() {
            @Override
            public void onDataReady(String jsonString) {

                // An empty response shows the empty-result layout.
                if (!Utils.exists(jsonString)) {
                    onResultEmpty();
                    return;
                }

                try {

                    List<Widget> widgets = new Gson().fromJson(jsonString, new TypeToken<List<Widget>>() {
                    }.getType());
                    if (!Utils.exists(widgets)) {
                        gotoActivity("");
                        return;
                    }

                    Post post = null;
                    for (Widget widget : widgets) {
                        // The first widget whose Style contains "details" in any case decides: it
                        // supplies its first post, or none if it has no posts, and the loop stops
                        // there either way. A null Style throws, which the catch below turns into
                        // a return to the splash.
                        if (!widget.Style.toLowerCase().contains("details")) continue;
                        if (Utils.exists(widget.Posts))
                            post = widget.Posts.get(0);
                        break;
                    }

                    // It's a post and post was found, so start post details activity
                    if (post != null) {
                        post.startPostDetails(DynamicLinkActivity.this);
                        finish();
                        return;
                    }

                    Fragment fragment;

                    // If the result has more than one widget, load a page fragment
                    if (widgets.size() > 1) {

                        fragment = new PageFragment();

                        Bundle args = new Bundle();

                        // Gson builds the List as an ArrayList, which is Serializable, so the cast
                        // holds.
                        args.putSerializable("widgets", (Serializable) widgets);
                        args.putBoolean("load_initial_widgets", true);

                        fragment.setArguments(args);
                    }

                    // if the url has one widget, load listing screen with the parsed data
                    else if (widgets.size() == 1) {
                        fragment = new PostListFragment();

                        final Bundle args = new Bundle();

                        // The single widget's LoadMoreLink becomes the list URL, and its posts are
                        // shown at once only when there are any.
                        args.putString("url", widgets.get(0).LoadMoreLink);
                        args.putBoolean("load_initial_posts", Utils.exists(widgets.get(0).Posts));
                        args.putString("screenName", widgets.get(0).getTitle());
                        args.putString("initial_style", "list");
                        args.putSerializable("posts", (Serializable) widgets.get(0).Posts);
                        args.putSerializable("view_options", widgets.get(0).ViewOptions);

                        fragment.setArguments(args);

                    } else return;


                    FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                    // The fragment's toString serves as its tag in the frame_layout container.
                    ft.replace(R.id.frame_layout, fragment, fragment.toString());
                    ft.commit();
                } catch (Exception e) {
                    gotoActivity("");
                }
            }

            @Override
            public void setProgressVisibility(boolean visible) {
                progressBar.setVisibility(visible ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onResultEmpty() {
                progressBar.setVisibility(View.GONE);
                findViewById(R.id.result_empty_layout).setVisibility(View.VISIBLE);

                findViewById(R.id.gohome_layout).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        gotoActivity("");
                    }
                });
            }
        });
    }

    boolean isHomePageRequest(String deepLink) {

        try {
            Uri uri = Uri.parse(deepLink);
            if (!uri.getAuthority().contains(getResources().getString(R.string.website_home)))
                return false;

            if (Utils.exists(uri.getQuery()))
                return false;

            if (!Utils.exists(uri.getPath()))
                return true;
            else return uri.getPath().equals("/");

        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Connection failures are not acted on here.
     */
    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
    }


    /**
     * An empty term opens the splash; a non-empty one opens SearchActivity with it as "q". Every
     * call in this class passes "".
     */
    void gotoActivity(String searchTerm) {
        Intent intent = new Intent(this, Utils.exists(searchTerm) ? SearchActivity.class : SplashScreenActivity.class);

        if (Utils.exists(searchTerm))
            intent.putExtra("q", searchTerm);

        startActivity(intent);
        finish();
    }
}
