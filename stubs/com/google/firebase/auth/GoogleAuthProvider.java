// Stand-in for Firebase Auth's GoogleAuthProvider, written for this project (Firebase Auth is a sign-in
// service that is not part of this build): makes the Google AuthCredential; the tokens are not kept,
// since nothing here can check them.
package com.google.firebase.auth;

public class GoogleAuthProvider {

    public static final String PROVIDER_ID = "google.com";

    private GoogleAuthProvider() {
    }

    public static AuthCredential getCredential(String idToken, String accessToken) {
        return new AuthCredential(PROVIDER_ID);
    }
}
