/*
 * Checks that post 101 is shared the same way from two places: the details screen opened by id,
 * and the image viewer dialog reached from the home page's first post list. After each share tap,
 * the intent the app started is handed to assertSharesThePost, which unwraps the ACTION_SEND
 * intent from the chooser and checks its type, subject and text.
 */
package com.obvelin.tv;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.obvelin.tv.activities.MainActivity;
import com.obvelin.tv.activities.PostDetailsActivity;
import com.obvelin.tv.widgets.WidgetView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;

/** Sharing a post (MyApp.shareContent): a chooser for a plain-text message of its title and link. */
public class ShareContentTest extends AppTestBase {

    private static final String TITLE = "انطلاق الانتخابات البلدية في مصر وسط إقبال كبير";

    @Test
    public void detailsAndTheImageViewerShareThePostsTitleAndLink() throws IOException {
        // Stores the configs and clears the first-run flag, so MainActivity can be started below
        // without going through the splash.
        cacheServerSettings();
        PostDetailsActivity details = openDetails("101");
        details.findViewById(R.id.share).performClick();
        assertSharesThePost(nextStartedActivity());

        // the home page's latest news: the eye button on post 101 opens its image in the viewer
        MainActivity main = start(MainActivity.class);
        ViewGroup widgets = main.findViewById(R.id.widgets_container);
        // Polls until the first WidgetView's list has a bound row; until then the helper gives
        // null.
        waitFor("the latest news", () -> firstPostOfTheFirstList(widgets) != null);
        firstPostOfTheFirstList(widgets).findViewById(R.id.play_now_text).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.share).performClick();
        assertSharesThePost(nextStartedActivity());
    }

    /**
     * Only the first WidgetView among the container's children is looked at; if its list has no
     * rows yet, null comes back instead of a search of later widgets.
     */
    private static View firstPostOfTheFirstList(ViewGroup widgets) {
        for (int i = 0; i < widgets.getChildCount(); i++) {
            if (widgets.getChildAt(i) instanceof WidgetView) {
                RecyclerView list = widgets.getChildAt(i).findViewById(R.id.recycler);
                return list.getChildCount() > 0 ? list.getChildAt(0) : null;
            }
        }
        return null;
    }

    private static void assertSharesThePost(Intent chooser) {
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertEquals(TITLE, share.getStringExtra(Intent.EXTRA_SUBJECT));
        // the post's short link
        assertEquals(TITLE + "\n" + server.contentBase().replace("api/", "s/101"), share.getStringExtra(Intent.EXTRA_TEXT));
    }
}
