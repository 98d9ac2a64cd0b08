// Stand-in for firebase-auth's com.google.firebase.auth.AuthCredential: a provider and the
// token(s) that identify the account.
package com.google.firebase.auth;

public class AuthCredential {
    private final String provider;
    final String idToken;
    final String accessToken;

    AuthCredential(String provider, String idToken, String accessToken) {
        this.provider = provider;
        this.idToken = idToken;
        this.accessToken = accessToken;
    }

    public String getProvider() {
        return provider;
    }

    String getAccountKey() {
        return provider + ":" + (idToken != null ? idToken : accessToken);
    }
}
