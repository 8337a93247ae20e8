package com.obvelin.tv.widgets;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import androidx.appcompat.app.AlertDialog;

import com.obvelin.tv.R;
import com.obvelin.tv.helpers.AnalyticsHelper;
import com.obvelin.tv.helpers.CacheHelper;
import com.obvelin.tv.utils.Constants;

/**
 * Asks the user to rate the app once it has been used often enough over enough days. Every call
 * counts as a launch. The answer is remembered: rating or "never" stops the prompt for good,
 * "later" starts the count again.
 */
public class RateApp {
    private static final int LAUNCHES_UNTIL_PROMPT = 7;
    private static final int DAYS_UNTIL_PROMPT = 3;
    private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

    /**
     * Values sent with AnalyticsHelper.TrackAppLike for each answer.
     */
    private static final int ANSWER_RATE = 1;
    private static final int ANSWER_LATER = 0;
    private static final int ANSWER_NEVER = -1;

    public static void app_launched(Activity activity) {
        if (CacheHelper.getBoolean(Constants.DISABLE_RATE, false) || CacheHelper.getBoolean(Constants.USER_RATED, false))
            return;

        long launchCount = CacheHelper.getLong(Constants.LAUNCH_COUNT, 0) + 1;
        CacheHelper.setLong(Constants.LAUNCH_COUNT, launchCount);

        long now = System.currentTimeMillis();
        long firstLaunchDate = CacheHelper.getLong(Constants.FIRST_LAUNCH_DATE, 0);
        if (firstLaunchDate == 0) {
            firstLaunchDate = now;
            CacheHelper.setLong(Constants.FIRST_LAUNCH_DATE, firstLaunchDate);
        }

        if (launchCount >= LAUNCHES_UNTIL_PROMPT && now - firstLaunchDate >= DAYS_UNTIL_PROMPT * DAY_MILLIS)
            showRateDialog(activity);
    }

    private static void showRateDialog(final Activity activity) {
        new AlertDialog.Builder(activity)
                .setTitle(R.string.rate_app_title)
                .setMessage(R.string.rate_app_message)
                .setCancelable(false)
                .setPositiveButton(R.string.rate_app_now, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        CacheHelper.setBoolean(Constants.USER_RATED, true);
                        AnalyticsHelper.TrackAppLike(ANSWER_RATE);
                        openStoreListing(activity);
                    }
                })
                .setNeutralButton(R.string.rate_app_later, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Starts over: the prompt returns after another full round of launches
                        // and days.
                        CacheHelper.setLong(Constants.LAUNCH_COUNT, 0);
                        CacheHelper.setLong(Constants.FIRST_LAUNCH_DATE, System.currentTimeMillis());
                        AnalyticsHelper.TrackAppLike(ANSWER_LATER);
                    }
                })
                .setNegativeButton(R.string.rate_app_never, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        CacheHelper.setBoolean(Constants.DISABLE_RATE, true);
                        AnalyticsHelper.TrackAppLike(ANSWER_NEVER);
                    }
                })
                .show();
    }

    /**
     * Opens the store app on this app's page, or the store web page when no store app is
     * installed.
     */
    private static void openStoreListing(Activity activity) {
        String packageName = activity.getPackageName();
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }
}
