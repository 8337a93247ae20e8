// Stand-in for Firebase Authentication (not served): the credential a provider hands to FirebaseAuth.
package com.google.firebase.auth;

/**
 * Holds the provider id and the provider's token (and, for providers that have one, the second
 * token: Twitter's secret, Google's access token).
 */
public class AuthCredential {
    final String provider;
    final String token;
    final String secret;

    AuthCredential(String provider, String token, String secret) {
        this.provider = provider;
        this.token = token;
        this.secret = secret;
    }
}
