/*
 * Lists notification topics, either in a dialog or embedded as a plain fragment. Whichever of
 * onCreateDialog or onCreateView runs first builds the single mainLayout through createView, and
 * the other reuses it. With no arguments, or with loadDefaultItem set, the topics come from the
 * app's initial configuration and the title and progress bar are hidden. Otherwise getData asks
 * the "topics" endpoint, and onDataReady replaces the dataset list shared with SettingsAdapter.
 */
package com.obvelin.tv.fragments;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.reflect.TypeToken;
import com.obvelin.tv.MyApp;
import com.obvelin.tv.R;
import com.obvelin.tv.activities.BaseMainActivity;
import com.obvelin.tv.adapters.SettingsAdapter;
import com.obvelin.tv.enums.LoadMode;
import com.obvelin.tv.helpers.ApiHelper;
import com.obvelin.tv.interfaces.RequestListener;
import com.obvelin.tv.models.notification.NotificationTopicItem;
import com.obvelin.tv.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class SettingsFragment extends DialogFragment implements RequestListener<NotificationTopicItem> {

    private ProgressBar progressBar;
    private SettingsAdapter adapter;
    private List<NotificationTopicItem> dataset = new ArrayList<>();
    private int requestCount = 0;
    private NestedScrollView mainLayout = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The dialog path inflates with no parent. The default dialog later shows the view
        // returned by onCreateView, which finds mainLayout already built.
        if (mainLayout == null)
            createView(View.inflate(getContext(), R.layout.fragment_settings, null));

        View closeButton = mainLayout.findViewById(R.id.close_button);
        if (closeButton != null) {
            closeButton.setVisibility(View.VISIBLE);
            closeButton.setOnClickListener(v -> dismiss());
        }
        // Back presses and outside touches do not close the dialog, so the close button is the way
        // out.
        setCancelable(false);
        return super.onCreateDialog(savedInstanceState);
    }

    private void createView(View view) {
        // The root kept is the nested scroll view, the layout's root, so the view returned has no
        // parent yet.
        mainLayout = view.findViewById(R.id.nested_scroll_view);
        mainLayout.setNestedScrollingEnabled(false);

        // Scroll direction is broadcast through MyApp.ACTIVITY, and nothing is sent while it is
        // null or when Y is unchanged.
        mainLayout.setOnScrollChangeListener((NestedScrollView.OnScrollChangeListener) (v, scrollX, scrollY, oldScrollX, oldScrollY) -> {
            if (MyApp.ACTIVITY == null)
                return;

            if (scrollY < oldScrollY) { // up
                MyApp.ACTIVITY.sendBroadcast(new Intent(BaseMainActivity.SCROLL_UP_RECEIVER));
            }

            if (scrollY > oldScrollY) { // down
                MyApp.ACTIVITY.sendBroadcast(new Intent(BaseMainActivity.SCROLL_DOWN_RECEIVER));
            }
        });

        adapter = new SettingsAdapter(dataset);
        RecyclerView recycler = mainLayout.findViewById(R.id.recycler);
        progressBar = mainLayout.findViewById(R.id.progress_bar);

        recycler.setLayoutManager(new LinearLayoutManager(MyApp.ACTIVITY));
        recycler.setNestedScrollingEnabled(false);
        recycler.setAdapter(adapter);
        Bundle args = getArguments();
        // Missing arguments count as loadDefaultItem being true.
        boolean loadDefaultItem = args == null || args.getBoolean("loadDefaultItem");

        if (loadDefaultItem) {
            // A null configuration or one with no topics leaves the list empty, though the title
            // and progress bar are still hidden.
            if (MyApp.InitializeConfigs() != null && Utils.exists(MyApp.InitializeConfigs().Topics)) {
                dataset.addAll(MyApp.InitializeConfigs().Topics);
                adapter.notifyDataSetChanged();
            }
            mainLayout.findViewById(R.id.title).setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
        } else {
            getData("");
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (mainLayout == null)
            createView(inflater.inflate(R.layout.fragment_settings, container, false));
        return mainLayout;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resizing to the popup dimensions applies only when the fragment is shown as a dialog.
        if (getDialog() == null) return;
        int width = getResources().getDimensionPixelSize(R.dimen.popup_width);
        int height = getResources().getDimensionPixelSize(R.dimen.popup_height);
        getDialog().getWindow().setLayout(width, height);
    }

    @Override
    public void getData(String requestUrl) {
        // Post-increment means the first three calls send a request and the fourth shows the retry
        // sheet. Retry resets the counter and calls again.
        if (requestCount++ > 2) {
            Utils.ShowSheetDialog(MyApp.ACTIVITY, R.string.failed_to_connect, R.string.fa_plug, true,
                    v -> {
                        requestCount = 0;
                        getData(requestUrl);
                    }
                    , R.string.retry, R.string.fa_refresh);
        } else {
            // requestUrl is ignored: the endpoint and cache key are always "topics", and requests
            // are web-only.
            ApiHelper.LoadData(ApiHelper.getAPIUrl("topics"), "topics", 1, SettingsFragment.this,
                    LoadMode.ONLY_WEB,
                    new TypeToken<List<NotificationTopicItem>>() {
                    }.getType()
            );
        }
    }

    @Override
    public void onDataReady(List<NotificationTopicItem> data, boolean fromCache) {
        // An empty result keeps the current topics; any other result replaces them entirely.
        if (data == null || data.isEmpty()) return;
        if (dataset != null && !dataset.isEmpty()) {
            dataset.clear();
        }
        dataset.addAll(data);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void setProgressVisibility(int visibility) {
        progressBar.setVisibility(visibility);
    }

    /**
     * Empty and no-new-data callbacks leave the list unchanged.
     */
    @Override
    public void onResultEmpty() {
    }

    @Override
    public void onNoNewData() {
    }


}
