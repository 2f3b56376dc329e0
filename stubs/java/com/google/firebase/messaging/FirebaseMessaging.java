// Stand-in for Firebase Cloud Messaging's client (firebase-messaging, a push service not rebuilt
// here): getToken answers with a registration token the stand-in makes at random the first time
// it is asked and keeps for the life of the process; setAutoInitEnabled does nothing.
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public class FirebaseMessaging {

    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

    private String token;

    private FirebaseMessaging() {
    }

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    public Task<String> getToken() {
        synchronized (this) {
            if (token == null)
                token = UUID.randomUUID().toString().replace("-", "")
                        + ":" + UUID.randomUUID().toString().replace("-", "");
            return Tasks.forResult(token);
        }
    }

    public void setAutoInitEnabled(boolean enabled) {
    }
}
