// Stand-in for the Twitter Kit SDK (not served): the app's consumer key and secret, which nothing here reads.
package com.twitter.sdk.android.core;

public class TwitterAuthConfig {

    public TwitterAuthConfig(String consumerKey, String consumerSecret) {
    }
}
