/*
 * Stand-in for the Task of Google Play services, which the Firebase Auth stand-in returns (the
 * served play-services-tasks breaks play-services-ads 8.4.0): a finished success or failure whose
 * listeners are called on the main thread after the call returns.
 */
package com.google.android.gms.tasks;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class Task<TResult> {
    private final Exception exception;

    /**
     * A task that failed with the exception, or succeeded when it is null.
     */
    public Task(Exception exception) {
        this.exception = exception;
    }

    public boolean isSuccessful() {
        return exception == null;
    }

    public Exception getException() {
        return exception;
    }

    public Task<TResult> addOnCompleteListener(Activity activity, final OnCompleteListener<TResult> listener) {
        // The activity is ignored here, unlike Play services, which drops the listener when that
        // activity stops.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(Task.this);
            }
        });
        return this;
    }
}
