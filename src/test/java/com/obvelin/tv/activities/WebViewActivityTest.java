/*
 * Opens WebViewActivity through MediaHelper.startWebView and checks its controls: an image page
 * gets zoom controls and a save button that writes the image under external storage, while a video
 * embed page keeps the controls but hides save. Storage permissions are granted before the save so
 * the write can happen.
 */
package com.obvelin.tv.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Environment;
import android.view.View;
import android.webkit.WebView;

import com.obvelin.tv.PlaybackTestBase;
import com.obvelin.tv.R;
import com.obvelin.tv.helpers.MediaHelper;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

public class WebViewActivityTest extends PlaybackTestBase {

    /**
     * Starts the page through MediaHelper as the app does, then follows the started activity.
     */
    private WebViewActivity open(String url) {
        MediaHelper.startWebView(url, "", true, false, false);
        return follow(WebViewActivity.class);
    }

    @Test
    public void pagesGetZoomToolsAndImagePagesCanBeSaved() throws Exception {
        host();
        // Both storage permissions are granted so saving is not blocked by a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        WebViewActivity page = open(mediaUrl("images/104-1.jpg"));
        assertEquals(View.VISIBLE, page.findViewById(R.id.webview_controls).getVisibility());
        assertTrue(((WebView) page.findViewById(R.id.web_view)).getSettings().getBuiltInZoomControls());
        View save = page.findViewById(R.id.download);
        assertEquals(View.VISIBLE, save.getVisibility());

        save.performClick();
        // The success_save toast marks the end of the save.
        waitFor("the image to be saved", () -> page.getString(R.string.success_save).equals(ShadowToast.getTextOfLatestToast()));
        File folder = new File(Environment.getExternalStorageDirectory(), "Pictures/" + page.getString(R.string.app_name));
        // Exactly one file lands in Pictures/<app name> on external storage.
        assertEquals(1, folder.listFiles().length);

        // A page that is not an image keeps the controls but hides the save button.
        WebViewActivity other = open("http://www.dailymotion.com/embed/video/x7q");
        assertEquals(View.VISIBLE, other.findViewById(R.id.webview_controls).getVisibility());
        assertEquals(View.GONE, other.findViewById(R.id.download).getVisibility());
    }
}
