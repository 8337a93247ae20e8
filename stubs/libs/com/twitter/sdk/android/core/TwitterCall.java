// Stand-in for the Twitter Kit SDK (not served): a pending request whose outcome goes to a Callback.
package com.twitter.sdk.android.core;

import android.os.Handler;
import android.os.Looper;

/**
 * Answers on the main thread after the caller returns, as a network request would.
 */
public class TwitterCall<T> {
    private final T data;

    TwitterCall(T data) {
        this.data = data;
    }

    public void enqueue(final Callback<T> callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.success(new Result<>(data));
            }
        });
    }
}
