package com.obvelin.tv;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Point;
import android.provider.Settings;
import android.util.Base64;
import android.util.DisplayMetrics;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.joanzapata.iconify.Iconify;
import com.joanzapata.iconify.fonts.FontAwesomeModule;
import com.obvelin.tv.activities.MainActivity;
import com.obvelin.tv.helpers.CacheHelper;
import com.obvelin.tv.models.settings.AppSettings;
import com.obvelin.tv.utils.Constants;
import com.obvelin.tv.utils.Utils;

import java.security.MessageDigest;

/**
 * The application class. Sets up the preferences, the API base and the icon font before any
 * screen runs, and keeps the current activity for code that has no context of its own.
 */
public class MyApp extends Application {

    /**
     * The screen in front, assigned by most screens when they are created or resumed.
     */
    public static AppCompatActivity ACTIVITY;
    public static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
        CacheHelper.initialize(this);
        Constants.API_BASE = getString(R.string.api_url);
        // IconDrawable in the top menu looks icons up in the registered fonts.
        Iconify.with(new FontAwesomeModule());
    }

    public static void initialize(AppCompatActivity activity) {
        ACTIVITY = activity;
    }

    /**
     * Parses the settings the splash screen stored under "configs_key". Each call parses again,
     * so callers get their own copy. Returns null before the first settings load.
     */
    public static AppSettings InitializeConfigs() {
        String json = CacheHelper.getString(Constants.CONFIGS_KEY);
        if (!Utils.exists(json))
            return null;
        return new Gson().fromJson(json, AppSettings.class);
    }

    /**
     * Switches between the base stored under "api_base" and the built-in api_url: the stored one
     * is used when set and not already current, otherwise the built-in one.
     */
    public static void setAlternateApiBase() {
        String alternate = CacheHelper.getString(Constants.KEY_API_BASE);
        if (Utils.exists(alternate) && !alternate.equals(Constants.API_BASE))
            Constants.API_BASE = alternate;
        else
            Constants.API_BASE = context.getString(R.string.api_url);
    }

    /**
     * The device's ANDROID_ID.
     */
    public static String getAndroidId() {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static int getAppVersion() {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Base64 SHA-1 digest of the package's signing certificates (the usual "key hash"). A package
     * without signatures hashes no bytes.
     */
    public static String getAppSignature(Activity activity) {
        try {
            PackageInfo info = activity.getPackageManager().getPackageInfo(activity.getPackageName(), PackageManager.GET_SIGNATURES);
            MessageDigest digest = MessageDigest.getInstance("SHA-1");
            if (info.signatures != null) {
                for (Signature signature : info.signatures) {
                    digest.update(signature.toByteArray());
                }
            }
            return Base64.encodeToString(digest.digest(), Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    @SuppressWarnings("deprecation")
    public static boolean isServiceRunning(Context context, Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName()))
                return true;
        }
        return false;
    }

    /**
     * Resource id of the given name and type in the app package, or 0 when there is none.
     */
    public static int getResId(String name, String defType) {
        if (!Utils.exists(name))
            return 0;
        return context.getResources().getIdentifier(name, defType, context.getPackageName());
    }

    /**
     * Id of the string resource holding the glyph of an icon name. "fa-home" and "fa_home" both
     * give R.string.fa_home, and a bare "home" is tried as "fa_home" too. 0 when unknown.
     */
    public static int getIconResId(String iconName) {
        if (!Utils.exists(iconName))
            return 0;
        String name = iconName.trim().replace('-', '_');
        int id = getResId(name, "string");
        if (id == 0 && !name.startsWith("fa_"))
            id = getResId("fa_" + name, "string");
        return id;
    }

    /**
     * Opens a list screen for the url, with the same extras as Term.getTermClickIntent.
     */
    public static void loadPage(String title, String url, String style) {
        Intent intent = new Intent(ACTIVITY, MainActivity.class);
        intent.putExtra("loadDefaultItem", false);
        intent.putExtra("screenName", title);
        intent.putExtra("url", url);
        intent.putExtra("initial_style", style);
        ACTIVITY.startActivity(intent);
    }

    public static void shareContent(Context context, String title, String link) {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        share.putExtra(Intent.EXTRA_SUBJECT, title);
        share.putExtra(Intent.EXTRA_TEXT, title + "\n" + link);
        Intent chooser = Intent.createChooser(share, title);
        // A plain context has no task to start the chooser in.
        if (!(context instanceof Activity))
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(chooser);
    }

    /**
     * Screen width and width / factor, in dp because the values size iframes inside a WebView,
     * where a CSS pixel is one dp. Factor 1.7 gives roughly 16:9.
     */
    public static Point getScreenSizeFactor(float factor, Activity activity) {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        int width = Math.round(metrics.widthPixels / metrics.density);
        return new Point(width, Math.round(width / factor));
    }
}
