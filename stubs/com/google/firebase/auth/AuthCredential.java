// Stand-in for Firebase Auth's AuthCredential, written for this project (Firebase Auth is a sign-in service
// that is not part of this build): the proof of identity handed to FirebaseAuth.signInWithCredential,
// here only carrying which provider it is from.
package com.google.firebase.auth;

public class AuthCredential {

    private final String provider;

    AuthCredential(String provider) {
        this.provider = provider;
    }

    public String getProvider() {
        return provider;
    }
}
