/*
 * Receives push messages and builds a PushMessage from the notification part or from the data
 * payload. It then posts a system notification whose tap target depends on postid.
 * onMessageReceived first reads the pushNotificationSettings flag, which EnablePush writes. The
 * static Register and Unregister methods store each topic's state under "topic_" plus its name and
 * subscribe or unsubscribe through FirebaseMessaging. Some special postid values open the splash,
 * settings or store screen, or clear cached configs, instead of opening a post.
 */
package com.obvelin.tv.services.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;
import com.obvelin.tv.MyApp;
import com.obvelin.tv.R;
import com.obvelin.tv.activities.MainActivity;
import com.obvelin.tv.activities.PostDetailsActivity;
import com.obvelin.tv.activities.SplashScreenActivity;
import com.obvelin.tv.helpers.CacheHelper;
import com.obvelin.tv.models.notification.PushMessage;
import com.obvelin.tv.utils.Utils;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FirebaseMessagingService extends com.google.firebase.messaging.FirebaseMessagingService {

    private final int NOTIFICATION_ID = 237;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // If reading the setting throws, the error is only printed and the message is handled as
        // if pushes were enabled.
        try {
            // Push notifications turned off in settings
            if (!CacheHelper.getBoolean("pushNotificationSettings", true))
                return;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            // Reached only with a non-empty data map, so a message carrying only a notification
            // part is dropped.
            final Map<String, String> data = remoteMessage.getData();
            final JSONObject jo = new JSONObject(data);

            try {
                // Title and body come from the notification part when it is present, else from the
                // "title" and "body" data keys. getString throws JSONException when a key is
                // missing, which is caught below, and then nothing is shown.
                final RemoteMessage.Notification notification = remoteMessage.getNotification();
                PushMessage pushMessage;
                if (notification != null) {
                    pushMessage = new PushMessage(
                            jo,
                            notification.getTitle(),
                            notification.getBody()
                    );
                } else {
                    pushMessage = new PushMessage(
                            jo,
                            jo.getString("title"),
                            jo.getString("body")
                    );
                }
                showNotification(pushMessage, this);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Stores the flag that onMessageReceived checks. Enabling subscribes to "androidupdate" and
     * "default", but disabling unsubscribes only "androidupdate". Messages on "default" still
     * arrive and are then suppressed by the flag.
     */
    public static void EnablePush(boolean enable) {
        CacheHelper.setBoolean("pushNotificationSettings", enable);

        if (enable) {
            Register("androidupdate");
            Register("default");
        } else
            Unregister("androidupdate");
    }

    public static void Register(String topic) {
        // The cache flag is written before subscribing, so it is stored even when subscribeToTopic
        // throws. Failures are only logged.
        CacheHelper.setBoolean("topic_" + topic, true);
        try {
            FirebaseMessaging.getInstance().subscribeToTopic(topic);
        } catch (Exception e) {
            Log.e("FirebaseService", "Error Registering: " + e.getMessage());
        }
    }

    public static void Unregister(String topic) {
        // Like Register, the flag is written first and any exception is only logged.
        CacheHelper.setBoolean("topic_" + topic, false);
        try {
            FirebaseMessaging.getInstance().unsubscribeFromTopic(topic);
        } catch (Exception e) {
            Log.e("FirebaseService", "Error Registering: " + e.getMessage());
        }
    }

    /**
     * Picks a target activity from postid, wraps it in a back stack and posts the notification. It
     * may return early without posting anything. The JSONException in its signature lets
     * onMessageReceived catch failures from this method.
     */
    public void showNotification(PushMessage pushMessage, Context context) throws JSONException {

        Intent intentActivity = null;
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context);

        // With no postid, intentActivity stays null and the notification has no tap action.
        if (Utils.exists(pushMessage.postid)) {
            switch (pushMessage.postid) {
                case "0":
                    // "0" opens the splash screen.
                    intentActivity = new Intent(context, SplashScreenActivity.class);
                    break;
                case "-1":
                    // "-1" opens MainActivity directly on the settings screen instead of its
                    // default item.
                    intentActivity = new Intent(context, MainActivity.class);
                    intentActivity.putExtra("loadDefaultItem", false);
                    intentActivity.putExtra("screenName", context.getResources().getString(R.string.action_settings));
                    intentActivity.putExtra("url", "settings");
                    break;
                case "-2":
                    // Notifies only when the pushed version is newer than the installed one. For
                    // example, 12 against 11 opens the store page, while 11 against 11 returns
                    // without a notification.
                    if (pushMessage.version > MyApp.getAppVersion()) {
                        final String appPackageName = context.getPackageName();
                        intentActivity = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName));
                    } else
                        return;
                    break;
                case "-3":
                    // Clears the cached configs so they are loaded again
                    // Stores an empty string under the configs key, so the next load fetches
                    // configs again. No notification is posted.
                    CacheHelper.setString("configs", "");
                    return;
                default:
                    // Every other postid is treated as a post and opens its details screen.
                    intentActivity = new Intent(context, PostDetailsActivity.class);
                    intentActivity.putExtra("isnotification", true);
                    intentActivity.putExtra("post_title", Utils.exists(pushMessage.title)?pushMessage.title:"");
                    intentActivity.putExtra("postid", pushMessage.postid);
                    // A timestamp action makes each post intent differ from earlier ones under
                    // Intent.filterEquals, which ignores extras.
                    intentActivity.setAction(Long.toString(System.currentTimeMillis()));
                    // Puts the parent activities declared for SplashScreenActivity ahead of the
                    // details screen, so Back leads through them.
                    stackBuilder.addParentStack(SplashScreenActivity.class);
                    break;
            }
        }

        if (intentActivity != null) {
            stackBuilder.addNextIntent(intentActivity);
        }

        // Without a postid there is nothing to open: the notification is shown without a tap action.
        PendingIntent pendingIntent = intentActivity != null ? stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT) : null;

        // Truncating the current millis gives each notification its own id, so a new one does not
        // replace the last one. Two notifications posted in the same millisecond would share an
        // id.
        int notificationID = (int) System.currentTimeMillis();

        notificationBuilder
                .setStyle(new NotificationCompat.BigTextStyle().bigText(pushMessage.body))
                .setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(pushMessage.title)
                .setContentText(pushMessage.body)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);

        // Adds the system default sound and vibration.
        notificationBuilder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);
        // On API 21 and above, the small icon is set again and the launcher icon is added as the
        // large icon.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            notificationBuilder.setSmallIcon(R.drawable.ic_notification);
            notificationBuilder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher));
        }

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The app name is used as the tag, and together with notificationID it identifies this
        // notification.
        notificationManager.notify(context.getResources().getString(R.string.app_name), notificationID, notificationBuilder.build());
    }
}
