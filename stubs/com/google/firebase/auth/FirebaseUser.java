/*
 * Stand-in for Firebase Auth (see FirebaseAuth): the anonymous user.
 */
package com.google.firebase.auth;

public class FirebaseUser {
}
