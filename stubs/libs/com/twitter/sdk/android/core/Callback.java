// Stand-in for the Twitter Kit SDK (not served): receives the outcome of a sign-in or request.
package com.twitter.sdk.android.core;

public abstract class Callback<T> {

    public abstract void success(Result<T> result);

    public abstract void failure(TwitterException exception);
}
