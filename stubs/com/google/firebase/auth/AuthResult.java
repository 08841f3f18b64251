// Stand-in for Firebase Auth's AuthResult, written for this project (Firebase Auth is a sign-in service that
// is not part of this build). The stand-in FirebaseAuth never signs anyone in, so no result is ever made;
// the type exists for the Task<AuthResult> that signInWithCredential returns.
package com.google.firebase.auth;

public interface AuthResult {
}
