/*
 * Stand-in for Firebase Cloud Messaging's FirebaseMessaging (firebase-messaging): the real client
 * needs the maker's Firebase project and Google's servers, which cannot be had here.
 */
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

/** Hands out this device's push token: a random one, made once per process. */
public class FirebaseMessaging {
    private static FirebaseMessaging instance;
    /**
     * Unlike Firebase's token, this one changes with each process.
     */
    private final String token = UUID.randomUUID().toString();

    private FirebaseMessaging() {
    }

    public static synchronized FirebaseMessaging getInstance() {
        if (instance == null) {
            instance = new FirebaseMessaging();
        }
        return instance;
    }

    /** A task already completed with the token; its listeners run on the main thread. */
    public Task<String> getToken() {
        return Tasks.forResult(token);
    }
}
