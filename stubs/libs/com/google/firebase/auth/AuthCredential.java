// Stand-in for Firebase Authentication (not served): the credential a provider hands to FirebaseAuth; the app only checks it for null.
package com.google.firebase.auth;

public class AuthCredential {
}
