/*
 * Delivers data messages straight to FirebaseMessagingService.onMessageReceived and reads the
 * notifications it posts through the Robolectric NotificationManager shadow. receive builds each
 * message with a fixed title and body. tapTarget takes the last intent of a notification's saved
 * task stack to show which screen a tap opens. The postid codes are checked one by one, and -2 is
 * also compared against the app version.
 */
package com.obvelin.tv.services.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.messaging.RemoteMessage;
import com.obvelin.tv.AppTestBase;
import com.obvelin.tv.MyApp;
import com.obvelin.tv.activities.MainActivity;
import com.obvelin.tv.activities.PostDetailsActivity;
import com.obvelin.tv.activities.SplashScreenActivity;
import com.obvelin.tv.helpers.DatabaseHelper;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.List;

/**
 * Push messages: a data message with title and body becomes a notification whose tap opens what
 * its postid names, unless push is switched off.
 */
public class FirebaseMessagingServiceTest extends AppTestBase {

    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    private FirebaseMessagingService service;

    @Before
    public void createService() {
        // setupService runs the service's creation, and @Before gives each test a fresh instance.
        service = Robolectric.setupService(FirebaseMessagingService.class);
    }

    @Test
    public void dataMessageShowsANotificationWhoseTapOpensThePost() throws Exception {
        Notification notification = receive("103", null);
        assertEquals("عنوان الخبر", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("نص الخبر", notification.extras.getString(Notification.EXTRA_TEXT));

        // Firing the content intent records the started screen, which nextStartedActivity returns
        // with the extras the notification put on it.
        notification.contentIntent.send();
        Intent opened = nextStartedActivity();
        assertEquals(PostDetailsActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("103", opened.getStringExtra("postid"));
        assertEquals("عنوان الخبر", opened.getStringExtra("post_title"));
        assertTrue(opened.getBooleanExtra("isnotification", false));
    }

    @Test
    public void postIdCodesPickWhatTheTapOpens() throws IOException {
        assertEquals(SplashScreenActivity.class.getName(), tapTarget(receive("0", null)).getComponent().getClassName());
        // An empty postid still posts a notification, but one without a tap action.
        assertNull("no post to open", receive("", null).contentIntent);

        Intent settings = tapTarget(receive("-1", null));
        assertEquals(MainActivity.class.getName(), settings.getComponent().getClassName());
        // Code -1 opens MainActivity on the settings url without first loading its default item.
        assertFalse(settings.getBooleanExtra("loadDefaultItem", true));
        assertEquals("settings", settings.getStringExtra("url"));

        // -2 is an update prompt: a version one above the app's opens the store page, and the
        // app's own version posts nothing.
        Intent store = tapTarget(receive("-2", MyApp.getAppVersion() + 1));
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=" + app.getPackageName(), store.getDataString());
        assertNull("update prompt for an older version", receive("-2", MyApp.getAppVersion()));

        DatabaseHelper.setCache(null, "configs", get(server.contentBase() + "configs"));
        // -3 posts no notification and removes the cached configs response.
        assertNull(receive("-3", null));
        assertNull("cached settings left", DatabaseHelper.getFromCache(null, "configs"));
    }

    @Test
    public void nothingIsShownWhilePushIsSwitchedOff() {
        // Push is switched off before the same message that shows a notification in the first
        // test.
        FirebaseMessagingService.EnablePush(false);
        assertNull(receive("103", null));
    }

    /** Delivers a data message; returns the notification it posted, or null. */
    private Notification receive(String postId, Integer version) {
        // Clearing first leaves only this message's notification, so the first posted one is its
        // own.
        notifications.cancelAll();
        RemoteMessage.Builder message = new RemoteMessage.Builder("x")
                .addData("title", "عنوان الخبر")
                .addData("body", "نص الخبر")
                .addData("postid", postId);
        // A null version leaves the field out of the message data.
        if (version != null)
            message.addData("version", version.toString());
        service.onMessageReceived(message.build());
        List<Notification> posted = shadowOf(notifications).getAllNotifications();
        return posted.isEmpty() ? null : posted.get(0);
    }

    /** The screen the notification's tap opens (the last of its task stack). */
    private static Intent tapTarget(Notification notification) {
        Intent[] stack = shadowOf(notification.contentIntent).getSavedIntents();
        // Earlier intents are the back stack behind the opened screen; a notification with no
        // content intent cannot be passed here.
        return stack[stack.length - 1];
    }
}
