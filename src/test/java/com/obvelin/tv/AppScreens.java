package com.obvelin.tv;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obvelin.tv.activities.MainActivity;
import com.obvelin.tv.activities.PostDetailsActivity;

import org.robolectric.RuntimeEnvironment;

/** Small steps through the app's screens shared by the ads, analytics, rate-app and share tests. */
public final class AppScreens {

    private AppScreens() {
    }

    /** How a pushed post opens its details: by id, fetched from the server. */
    public static Intent pushedPost(String postId) {
        return new Intent(RuntimeEnvironment.getApplication(), PostDetailsActivity.class)
                .putExtra("isnotification", true)
                .putExtra("postid", postId)
                .putExtra("post_title", "");
    }

    /** Taps the navigation item with that title. */
    public static void tapMenuItem(MainActivity main, String title) {
        RecyclerView navigation = main.findViewById(R.id.main_navigation);
        AppTestBase.waitFor("the menu item " + title, () -> menuItem(navigation, title) != null);
        menuItem(navigation, title).performClick();
        AppTestBase.idle(300);
    }

    private static View menuItem(RecyclerView navigation, String title) {
        for (int i = 0; i < navigation.getChildCount(); i++) {
            View row = navigation.getChildAt(i);
            if (title.contentEquals(((TextView) row.findViewById(R.id.title)).getText()))
                return row.findViewById(R.id.main_layout);
        }
        return null;
    }
}
