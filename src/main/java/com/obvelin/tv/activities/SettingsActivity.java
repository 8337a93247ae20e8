/*
 * Shows notification topics in a list backed by dataset and SettingsAdapter. With no extras, or a
 * true loadDefaultItem extra, the topics come at once from MyApp.InitializeConfigs(). Otherwise
 * getData loads them through ApiHelper in cache-only mode and onDataReady replaces the list.
 * Scrolling the page sends scroll-up or scroll-down broadcasts through MyApp.ACTIVITY, and the
 * retry dialog shown after repeated calls runs getData again.
 */
package com.obvelin.tv.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.reflect.TypeToken;
import com.obvelin.tv.MyApp;
import com.obvelin.tv.R;
import com.obvelin.tv.adapters.SettingsAdapter;
import com.obvelin.tv.enums.LoadMode;
import com.obvelin.tv.helpers.ApiHelper;
import com.obvelin.tv.interfaces.RequestListener;
import com.obvelin.tv.models.notification.NotificationTopicItem;
import com.obvelin.tv.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class SettingsActivity extends AppCompatActivity implements RequestListener<NotificationTopicItem> {
    SettingsAdapter adapter;
    RecyclerView recyclerView;
    ProgressBar progressBar;
    /**
     * Relative API path that getData turns into a full link with ApiHelper.getAPIUrl; cacheKey
     * holds the same text.
     */
    String url = "topics";
    String cacheKey = "topics";
    List<NotificationTopicItem> dataset = new ArrayList<>();
    /**
     * Counts getData calls; only the retry button resets it.
     */
    int requestCount = 0;
    private LinearLayoutManager layoutManager;
    private NestedScrollView mainLayout = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        Utils.setLightStatusBar(getWindow().getDecorView(), this);
        //let the window extend under the system bars
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        Utils.setSystemBarColor(this, R.color.page_background);
        Utils.setLightStatusBar(getWindow().getDecorView(), this);

        mainLayout = findViewById(R.id.nested_scroll_view);
        recyclerView = findViewById(R.id.recycler);
        progressBar = findViewById(R.id.progress_bar);

        mainLayout.setNestedScrollingEnabled(false);
        mainLayout.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {

                // Broadcasts go through the app-wide current activity, which this screen does not
                // set itself, so nothing is sent when none has been set.
                if (MyApp.ACTIVITY == null) return;

                if (scrollY < oldScrollY) { // up
                    MyApp.ACTIVITY.sendBroadcast(new Intent(BaseMainActivity.SCROLL_UP_RECEIVER));
                }

                if (scrollY > oldScrollY) { // down
                    MyApp.ACTIVITY.sendBroadcast(new Intent(BaseMainActivity.SCROLL_DOWN_RECEIVER));
                }
            }
        });


        adapter = new SettingsAdapter(dataset);

        layoutManager = new LinearLayoutManager(MyApp.ACTIVITY);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setAdapter(adapter);

        Bundle extras = getIntent().getExtras();
        // Missing extras count as true, but extras without this key count as false because
        // getBoolean defaults to false, so an intent carrying only some other extra loads from the
        // cache instead.
        boolean loadDefaultItem = (extras == null || extras.getBoolean("loadDefaultItem"));

        if (loadDefaultItem) {
            // A null config or no topics leaves the list empty, and the title and spinner are
            // hidden either way.
            if (MyApp.InitializeConfigs() != null && Utils.exists(MyApp.InitializeConfigs().Topics)) {
                dataset.addAll(MyApp.InitializeConfigs().Topics);
                adapter.notifyDataSetChanged();
            }

            mainLayout.findViewById(R.id.title).setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
        } else {
            // The query argument is not used for loading; the retry button only passes it back
            // into getData.
            getData("");
        }


    }

    @Override
    public void getData(final String query) {
        // Calls with count 0, 1 and 2 load, and the fourth shows the retry dialog, as on the
        // search screen.
        if (requestCount++ > 2) {
            Utils.ShowSheetDialog(MyApp.ACTIVITY, R.string.failed_to_connect, R.string.fa_plug, true, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            requestCount = 0;
                            getData(query);
                        }
                    },
                    R.string.retry,
                    R.string.fa_refresh);
        } else {

            String link = ApiHelper.getAPIUrl(url);
            // Always page 1 in ONLY_CACHE mode; the type token tells Gson to parse a list of
            // topics.
            ApiHelper.LoadData(link,
                    cacheKey,
                    1,
                    this,
                    LoadMode.ONLY_CACHE, new TypeToken<List<NotificationTopicItem>>() {
                    }.getType());
        }
    }

    public void closeForm(View view) {
        finish();
    }

    @Override
    public void onDataReady(List<NotificationTopicItem> items, boolean isFromCache) {
        // A null or empty answer keeps whatever is shown, so default topics stay when nothing
        // loads.
        if (items == null || items.isEmpty()) return;

        if (dataset != null && !dataset.isEmpty()) {
            // Each non-empty answer replaces the list rather than appending to it.
            dataset.clear();
        }

        dataset.addAll(items);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void setProgressVisibility(int visibility) {
        progressBar.setVisibility(visibility);
    }

    @Override
    public void onNoNewData() {

    }

    @Override
    public void onResultEmpty() {

    }
}
