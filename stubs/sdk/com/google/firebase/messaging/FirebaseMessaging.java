// Firebase Messaging stand-in: hands out one random token per process.
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import java.util.UUID;

public final class FirebaseMessaging {
    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();
    private static final String TOKEN = UUID.randomUUID().toString();

    private FirebaseMessaging() {}

    public static FirebaseMessaging getInstance() { return INSTANCE; }

    /**
     * Already complete; real Firebase may fetch the token remotely.
     */
    public Task<String> getToken() { return Tasks.forResult(TOKEN); }
}
