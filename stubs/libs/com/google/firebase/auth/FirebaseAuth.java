// Stand-in for Firebase Authentication (not served): a sign-in service, not rebuilt here.
package com.google.firebase.auth;

/**
 * The app signs nobody in through Firebase (its sign-in goes to the Engage server), and only signs
 * out; this stand-in keeps no session, so there is nothing for signOut to end.
 */
public class FirebaseAuth {
    private static FirebaseAuth instance;

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null)
            instance = new FirebaseAuth();
        return instance;
    }

    public void signOut() {
    }
}
