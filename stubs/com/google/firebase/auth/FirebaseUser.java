// Stand-in for Firebase Auth's FirebaseUser, written for this project (Firebase Auth is a sign-in service
// that is not part of this build). The stand-in FirebaseAuth never has a signed-in user, so none is made.
package com.google.firebase.auth;

public abstract class FirebaseUser {

    public abstract String getEmail();
}
