// Stand-in for Firebase Performance Monitoring's OkHttp wrapper (22.0.5 does not resolve or run here).
package com.google.firebase.perf.network;

import okhttp3.Call;
import okhttp3.Callback;

/**
 * Without performance monitoring there is nothing to measure: the call is enqueued as it is.
 */
public class FirebasePerfOkHttpClient {

    public static void enqueue(Call call, Callback callback) {
        call.enqueue(callback);
    }
}
