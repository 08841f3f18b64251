// Stand-in for Firebase Auth's FirebaseAuth, written for this project. Firebase Auth is Google's sign-in
// service; it is not part of this build and no Google account can sign in here. So every sign-in
// fails (the returned Task completes with an exception), there is never a current user, and signOut
// only tells the listeners.
package com.google.firebase.auth;

import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;

public class FirebaseAuth {

    private static final String TAG = "FirebaseAuth";

    private static FirebaseAuth instance;

    private final ArrayList<AuthStateListener> listeners = new ArrayList<AuthStateListener>();

    public interface AuthStateListener {
        void onAuthStateChanged(FirebaseAuth auth);
    }

    private FirebaseAuth() {
    }

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) {
            instance = new FirebaseAuth();
        }
        return instance;
    }

    /** Always null: nobody can be signed in through this stand-in. */
    public FirebaseUser getCurrentUser() {
        return null;
    }

    /**
     * Returns a task that has already failed: Firebase sign-in is not available in this build.
     */
    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        Log.w(TAG, "Firebase sign-in (" + credential.getProvider() + ") is not available in this build");
        return Tasks.forException(new Exception("Firebase sign-in is not available in this build"));
    }

    public void signOut() {
        for (AuthStateListener listener : new ArrayList<AuthStateListener>(listeners)) {
            listener.onAuthStateChanged(this);
        }
    }

    public void addAuthStateListener(AuthStateListener listener) {
        listeners.add(listener);
    }

    public void removeAuthStateListener(AuthStateListener listener) {
        listeners.remove(listener);
    }
}
