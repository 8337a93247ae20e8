// Stand-in for the Twitter Kit SDK (not served): the kit registered with Fabric, holding the active session.
package com.twitter.sdk.android;

import com.twitter.sdk.android.core.TwitterApiClient;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterSession;

import io.fabric.sdk.android.Fabric;
import io.fabric.sdk.android.Kit;

/**
 * There is no Twitter sign-in service: a session becomes active only through setActiveSession,
 * and logOut ends it.
 */
public class Twitter extends Kit {
    private TwitterSession activeSession;

    public Twitter(TwitterAuthConfig authConfig) {
    }

    /**
     * The instance given to Fabric.with.
     */
    public static Twitter getInstance() {
        Twitter twitter = Fabric.getKit(Twitter.class);
        if (twitter == null)
            throw new IllegalStateException("Must start Twitter with Fabric.with() first");
        return twitter;
    }

    public static void logOut() {
        getInstance().activeSession = null;
    }

    public static TwitterApiClient getApiClient() {
        return new TwitterApiClient(getInstance().activeSession);
    }

    public static void setActiveSession(TwitterSession session) {
        getInstance().activeSession = session;
    }

    public static TwitterSession getActiveSession() {
        return getInstance().activeSession;
    }
}
