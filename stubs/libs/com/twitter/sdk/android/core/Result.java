// Stand-in for the Twitter Kit SDK (not served): a successful sign-in or request.
package com.twitter.sdk.android.core;

public class Result<T> {
    public final T data;

    public Result(T data) {
        this.data = data;
    }
}
