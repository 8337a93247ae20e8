/*
 * Handles the OkHttp result of a paged GET request and reports to a RequestListener on the UI
 * thread of MyApp.ACTIVITY. A 404 falls back to the cached list. A 403 switches to the alternate
 * API base and asks the listener to fetch the same URL again, and a timeout failure also asks for
 * a refetch. A readable body is parsed into a list of the given Type, and on page 1 the raw text
 * is stored in the database under key. Both callbacks return at once when MyApp.ACTIVITY is null.
 */
package com.obvelin.tv.helpers.callbacks;

import android.view.View;
import android.widget.Toast;

import com.obvelin.tv.MyApp;
import com.obvelin.tv.R;
import com.obvelin.tv.enums.LoadMode;
import com.obvelin.tv.helpers.ApiHelper;
import com.obvelin.tv.helpers.DatabaseHelper;
import com.obvelin.tv.interfaces.RequestListener;
import com.obvelin.tv.utils.Utils;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class GetCallbackHelper<T> implements Callback {
    private int page;
    private RequestListener listener;
    private String key;
    private String url;
    /**
     * The list shown before the request. It is delivered again on failure or 404, and it is
     * compared with fresh results to skip an unchanged update.
     */
    private List<T> cached;
    private Type type;
    /**
     * Decides whether a 404 falls back to the cache and whether an unchanged result is delivered
     * again.
     */
    private LoadMode mode;

    public GetCallbackHelper(RequestListener listener, String url, List<T> cached, int page, Type type, String key, LoadMode mode) {
        this.listener = listener;
        this.url = url;
        this.cached = cached;
        this.page = page;
        this.type = type;
        this.key = key;
        this.mode = mode;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        e.printStackTrace();
        if (MyApp.ACTIVITY == null) {
            return;
        }
        // Only an IOException whose message is exactly "timeout" is retried, by asking the
        // listener to request the same url again.
        if (Utils.exists(e.getMessage()) && e.getMessage().equals("timeout")) {
            MyApp.ACTIVITY.runOnUiThread(() -> listener.getData(url));
        } else if (listener != null) {
            // Any other failure hands the cached list back and hides progress. Exceptions thrown
            // by the listener here are caught and ignored.
            MyApp.ACTIVITY.runOnUiThread(() -> {
                try {
                    listener.onDataReady(cached, false);
                    listener.setProgressVisibility(View.GONE);
                } catch (Exception e1) {
                }
            });
        }
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        if (MyApp.ACTIVITY == null) {
            return;
        }
        String result;
        if (response.code() == 404) {
            // With mode ONLY_CACHE a 404 does nothing visible. Otherwise the listener hears there
            // is no new data, gets the cached list, and the user sees a toast.
            if (mode != LoadMode.ONLY_CACHE) {
                MyApp.ACTIVITY.runOnUiThread(() -> {
                    listener.setProgressVisibility(View.GONE);
                    listener.onNoNewData();
                    loadDataFromCache();
                    Toast.makeText(MyApp.ACTIVITY, R.string.data_loaded_from_cache, Toast.LENGTH_LONG).show();
                });
            }
            response.close();
        } else if (response.code() == 403) {
            // The base switch runs before getData on the UI thread, so the repeated request for
            // the same url happens after the switch.
            MyApp.ACTIVITY.runOnUiThread(() -> {
                MyApp.setAlternateApiBase();
                listener.getData(url);
            });
            response.close();
        } else {
            // Any other non-2xx code yields an empty result, which is reported through
            // onResultEmpty.
            if (response.isSuccessful()) {
                result = response.body().string();
            } else {
                result = "";
            }
            if (result.isEmpty()) {
                if (listener != null) {
                    MyApp.ACTIVITY.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            listener.onResultEmpty();
                        }
                    });
                }
                response.close();
                return;
            }

            final List<T> resultArray = ApiHelper.convertToJsonList(result, type);

            // Only page 1 is written to the cache, and only when Utils.exists accepts the parsed
            // list, so later pages never replace the stored first page.
            if (page == 1 && Utils.exists(resultArray)) {
                DatabaseHelper.setCache(MyApp.ACTIVITY, key, result);
            }

            if (listener != null) {
                MyApp.ACTIVITY.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        listener.setProgressVisibility(View.GONE);
                        // Delivery is skipped only when all three hold: cached is set, it equals
                        // the new list, and mode is CACHE_AND_STORE_WEB. For example, in that mode
                        // an unchanged list is not sent again, while in any other mode it is.
                        if (cached == null || !cached.equals(resultArray) || mode != LoadMode.CACHE_AND_STORE_WEB) {
                            listener.onDataReady(resultArray, false);
                        }
                    }
                });
            }
            response.body().close();
        }
    }

    /**
     * Called from the 404 branch on the UI thread. It hides progress and sends the cached list
     * again if there is one.
     */
    protected void loadDataFromCache() {
        listener.setProgressVisibility(View.GONE);
        if (cached != null) {
            listener.onDataReady(cached, false);
        }
    }
}
