// Stand-in for the Twitter Kit SDK (not served): a failed sign-in or request.
package com.twitter.sdk.android.core;

public class TwitterException extends RuntimeException {

    public TwitterException(String message) {
        super(message);
    }
}
