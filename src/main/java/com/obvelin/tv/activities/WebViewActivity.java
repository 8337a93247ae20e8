/*
 * Opens the URL from the intent in a WebView, with intent extras choosing zoom, orientation and
 * whether the toolbar and system bars show. With zoom enabled, on-screen zoom buttons appear. For
 * a URL naming a .jpg or .png, a pulsing download button also fetches the image with Picasso, and
 * storeImageLocally writes it as a PNG under Pictures/<app name> and asks the media scanner to
 * index it. The spinner hides when the page reports full progress, and the WebView is destroyed
 * with the activity.
 */
package com.obvelin.tv.activities;

import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.obvelin.tv.MyApp;
import com.obvelin.tv.R;
import com.obvelin.tv.helpers.AnimationHelper;
import com.obvelin.tv.utils.Utils;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class WebViewActivity extends AppCompatActivity {
    WebView webView;
    ProgressBar progressBar;
    String url = "";

    View webviewControls;
    View downloadImage;
    View zoomIn;
    View zoomOut;
    // Picasso keeps only a weak reference to a Target, so the one saving the image is held here.
    Target saveTarget;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set first so the toasts in storeImageLocally and the storage check behind the download
        // button use this activity.
        MyApp.ACTIVITY = this;
        // All three flags default to false, so a bare intent gives a fullscreen, landscape page
        // without zoom controls.
        final boolean enableZoom = getIntent().getBooleanExtra("enableZoom", false);
        final boolean isPortrait = getIntent().getBooleanExtra("isPortrait", false);
        final boolean showActionbar = getIntent().getBooleanExtra("showActionbar", false);

        // Hides the status and navigation bars; sticky immersive mode lets a swipe show them
        // briefly before they hide again.
        if (!showActionbar) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            View decorView = getWindow().getDecorView();
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }

        url = getIntent().getStringExtra("url");
        final String postTitle = getIntent().getStringExtra("post_title");

        if (!isPortrait) {
            // Orientation is only ever forced to landscape; a true isPortrait leaves the system
            // default rather than forcing portrait.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

        setContentView(R.layout.activity_web_view);
        // Insets for the system bars are applied only when those bars are shown.
        findViewById(R.id.main_layout).setFitsSystemWindows(showActionbar);
        Toolbar myToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(myToolbar);
        webView = findViewById(R.id.web_view);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // a browser app.
        webView.setWebViewClient(new WebViewClient());
        progressBar = findViewById(R.id.progress_bar);

        webView.getSettings().setJavaScriptEnabled(true);

        if (showActionbar) {
            findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    WebViewActivity.this.finish();
                }
            });

            ((TextView) findViewById(R.id.title)).setText(postTitle);
            ((TextView) findViewById(R.id.subtitle)).setText(url);
        } else {
            myToolbar.setVisibility(View.GONE);
        }

        // Zoom mode fits the whole page to the screen and prefers cached copies; the other mode
        // turns on pop-up windows, automatic images and DOM storage over a black background.
        if (enableZoom) {
            setupWebviewControls();
            webView.getSettings().setBuiltInZoomControls(true);
            webView.getSettings().setLoadWithOverviewMode(true);
            webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
            webView.getSettings().setUseWideViewPort(true);
        } else {
            webView.setBackgroundColor(Color.BLACK);
            webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
            webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
            webView.getSettings().setLoadsImagesAutomatically(true);
            webView.getSettings().setDomStorageEnabled(true);

            webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        }

        webView.setWebChromeClient(new WebChromeClient() {
            public void onProgressChanged(WebView view, int progress) {
                // Only a complete load hides the spinner.
                if (progress == 100) {
                    progressBar.setVisibility(View.GONE);
                }
            }
        });

        webView.loadUrl(url);
    }

    private void setupWebviewControls() {
        webviewControls = findViewById(R.id.webview_controls);
        downloadImage = findViewById(R.id.download);
        zoomIn = findViewById(R.id.zoom_in);
        zoomOut = findViewById(R.id.zoom_out);

        // These controls are shown only from this method, which onCreate calls only when zoom is
        // enabled.
        webviewControls.setVisibility(View.VISIBLE);

        zoomIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                webView.zoomIn();
            }
        });


        zoomOut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                webView.zoomOut();
            }
        });

        // A plain substring test: any URL containing .jpg or .png anywhere, such as one ending in
        // a.png?w=2, gets the download button.
        if (url.contains(".jpg") || url.contains(".png")) {
            downloadImage.setVisibility(View.VISIBLE);
            AnimationHelper.pulseHeart(downloadImage, 1.2f, 400, 5);
            downloadImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // When storage access is not available, the click does nothing.
                    if (Utils.canAccessExternalStorage(MyApp.ACTIVITY)) {
                        // With a Target, the placeholder and error images are only handed to
                        // onPrepareLoad and onBitmapFailed, which both do nothing, so a failed
                        // load saves nothing and shows nothing.
                        Picasso.get().load(url)
                                .placeholder(R.drawable.no_image)
                                .error(R.drawable.no_image)
                                .into(saveTarget = new Target() {
                                    @Override
                                    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                                        storeImageLocally(bitmap);
                                    }

                                    @Override
                                    public void onBitmapFailed(Exception e,
                                                               Drawable errorDrawable) {
                                    }

                                    @Override
                                    public void onPrepareLoad(Drawable placeHolderDrawable) {
                                    }
                                });
                    }
                }
            });
        }
    }


    private File getOutputMediaFile() {
        File imageFolder = new File(Environment.getExternalStorageDirectory()
                + "/Pictures/" + getResources().getString(R.string.app_name));

        // Returns null when the folder is missing and cannot be created. storeImageLocally then
        // saves nothing.
        if (!imageFolder.exists() && !imageFolder.mkdirs()) {
            return null;
        }

        // Names are precise to the millisecond (MI_ddMMyyyy_HHmmssSSS.png), so each save gets its
        // own file.
        String timeStamp = new SimpleDateFormat("ddMMyyyy_HHmmssSSS")
                .format(new Date());
        String imageName = "MI_" + timeStamp + ".png";
        return new File(imageFolder.getPath() + File.separator + imageName);
    }

    /**
     * Returns "" on every path; write errors are printed and shown in a toast.
     */
    public String storeImageLocally(Bitmap image) {
        File pictureFile = getOutputMediaFile();
        if (pictureFile == null) {
            return "";
        }

        try {
            FileOutputStream fos = new FileOutputStream(pictureFile);
            // PNG is lossless, so the quality value of 100 has no effect.
            image.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.close();
            // Scanning makes the new file visible to gallery apps; the callback is null, so
            // completion is not observed.
            MediaScannerConnection.scanFile(getApplicationContext(),
                    new String[]{pictureFile.getPath()},
                    new String[]{"*.*"}, null);


            Toast.makeText(MyApp.ACTIVITY, getResources().getString(R.string.success_save), Toast.LENGTH_LONG).show();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            Toast.makeText(MyApp.ACTIVITY, R.string.error, Toast.LENGTH_LONG).show();
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(MyApp.ACTIVITY, R.string.error, Toast.LENGTH_LONG).show();
        }

        return "";
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the WebView's resources once the activity is being torn down.
        webView.destroy();
    }

}
