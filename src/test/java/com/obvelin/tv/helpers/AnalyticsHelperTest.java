package com.obvelin.tv.helpers;

import static com.obvelin.tv.helpers.ShadowFirebaseAnalytics.events;
import static org.junit.Assert.assertEquals;

import android.os.Bundle;

import com.obvelin.tv.AppTestBase;
import com.obvelin.tv.R;
import com.obvelin.tv.activities.MainActivity;
import com.obvelin.tv.activities.PostDetailsActivity;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.io.IOException;

/**
 * What the app hands to Firebase Analytics (the real firebase-analytics; ShadowFirebaseAnalytics
 * records each logEvent call and lets it run). Ads are in AdsHelperTest, the rate-app answer in
 * RateAppTest.
 */
@Config(shadows = ShadowFirebaseAnalytics.class)
public class AnalyticsHelperTest extends AppTestBase {

    @Test
    public void pageViewsPostViewsAndMediaClicksAreLogged() throws IOException {
        ShadowFirebaseAnalytics.clear();
        cacheServerSettings();
        start(MainActivity.class);
        waitFor("the home page view", () -> !events("view_item_list").isEmpty());
        Bundle page = events("view_item_list").get(0);
        assertEquals("الرئيسية", page.getString("ScreenName"));
        // group 5 holds the type of the page's first post (101, a news post)
        assertEquals("news", page.getString("contentGroup5"));

        PostDetailsActivity details = openDetails("106");
        waitFor("the post view", () -> !events("view_item").isEmpty());
        Bundle post = events("view_item").get(0);
        assertEquals("106", post.getString("postid"));
        assertEquals(details.post.Title, post.getString("ScreenName"));
        // the post type's SEO settings: group "live", value "channel"
        assertEquals("channel", post.getString("contentGrouplive"));

        details.findViewById(R.id.play_now).performClick();
        Bundle click = events("click_media").get(0);
        assertEquals("106", click.getString("postid"));
        assertEquals("Stream", click.getString("media_type"));
        assertEquals(mediaUrl("streams/channel1/index.m3u8"), click.getString("url"));
    }
}
