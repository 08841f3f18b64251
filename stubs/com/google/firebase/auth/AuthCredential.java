// Stand-in for Firebase Auth's AuthCredential, written for this project (Firebase Auth is a sign-in service
// that is not part of this build): the proof of identity handed to FirebaseAuth.signInWithCredential,
// here only carrying which provider it is from and its tokens.
package com.google.firebase.auth;

public class AuthCredential {

    private final String provider;
    private final String idToken;
    private final String accessToken;

    AuthCredential(String provider, String idToken, String accessToken) {
        this.provider = provider;
        this.idToken = idToken;
        this.accessToken = accessToken;
    }

    public String getProvider() {
        return provider;
    }
}
