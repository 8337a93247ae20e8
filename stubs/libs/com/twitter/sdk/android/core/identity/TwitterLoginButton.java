// Stand-in for the Twitter Kit SDK (not served): the sign-in button.
package com.twitter.sdk.android.core.identity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.twitter.sdk.android.Twitter;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;

/**
 * There is no sign-in screen to open: a click reports the session already made active
 * (Twitter.setActiveSession), or a failure when there is none or the kit has no consumer key.
 */
public class TwitterLoginButton extends Button {
    public static final int REQUEST_CODE = 140;

    private Callback<TwitterSession> callback;

    public TwitterLoginButton(Context context) {
        super(context);
        listenForClicks();
    }

    public TwitterLoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        listenForClicks();
    }

    public TwitterLoginButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        listenForClicks();
    }

    private void listenForClicks() {
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                reportSignIn();
            }
        });
    }

    public void setCallback(Callback<TwitterSession> callback) {
        this.callback = callback;
    }

    /**
     * Completes a sign-in started with REQUEST_CODE: a canceled result is a failure.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE)
            return;
        if (resultCode == Activity.RESULT_OK)
            reportSignIn();
        else
            callback().failure(new TwitterException("Authorization failed, request was canceled"));
    }

    private void reportSignIn() {
        Twitter twitter = Twitter.getInstance();
        if (twitter.getAuthConfig() == null) {
            callback().failure(new TwitterException("No Twitter consumer key and secret are set"));
            return;
        }
        TwitterSession session = Twitter.getActiveSession();
        if (session == null)
            callback().failure(new TwitterException("The Twitter sign-in service is not available"));
        else
            callback().success(new Result<>(session));
    }

    private Callback<TwitterSession> callback() {
        if (callback == null)
            throw new IllegalStateException("Callback must not be null, did you call setCallback?");
        return callback;
    }
}
