/*
 * Stand-in for Firebase Auth, which no registry here serves: anonymous sign-in that succeeds when
 * the database stand-in can read its data file and fails, as an offline client does, when it
 * can't. The task completes on the main thread.
 */
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.firebase.database.FirebaseDatabase;

public class FirebaseAuth {
    private static FirebaseAuth instance;
    private FirebaseUser currentUser;

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) {
            instance = new FirebaseAuth();
        }
        return instance;
    }

    public Task<AuthResult> signInAnonymously() {
        if (!FirebaseDatabase.getInstance().connect()) {
            currentUser = null;
            return new Task<>(new Exception("A network error occurred: the database can't be reached"));
        }
        // The user is set before the task's listeners run, while Firebase sets it only on
        // completion.
        currentUser = new FirebaseUser();
        return new Task<>(null);
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }
}
