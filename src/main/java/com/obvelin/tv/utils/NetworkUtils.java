/*
 * Reports whether a connection exists by asking the platform ConnectivityManager, reached through
 * MyApp.context, for the active network.
 */
package com.obvelin.tv.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.obvelin.tv.MyApp;

public class NetworkUtils {


    public static boolean isNetworkAvailable() {

        ConnectivityManager connManager = (ConnectivityManager) MyApp.context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connManager.getActiveNetworkInfo();
        // No active network yields null, which counts as offline.
        return (networkInfo != null && networkInfo.isConnectedOrConnecting());

    }
}
