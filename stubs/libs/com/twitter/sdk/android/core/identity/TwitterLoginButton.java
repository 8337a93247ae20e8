// Stand-in for the Twitter Kit SDK (not served): the sign-in button.
package com.twitter.sdk.android.core.identity;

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
 * (Twitter.setActiveSession), or a failure when there is none.
 */
public class TwitterLoginButton extends Button {

    private Callback<TwitterSession> callback;

    public TwitterLoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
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
     * The button starts no activity, so there is no result to complete.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    private void reportSignIn() {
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
