// Stand-in for the Twitter Kit SDK (not served): the account endpoint of the API client.
package com.twitter.sdk.android.core;

import com.twitter.sdk.android.core.models.User;

public class AccountService {
    private final TwitterSession session;

    AccountService(TwitterSession session) {
        this.session = session;
    }

    /**
     * Answers with the account of the session the client was made for.
     */
    public TwitterCall<User> verifyCredentials(Boolean includeEntities, Boolean skipStatus) {
        return new TwitterCall<>(session.user);
    }
}
