/*
 * Checks the notification-topic switches on SettingsActivity and on the main screen's settings
 * fragment, both read through one helper that maps each row's switch text to its checked state.
 * Expected values are built with topics() from topic/state pairs. Because Map equality ignores
 * order, the comparisons check which topics are shown and their states, not their order. Subscribe
 * and unsubscribe calls are checked through SplashScreenActivityTest.topicQueue.
 */
package com.obvelin.tv.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Switch;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.obvelin.tv.AppTestBase;
import com.obvelin.tv.R;
import com.obvelin.tv.helpers.CacheHelper;
import com.obvelin.tv.utils.Constants;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The notification topics: SettingsActivity and the main screen's settings page (SettingsFragment)
 * list them with one switch each, and a switch subscribes or unsubscribes its topic.
 */
public class SettingsActivityTest extends AppTestBase {

    @Test
    public void switchingATopicSubscribesOrUnsubscribesItAndTheSwitchKeepsTheNewState() throws IOException {
        cacheServerSettings();
        // Only breaking is stored as on, so it alone starts checked.
        CacheHelper.setBoolean("topic_breaking", true);
        MainActivity main = start(MainActivity.class);
        // The notifications menu item starts SettingsActivity, which follow picks up.
        shadowOf(main).clickMenuItem(R.id.action_notifications);
        SettingsActivity settings = follow(SettingsActivity.class);
        assertEquals(topics("breaking", true, "sports", false, "programs", false), switches(settings));

        click(settings, "sports");
        click(settings, "breaking");
        String queue = SplashScreenActivityTest.topicQueue();
        // Turning sports on queues a subscribe and turning breaking off queues an unsubscribe.
        assertTrue(queue, queue.contains("S!sports") && queue.contains("U!breaking"));
        // A freshly started screen shows the flipped states, so they were stored and not kept only
        // in the views.
        assertEquals(topics("breaking", false, "sports", true, "programs", false), switches(start(SettingsActivity.class)));
    }

    @Test
    public void askedToLoadTheSettingsPageAndScreenListTheServersTopics() throws IOException {
        // cached settings without topics, so any topic shown came from the server
        JsonObject cached = JsonParser.parseString(get(server.contentBase() + "configs")).getAsJsonObject();
        cached.remove("Topics");
        CacheHelper.setString(Constants.CONFIGS_KEY, cached.toString());
        // Marks the first run done before the main screen is started.
        CacheHelper.setBoolean(Constants.FIRST_RUN, false);
        Map<String, Boolean> serverTopics = topics("breaking", false, "sports", false, "programs", false);

        // the main screen's settings page, opened as a "-1" notification opens it
        MainActivity main = start(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("loadDefaultItem", false)
                .putExtra("url", "settings")
                .putExtra("screenName", "settings"));
        View page = main.getSupportFragmentManager().findFragmentById(R.id.frame_layout).getView();
        // Polled, because the topics arrive only after a server request.
        waitFor("the page's topics", () -> switches(page).equals(serverTopics));

        SettingsActivity settings = start(SettingsActivity.class, new Intent(main, SettingsActivity.class)
                .putExtra("loadDefaultItem", false));
        waitFor("the screen's topics", () -> switches(settings).equals(serverTopics));
    }

    /**
     * Reads the arguments in topic, state pairs; an odd count throws
     * ArrayIndexOutOfBoundsException, and a wrong type throws ClassCastException.
     */
    private static Map<String, Boolean> topics(Object... topicAndState) {
        Map<String, Boolean> topics = new LinkedHashMap<>();
        for (int i = 0; i < topicAndState.length; i += 2)
            topics.put((String) topicAndState[i], (Boolean) topicAndState[i + 1]);
        return topics;
    }

    private static Map<String, Boolean> switches(Activity activity) {
        // Starts from nested_scroll_view so the View overload can serve the fragment's page as
        // well.
        return switches(activity.findViewById(R.id.nested_scroll_view));
    }

    /** Topic → switch state of the rows shown. */
    private static Map<String, Boolean> switches(View screen) {
        RecyclerView recycler = screen.findViewById(R.id.recycler);
        Map<String, Boolean> shown = new LinkedHashMap<>();
        for (int i = 0; i < recycler.getChildCount(); i++) {
            // Each row's switch text is its topic name.
            Switch option = recycler.getChildAt(i).findViewById(R.id.option_check);
            shown.put(option.getText().toString(), option.isChecked());
        }
        return shown;
    }

    /**
     * Clicks every row whose switch text equals the topic; if none matches, nothing happens and no
     * error is raised.
     */
    private static void click(Activity activity, String topic) {
        RecyclerView recycler = activity.findViewById(R.id.recycler);
        for (int i = 0; i < recycler.getChildCount(); i++) {
            Switch option = recycler.getChildAt(i).findViewById(R.id.option_check);
            if (option.getText().toString().equals(topic))
                option.performClick();
        }
    }
}
