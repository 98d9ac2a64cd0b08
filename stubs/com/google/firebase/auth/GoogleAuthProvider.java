// Stand-in for firebase-auth's com.google.firebase.auth.GoogleAuthProvider: makes a Google
// AuthCredential from the sign-in's ID token.
package com.google.firebase.auth;

public final class GoogleAuthProvider {
    public static final String PROVIDER_ID = "google.com";

    private GoogleAuthProvider() {
    }

    public static AuthCredential getCredential(String idToken, String accessToken) {
        return new AuthCredential(PROVIDER_ID, idToken, accessToken);
    }
}
