// Stand-in for Firebase Authentication (not served): the signed-in user.
package com.google.firebase.auth;

/**
 * The user a credential signed in: it carries the credential's provider and token.
 */
public class FirebaseUser {
    private final AuthCredential credential;

    FirebaseUser(AuthCredential credential) {
        this.credential = credential;
    }

    public String getProviderId() {
        return credential.provider;
    }
}
