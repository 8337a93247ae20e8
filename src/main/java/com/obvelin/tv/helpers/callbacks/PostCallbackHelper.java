/*
 * Relays the text body of an OkHttp POST response to a PostListener on the UI thread of
 * MyApp.ACTIVITY and hides the listener's progress indicator on both success and failure. An
 * unsuccessful response, or one without a body, is delivered as an empty string.
 */
package com.obvelin.tv.helpers.callbacks;

import com.obvelin.tv.MyApp;
import com.obvelin.tv.interfaces.PostListener;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class PostCallbackHelper implements Callback {
    private PostListener listener;

    public PostCallbackHelper(PostListener listener) {
        this.listener = listener;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        // A failure only hides progress; the listener gets no onDataReady call.
        if (listener != null && MyApp.ACTIVITY != null) {
            MyApp.ACTIVITY.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        listener.setProgressVisibility(false);
                    } catch (Exception e) {
                    }
                }
            });
        }
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        // The body is read here on the callback thread, before posting, so the Runnable only
        // captures the finished string.
        String result;
        if (response.isSuccessful() && response.body() != null) {
            result = response.body().string();
        } else {
            result = "";
        }
        if (listener != null && MyApp.ACTIVITY != null) {
            MyApp.ACTIVITY.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Exceptions thrown by the listener are printed and not passed on.
                    try {
                        listener.setProgressVisibility(false);
                        listener.onDataReady(result);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
        response.body().close();
    }
}
