/*
 * Abstract splash screen that decides the first screen to open. onCreate starts an asynchronous
 * Firebase Dynamic Links lookup, whose result, if any, opens DynamicLinkActivity. It then either
 * routes a notification launch through handleNotification or loads the settings through getData,
 * with this activity as the RequestListener. onDataReady caches the settings, moves an audio
 * stream URL out of the top menu, and opens WelcomeActivity on first run or MainActivity after the
 * animation delay. getData and its retry share requestCount, so repeated failed loads end in a
 * retry sheet, and startedMain stops MainActivity from being started twice.
 */
package com.obvelin.tv.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.PendingDynamicLinkData;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obvelin.tv.MyApp;
import com.obvelin.tv.R;
import com.obvelin.tv.enums.LoadMode;
import com.obvelin.tv.helpers.ApiHelper;
import com.obvelin.tv.helpers.CacheHelper;
import com.obvelin.tv.interfaces.RequestListener;
import com.obvelin.tv.models.notification.NotificationTopicItem;
import com.obvelin.tv.models.settings.AppSettings;
import com.obvelin.tv.models.settings.Menus;
import com.obvelin.tv.models.settings.NavigationMenuItem;
import com.obvelin.tv.services.notification.FirebaseMessagingService;
import com.obvelin.tv.utils.Utils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * This class decides which activity to show depending on user's prior
 * preferences
 */
public abstract class BaseSplashScreenActivity extends AppCompatActivity implements RequestListener<AppSettings> {
    /**
     * Set only by fullScreen, so hideSystemUI needs fullScreen to have run first.
     */
    protected View decorView;
    /**
     * Shared by startMainActivity and handleNotification; the delayed runnable in
     * startMainActivity reads this field when it runs, not when it is posted.
     */
    protected Intent intent;
    protected Gson gson = new Gson();
    /**
     * handleNotification's "-3" case clears the literal "configs" key, which matches only this
     * default value.
     */
    protected String cacheKey = "configs"; // settings
    protected boolean startedMain = false;
    /**
     * Counts getData calls; it is reset only by the retry sheet's button, not by a successful
     * load.
     */
    protected int requestCount = 0;


    /**
     * Builds the Intent from MyApp.ACTIVITY, not from this, and leaves the splash running.
     */
    public void analyseDynamicLink(String deepLink) {
        Intent intent;
        intent = new Intent(MyApp.ACTIVITY, DynamicLinkActivity.class);
        intent.putExtra("deep_link", deepLink);
        startActivity(intent);
    }

    List<NavigationMenuItem> specialMenuItems;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);

        // Set before the dynamic link lookup, because analyseDynamicLink builds its Intent from
        // MyApp.ACTIVITY.
        MyApp.ACTIVITY = this;

        // The lookup runs in the background and the rest of onCreate does not wait for it; the
        // listeners are tied to this activity.
        FirebaseDynamicLinks.getInstance()
                .getDynamicLink(getIntent())
                .addOnSuccessListener(this, new OnSuccessListener<PendingDynamicLinkData>() {
                    @Override
                    public void onSuccess(PendingDynamicLinkData pendingDynamicLinkData) {

                        if (pendingDynamicLinkData != null) {
                            Uri deepLink = pendingDynamicLinkData.getLink();

                            analyseDynamicLink(deepLink.getPath());
                        }

                    }
                })
                .addOnFailureListener(this, new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        Log.w("dynamic links", "getDynamicLink:onFailure", e);
                    }
                });

        startedMain = false;

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            String postId = bundle.getString("postid");
            if (Utils.exists(postId)) { // opening from notification
                // Read with get and toString, so either a numeric or a string extra works; a
                // missing version counts as 0.
                int version = Integer.parseInt(bundle.get("version") != null ? bundle.get("version").toString() : "0");
                String title = bundle.getString("title");
                if (!Utils.exists(title))
                    title = "";

                handleNotification(title, postId, version);
                // A notification launch skips the status bar setup, settings load and animation.
                // handleNotification navigates by itself and falls back to getData("") when it
                // opens nothing or throws.
                return;
            }
        }

        // The first-run flag defaults to true when it was never stored, so push is enabled on a
        // fresh install.
        if(CacheHelper.getBoolean("octipulse_first_run", true)){
            FirebaseMessagingService.EnablePush(true);
        }

        setupStatusBar();

        getData("");

        animate();
    }

    public void setupStatusBar() {
        Utils.setSystemBarColor(this, R.color.toolbar_background);
        Window window = getWindow();
        window.setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
    }

    /**
     * requestWindowFeature takes effect only before content is set, so this must run before
     * setContentView.
     */
    protected void fullScreen() {
        // Hide the status bar.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        decorView = getWindow().getDecorView();
        hideSystemUI();
    }

    protected void hideSystemUI() {
        int flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                View.SYSTEM_UI_FLAG_FULLSCREEN;
        // SYSTEM_UI_FLAG_IMMERSIVE is added only on versions above KITKAT.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT)
            flags |= View.SYSTEM_UI_FLAG_IMMERSIVE;
        decorView.setSystemUiVisibility(flags);
    }

    /**
     * Hook for subclasses, called last on a normal launch; it does nothing here.
     */
    protected void animate() {

    }

    /**
     * The url argument is only handed on to the retry; the request always goes to
     * ApiHelper.getSettings(), and the result comes back to onDataReady.
     */
    @Override
    public void getData(String url) {

        // Post-increment: calls with counts 0, 1 and 2 load, and the fourth call (count 3) shows
        // the sheet instead.
        if (requestCount++ > 2) {
            Utils.ShowSheetDialog(BaseSplashScreenActivity.this,
                    R.string.failed_to_connect,
                    R.string.fa_plug,
                    true,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Resetting before retrying gives three more load attempts before the
                            // sheet shows again.
                            requestCount = 0;
                            getData(url);
                        }
                    },
                    R.string.retry,
                    R.string.fa_refresh);
            return;
        }

        ApiHelper.LoadData(ApiHelper.getSettings(), cacheKey, 1, this, LoadMode.ONLY_CACHE, new TypeToken<AppSettings>() {
        }.getType());
    }

    @Override
    public void onNoNewData() {

    }

    @Override
    public void onResultEmpty() {

    }

    @Override
    public void setProgressVisibility(int visibility) {

    }

    @Override
    public void onDataReady(List<AppSettings> data, boolean fromCache) {
        // Nothing came back and nothing is cached (the server could not be reached): try again,
        // which ends in the retry sheet after three tries.
        if (!Utils.exists(data)) {
            getData("");
            return;
        }

        // remove old stream url from cache
        CacheHelper.setString("audio_stream", "");

        // Only the first settings object is used.
        Menus menu = data.get(0).Menus;

        specialMenuItems = new ArrayList<>();

        if (menu == null || !Utils.exists(menu.MainMenu)) {
            Utils.ShowSheetDialog(BaseSplashScreenActivity.this,
                    R.string.no_result_found,
                    R.string.fa_circle_thin,
                    false,
                    null,
                    R.string.fa_ban,
                    R.string.fa_ban);
            // There is no screen to open without a main menu, so the sheet stays.
            return;
        } else if (Utils.exists(menu.TopMenu)) {
            Iterator<NavigationMenuItem> it = menu.TopMenu.iterator();
            while (it.hasNext()) {
                NavigationMenuItem item = it.next();
                // A top-menu item with an absolute http or https Url is taken as the audio stream.
                // It is cached and removed from TopMenu, and the iterator's remove avoids a
                // ConcurrentModificationException. If there are several, the last one wins. An
                // item without a Url stays.
                if (item.Url == null || (!item.Url.contains("http://") && !item.Url.contains("https://"))) continue;

                CacheHelper.setString("audio_stream", item.Url);

                it.remove();
            }

        }

        // Serialised after the stream item has been removed, so the cached TopMenu no longer
        // contains it.
        CacheHelper.setString("configs_key", gson.toJson(data.get(0)));

        // On first run the topics are registered and the Welcome screen opens instead of the main
        // screen, once: a second delivery after the splash has finished opens nothing. The flag
        // is not cleared here.
        if(CacheHelper.getBoolean("octipulse_first_run", true)){
            // Stops a delivery that arrives after the splash has finished from opening the Welcome
            // screen.
            if (isFinishing())
                return;
            if(Utils.exists(data.get(0).Topics))
                for(NotificationTopicItem item : data.get(0).Topics){
                    item.Register();
                }

            startActivity(new Intent(BaseSplashScreenActivity.this, WelcomeActivity.class));
            finish();
        }

        else {
            // Keeps a second delivery from scheduling MainActivity again.
            if (!startedMain) {
                startMainActivity(menu.MainMenu);
            }
        }
    }

    /**
     * Passes the first main-menu item's Url as "baseFragment" only when it is non-empty, then
     * waits animation_duration milliseconds before starting MainActivity and finishing, giving
     * animate time to run.
     */
    private void startMainActivity(List<NavigationMenuItem> menuItems) {
        intent = new Intent(this, MainActivity.class);
        if (menuItems != null && menuItems.size() > 0 &&
                menuItems.get(0).Url != null && !menuItems.get(0).Url.isEmpty()) {
            intent.putExtra("baseFragment", menuItems.get(0).Url);
        }
        startedMain = true;
        new Handler().postDelayed(() -> {
            startActivity(intent);
            finish();
        }, getResources().getInteger(R.integer.animation_duration));
    }

    /**
     * postId is a code: "0" restarts the splash, "-1" opens settings, "-2" opens the store for an
     * update, "-3" clears cached settings, and any other value is a post id. Each path either
     * starts an activity and finishes, or falls back to getData.
     */
    public void handleNotification(String title, String postId, int version) {
        try {
            
            if (!Utils.exists(postId))
                return;

            switch (postId) {
                case "0":
                    // A new splash Intent carries no postid extra, so the new instance runs the
                    // normal launch.
                    intent = new Intent(this, SplashScreenActivity.class);
                    break;
                case "-1":
                    intent = new Intent(this, MainActivity.class);
                    intent.putExtra("loadDefaultItem", false);
                    intent.putExtra("screenName", getResources().getString(R.string.action_settings));
                    intent.putExtra("url", "settings");
                    break;
                case "-2":
                
                    // The store opens only when the pushed version is newer than the installed
                    // one; otherwise the settings load as on a normal start.
                    if (version > MyApp.getAppVersion()) {
                    
                        // If no app handles the market URI, startActivity throws, and the catch
                        // below falls back to loading settings.
                        Uri uri = Uri.parse("market://details?id=" + this.getPackageName());
                        intent = new Intent(Intent.ACTION_VIEW, uri);
                    } else {
                        getData("");
                        return;
                    }
                
                    break;
                case "-3":
                    // The cached settings are cleared, then loaded again as on a normal start.
                    CacheHelper.setString("configs".replaceAll("/", "_"), "");
                    getData("");
                    return;
                default:
                    intent = new Intent(this, PostDetailsActivity.class);
                    intent.putExtra("isnotification", true);
                    intent.putExtra("post_title", !Utils.exists(title) ? "" : title);
                    intent.putExtra("postid", postId);
                
                    // A current-time action makes this Intent differ, by Intent equality, from
                    // earlier notification Intents.
                    intent.setAction(Long.toString(System.currentTimeMillis()));
                    break;
            }

            startActivity(intent);
            finish();
        } catch (Exception e) {
            e.printStackTrace();
            getData("");
        }
    }

}
