// Stand-in for the Twitter Kit SDK (not served): the API client of one session.
package com.twitter.sdk.android.core;

public class TwitterApiClient {
    private final TwitterSession session;

    public TwitterApiClient(TwitterSession session) {
        this.session = session;
    }

    public AccountService getAccountService() {
        return new AccountService(session);
    }
}
