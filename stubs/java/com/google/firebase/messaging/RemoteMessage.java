// Stand-in for Firebase Cloud Messaging's received message (firebase-messaging, a push service not
// rebuilt here): the message's data as a String-to-String map. FirebaseMessagingService builds it
// from the extras of the delivering intent.
package com.google.firebase.messaging;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public final class RemoteMessage {

    private final Map<String, String> data;

    public RemoteMessage(Map<String, String> data) {
        this.data = Collections.unmodifiableMap(
                data == null ? new LinkedHashMap<>() : new LinkedHashMap<>(data));
    }

    public Map<String, String> getData() {
        return data;
    }

    @Override
    public String toString() {
        return "RemoteMessage" + data;
    }
}
