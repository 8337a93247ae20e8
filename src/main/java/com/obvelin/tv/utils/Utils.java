/*
 * Gathers static helpers used across the app: pixel, count, duration and time-of-day conversions,
 * status bar and window sizing, runtime permission requests, error and bottom-sheet dialogs, and a
 * cached account identifier. Most take a Context or Activity from the caller, while getMainEmail
 * reads the static MyApp.ACTIVITY and saves its result in preferences. canAccessExternalStorage
 * and showDialog share one request code, so the permission result reaches the activity under the
 * same code whichever path issued it. The exists overloads act as blank checks for other helpers
 * such as toBundle.
 */
package com.obvelin.tv.utils;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Patterns;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.ColorRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.youtube.player.YouTubeApiServiceUtil;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.obvelin.tv.MyApp;
import com.obvelin.tv.R;
import com.obvelin.tv.models.settings.NavigationMenuItem;
import com.obvelin.tv.widgets.Design;

import java.io.Serializable;
import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

public class Utils {
    /**
     * Request code passed to requestPermissions; the activity's permission callback receives it
     * back so the result can be matched.
     */
    public static final int MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE = 123;

    /**
     * Scales by the screen's density factor and rounds to nearest: 24 dp at density 2.0 gives 48
     * px, and 15 dp at 1.5 gives 22.5, rounded to 23.
     */
    public static int dpToPx(int dp, Context context) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        return Math.round(dp * (displayMetrics.density));
    }

    /**
     * Returns an identifier cached in preferences named after the app. Only when none is cached
     * does it scan device accounts, then fall back to the ANDROID_ID setting. Requires
     * MyApp.ACTIVITY to be set.
     */
    public static String getMainEmail() {
        SharedPreferences pref = MyApp.ACTIVITY.getSharedPreferences(MyApp.ACTIVITY.getString(R.string.app_name), Context.MODE_PRIVATE);
        String userEmail = pref.getString("UserEmail", "");
        if (!userEmail.isEmpty())
            return userEmail;

        userEmail = "";

        AccountManager accountManager = AccountManager.get(MyApp.ACTIVITY);
        Account[] accounts = accountManager.getAccounts();


        // There is no break, so when several accounts look like email addresses the last one in
        // the array wins.
        for (Account account : accounts) {
            if (Patterns.EMAIL_ADDRESS.matcher(account.name).matches()) {
                userEmail = account.name;

            }
        }

        // Only this fallback is guarded; failures in the account lookup above propagate to the
        // caller.
        try {
            if (userEmail.isEmpty())
                userEmail = Settings.System.getString(MyApp.ACTIVITY.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {

            e.printStackTrace();
        }

        // Caches whatever was found, so later calls skip the account scan; an empty result fails
        // the isEmpty check above on the next call and triggers a fresh scan.
        pref.edit().putString("UserEmail", userEmail).apply();
        return userEmail;
    }

    /**
     * Builds a map holding the email, password and mobilekey values under those literal keys.
     */
    public static Map<String, String> getEmailPasswordHead(String email, String password, String mobileKey) {
        Map<String, String> header = new HashMap<>();
        header.put("password", password);
        header.put("email", email);
        header.put("mobilekey", mobileKey);
        return header;
    }

    /**
     * Maps a menu item onto fragment arguments: special items are not swipable and get the
     * isDialog flag, and the style is set only when it is not blank. SubMenus must have a
     * Serializable runtime type or the cast throws ClassCastException.
     */
    public static Bundle toBundle(NavigationMenuItem navigationMenuItem) {
        Bundle bundle = new Bundle();
        bundle.putBoolean(Constants.SWIPABLE, !navigationMenuItem.IsSpecial);
        bundle.putString(Constants.URL, navigationMenuItem.Url);
        bundle.putSerializable(Constants.SUBMENU, (Serializable) navigationMenuItem.SubMenus);
        bundle.putString(Constants.SCREEN_NAME, navigationMenuItem.Title);

        if (exists(navigationMenuItem.Style)) {
            bundle.putString(Constants.INITIAL_STYLE, navigationMenuItem.Style);
        }

        if (navigationMenuItem.IsSpecial) {
            bundle.putBoolean("isDialog", true);
        }

        return bundle;
    }

    /**
     * Epoch milliseconds do not depend on time zone, so the GMT calendar yields the same number as
     * any other; the result is that count as a decimal string.
     */
    public static String NowUTC() {
        return Calendar
                .getInstance(TimeZone.getTimeZone("GMT"))
                .getTimeInMillis() + "";
    }

    /**
     * From Lollipop on, system bar backgrounds must be drawn and translucent status cleared for
     * setStatusBarColor to take effect; older versions are left unchanged. color is a resource id,
     * resolved here.
     */
    public static void setSystemBarColor(Activity act, @ColorRes int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = act.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(act.getResources().getColor(color));
        }
    }

    public static void setLightStatusBar(@NonNull View view, Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // ORing keeps any visibility flags already set on the view while adding the light
            // status bar flag.
            int flags = view.getSystemUiVisibility();
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            view.setSystemUiVisibility(flags);
            activity.getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
    }

    /**
     * Parses start and end as HH:mm and reformats the current time the same way, so all three fall
     * on the same reference day and compare at minute precision. The test is strict: at exactly
     * the start or end minute it returns false, and a range whose end precedes its start, such as
     * 22:00 to 02:00, is never true. Unparseable input is caught and yields false.
     */
    public static boolean isNow(String start, String end) {

        try {
            Date date;
            Calendar start_calendar = null;
            Calendar end_calendar = null;
            Calendar now_calendar = null;

            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm");

            date = simpleDateFormat.parse(start);
            start_calendar = Calendar.getInstance();
            start_calendar.setTime(date);


            date = simpleDateFormat.parse(end);
            end_calendar = Calendar.getInstance();
            end_calendar.setTime(date);

            String dateNow = new SimpleDateFormat("HH:mm").format(Calendar.getInstance().getTime());
            date = simpleDateFormat.parse(dateNow);
            now_calendar = Calendar.getInstance();
            now_calendar.setTime(date);
            Date d = now_calendar.getTime();
            if ((d.after(start_calendar.getTime())) && (d.before(end_calendar.getTime()))) {
                return true;
            }


        } catch (ParseException e1) {
            e1.printStackTrace();
        }
        return false;
    }

    /**
     * Returns true when the permission is held or the platform predates runtime permissions.
     * Otherwise it starts a request, either through a rationale dialog or directly, and returns
     * false at once; the outcome arrives later in the activity's permission callback. context must
     * be an Activity for the casts.
     */
    public static boolean canAccessExternalStorage(final Context context) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(context,
                    Manifest.permission.READ_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {

                // Should we show an explanation?
                if (ActivityCompat.shouldShowRequestPermissionRationale((Activity) context,
                        Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    // Show an explanation to the user *asynchronously* -- don't block
                    // this thread waiting for the user's response! After the user
                    // sees the explanation, try again to request the permission.
                    showDialog("External storage", context, Manifest.permission.READ_EXTERNAL_STORAGE);

                } else {

                    ActivityCompat.requestPermissions((Activity) context,
                            new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                            MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE);

                }


                return false;
            } else {
                return true;
            }
        }

        return true;
    }


    /**
     * Shows a cancelable dialog whose message appends ' permission is necessary' to msg. Tapping
     * yes requests the given permission, always under the storage request code above, whatever the
     * permission is; context must be an Activity.
     */
    public static void showDialog(final String msg, final Context context,
                                  final String permission) {
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(context);
        alertBuilder.setCancelable(true);
        alertBuilder.setTitle("Permission necessary");
        alertBuilder.setMessage(msg + " permission is necessary");
        alertBuilder.setPositiveButton(android.R.string.yes,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        ActivityCompat.requestPermissions((Activity) context,
                                new String[]{permission},
                                MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE);
                    }
                });
        AlertDialog alert = alertBuilder.create();
        alert.show();
    }

    /**
     * Subtracts two values from the display height: the top offset of the content view, taken as
     * the status bar height, and the height of the framework action bar from getActionBar, which
     * counts as zero when there is none. For example 1920 - 63 - 0 gives 1857. Before layout, the
     * content view's top can still be 0.
     */
    @SuppressLint({"InlinedApi", "NewApi"})
    public static int getDisplayContentHeight(Activity activity) {
        // Use getSize to get width and height instead of getHeight and getWidth
        // because getHeight, getWidth has already been deprecated on API levels 13.
        WindowManager wm = activity.getWindowManager();
        Point outSize = new Point();

        // Action bar height
        int actionBarHeight = 0;
        if (activity.getActionBar() != null)
            actionBarHeight = activity.getActionBar().getHeight();

        // Status bar
        int statusBarHeight;
        statusBarHeight = activity.findViewById(android.R.id.content).getTop();

        wm.getDefaultDisplay().getSize(outSize);
        return outSize.y - statusBarHeight - actionBarHeight;
    }

    /**
     * exp is the floor of the base-1000 logarithm and picks the suffix letter. 1500 gives exp 1
     * and 1.5, printed with no decimals as '2 k'; 1,234,567 gives exp 2 and '1 M'. Values below
     * 1000, including negatives, are returned as plain digits.
     */
    public static String withSuffixInt(int count) {

        if (count < 1000) {// deals with the fact that log 0 is undefined
            return "" + count;
        } else {
            int exp = (int) (Math.log(count) / Math.log(1000));
            return String.format("%.0f %c", count / Math.pow(1000, exp), "kMGTPE".charAt(exp - 1));
        }
    }

    /**
     * Same scaling as withSuffixInt but rounded to two places, so 1,234,567 prints as '1.23 M'.
     * Below 1000 it uses double formatting, so 999 prints as '999.0'.
     */
    public static String withSuffix(double count) {
        if (count < 1000.0) {// deals with the fact that log 0 is undefined
            return "" + count;
        } else {
            int exp = (int) (Math.log(count) / Math.log(1000));
            return String.format("%.2f %c", round((float) (count / Math.pow(1000.0, exp)), 2), "kMGTPE".charAt(exp - 1));
        }
    }

    /**
     * Goes through Float.toString so the shortest decimal form is rounded, not the float's binary
     * expansion: 1.005f reads as 1.005 and rounds half up to 1.01.
     */
    public static BigDecimal round(float value, int places) {

        BigDecimal bigDecimal = new BigDecimal(Float.toString(value));
        bigDecimal = bigDecimal.setScale(places, BigDecimal.ROUND_HALF_UP);
        return bigDecimal;
    }

    /**
     * Saturation 0 renders the image in grayscale and 1 leaves colors unchanged; either way any
     * previous color filter is replaced.
     */
    public static void setBlackAndWhite(ImageView img, boolean active) {
        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(active ? 0 : 1);
        img.setColorFilter(new ColorMatrixColorFilter(matrix));
    }

    /**
     * Returns the default display's width and height in pixels as a Point.
     */
    public static Point getDisplaySize(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        int width = display.getWidth();
        int height = display.getHeight();
        return new Point(width, height);
    }

    public static boolean isTablet(Context context) {
        return context.getResources().getBoolean(R.bool.isTablet);
    }

    /**
     * The column count comes from design.numColumns, not from getGridColumns.
     */
    public static GridLayoutManager generateGridLayout(Context context, Design design) {
        return new GridLayoutManager(context, design.numColumns);
    }

    /**
     * A null context gives a single column; otherwise the count comes from the grid_cols integer
     * resource, which can vary by configuration qualifier.
     */
    public static int getGridColumns(Context context) {
        if (context == null)
            return 1;
        else
            return context.getResources().getInteger(R.integer.grid_cols);
    }

    public static boolean isOrientationPortrait(Context context) {
        return context.getResources().getConfiguration().orientation ==
                Configuration.ORIENTATION_PORTRAIT;
    }

    public static void showErrorDialog(Context context, String msg) {
        android.app.AlertDialog alertDialog = new android.app.AlertDialog.Builder(context).create();
        alertDialog.setTitle(R.string.error);
        alertDialog.setMessage(msg);
        alertDialog.setButton(android.app.AlertDialog.BUTTON_POSITIVE,
                context.getString(R.string.ok),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
        alertDialog.show();
    }

    /**
     * Weights the channels by the Rec. 709 luma coefficients, so green counts most; a score below
     * 128, the middle of the 0 to 255 range, counts as dark. Pure green scores about 182 (light)
     * and pure blue about 18 (dark).
     */
    public static boolean isCloserToDark(int color) {
        double darkness = (0.2126 * Color.red(color) + 0.7152 * Color.green(color) + 0.0722 * Color.blue(color));
        if (darkness < 128) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns null only for a null activity. Exceptions while building are swallowed, so the
     * returned dialog may have no content. message and icon are string resources. If the activity is
     * finishing, the dialog is returned without being shown.
     */
    @Nullable
    public static BottomSheetDialog ShowSheetDialog(Activity activity, int message, int icon, boolean includeActionButton, final View.OnClickListener actionListener, int actionText, int actionIcon) {
        if (activity == null) return null;
        final BottomSheetDialog dialog = new BottomSheetDialog(activity);
        try {
            View v = activity.getLayoutInflater().inflate(R.layout.result_empty, null);
            TextView message_text = v.findViewById(R.id.result_message);
            TextView message_icon = v.findViewById(R.id.icon);
            message_text.setText(activity.getResources().getString(message));
            message_icon.setText(activity.getResources().getString(icon));

            final View goHome_layout = v.findViewById(R.id.gohome_layout);
            goHome_layout.setVisibility(includeActionButton ? View.VISIBLE : View.GONE);
            if (includeActionButton) {
                // With the button shown but no listener, the layout stays visible with no click
                // handler; the wrapper dismisses the sheet after the caller's listener runs.
                if (actionListener != null) {
                    goHome_layout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            actionListener.onClick(view);
                            dialog.dismiss();
                        }
                    });
                }
                TextView button_text = v.findViewById(R.id.button_text);
                // actionText and actionIcon are passed as ints, so setText treats them as string
                // resource ids.
                button_text.setText(actionText);

                TextView button_icon = v.findViewById(R.id.button_icon);
                button_icon.setText(actionIcon);
            }

            dialog.setContentView(v);

            if (!activity.isFinishing())
                dialog.show();
        } catch (Exception ignored) {
        }

        return dialog;
    }

    /**
     * Same layout and button handling as the resource-id overload, but msg is shown as given and
     * nothing is guarded: a null activity or a failed view lookup throws to the caller.
     */
    public static BottomSheetDialog ShowSheetDialog(Activity activity, String msg, int icon, boolean includeActionButton, final View.OnClickListener actionListener, int actionText, int actionIcon) {
        final BottomSheetDialog dialog = new BottomSheetDialog(activity);
        View v = activity.getLayoutInflater().inflate(R.layout.result_empty, null);
        TextView message_text = v.findViewById(R.id.result_message);
        TextView message_icon = v.findViewById(R.id.icon);
        message_text.setText(msg);
        message_icon.setText(activity.getResources().getString(icon));

        final View goHome_layout = v.findViewById(R.id.gohome_layout);
        goHome_layout.setVisibility(includeActionButton ? View.VISIBLE : View.GONE);
        if (includeActionButton) {
            if (actionListener != null) {
                goHome_layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        actionListener.onClick(view);
                        dialog.dismiss();
                    }
                });
            }
            TextView button_text = v.findViewById(R.id.button_text);
            button_text.setText(actionText);

            TextView button_icon = v.findViewById(R.id.button_icon);
            button_icon.setText(actionIcon);
        }

        dialog.setContentView(v);

        if (!activity.isFinishing())
            dialog.show();
        return dialog;
    }

    /**
     * Returns null when the package info lookup fails.
     */
    public static String getAppVersionName(Context context) {
        String versionName = null;
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionName = packageInfo.versionName;
        } catch (Exception e) {

        }
        return versionName;
    }

    /**
     * Splits milliseconds by integer division, dropping any remainder below a second. 3,725,000
     * gives 1 hour, 62 minutes and 3725 seconds, printed as '1:02:05'; 65,000 gives '1:05'.
     */
    @SuppressLint("DefaultLocale")
    public static String formatMillis(int millis) {
        int seconds = millis / 1000;
        int minutes = seconds / 60;
        int hours = minutes / 60;
        String formatted;
        if (hours > 0)
            formatted = String.format("%d:%02d:%02d", hours, minutes % 60, seconds % 60);
        else
            formatted = String.format("%d:%02d", minutes % 60, seconds % 60);
        return formatted;
    }

    /**
     * Whitespace-only text counts as absent, since it is trimmed before the emptiness check.
     */
    public static boolean exists(String text){
        return    text != null && !text.trim().isEmpty();
    }

    public static boolean exists(Collection<?> collection){
    return    collection != null && !collection.isEmpty();
    }

    /**
     * True only for SUCCESS; any other initialization result, such as a missing service or one
     * that needs an update, gives false.
     */
    public static boolean isYoutubeAppExisted(Context context){
        return YouTubeApiServiceUtil.isYouTubeApiServiceAvailable(context).equals(YouTubeInitializationResult.SUCCESS);
    }
}
