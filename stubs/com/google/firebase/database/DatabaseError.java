/*
 * Stand-in for the Firebase Realtime Database client (see FirebaseDatabase). The in-memory
 * database cancels no listener, so nothing makes one.
 */
package com.google.firebase.database;

public class DatabaseError {
    private final String message;

    DatabaseError(String message) {
        this.message = message;
    }

    public DatabaseException toException() {
        return new DatabaseException(message);
    }

    @Override
    public String toString() {
        return "DatabaseError: " + message;
    }
}
