// Stand-in for Firebase Cloud Messaging's service base class (firebase-messaging, a push service
// not rebuilt here). The host delivers by starting the app's subclass with an intent:
//   action "com.google.firebase.MESSAGING_EVENT", extras = the message data (String -> String;
//     other non-null extras are taken as String.valueOf)
//     -> onMessageReceived(RemoteMessage); with extra "message_type" = "deleted_messages",
//     "send_event" (+ "message_id") or "send_error" (+ "message_id", "error") it reports
//     onDeletedMessages / onMessageSent / onSendError instead;
//   action "com.google.firebase.messaging.NEW_TOKEN", extra "token" -> onNewToken(token).
// Every started intent first passes through getStartCommandIntent, whose result is what gets
// handled (null: nothing to do). Handling runs in onStartCommand, on the main thread.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import java.util.LinkedHashMap;
import java.util.Map;

public class FirebaseMessagingService extends Service {

    public static final String ACTION_MESSAGING_EVENT = "com.google.firebase.MESSAGING_EVENT";
    public static final String ACTION_NEW_TOKEN = "com.google.firebase.messaging.NEW_TOKEN";
    public static final String EXTRA_TOKEN = "token";
    public static final String EXTRA_MESSAGE_TYPE = "message_type";
    public static final String EXTRA_MESSAGE_ID = "message_id";
    public static final String EXTRA_ERROR = "error";

    public FirebaseMessagingService() {
    }

    /** Called for each data message delivered. */
    public void onMessageReceived(RemoteMessage message) {
    }

    /** Called when the host dropped pending messages. */
    public void onDeletedMessages() {
    }

    /** Called when an upstream message was sent. */
    public void onMessageSent(String msgId) {
    }

    /** Called when an upstream message could not be sent. */
    public void onSendError(String msgId, Exception exception) {
    }

    /** Called when the registration token is (re)issued. */
    public void onNewToken(String token) {
    }

    /** The intent to handle for a start command; the stand-in hands back the started intent. */
    protected Intent getStartCommandIntent(Intent intent) {
        return intent;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            Intent work = intent == null ? null : getStartCommandIntent(intent);
            if (work != null)
                handle(work);
        } finally {
            stopSelf(startId);
        }
        return START_NOT_STICKY;
    }

    @SuppressWarnings("deprecation") // Bundle.get: extras of any type are read as text
    private void handle(Intent intent) {
        String action = intent.getAction();
        Bundle extras = intent.getExtras();
        if (ACTION_NEW_TOKEN.equals(action)) {
            String token = extras == null ? null : extras.getString(EXTRA_TOKEN);
            if (token != null)
                onNewToken(token);
            return;
        }
        if (!ACTION_MESSAGING_EVENT.equals(action))
            return;
        String type = extras == null ? null : extras.getString(EXTRA_MESSAGE_TYPE);
        if ("deleted_messages".equals(type)) {
            onDeletedMessages();
            return;
        }
        if ("send_event".equals(type)) {
            onMessageSent(extras.getString(EXTRA_MESSAGE_ID));
            return;
        }
        if ("send_error".equals(type)) {
            String error = extras.getString(EXTRA_ERROR);
            onSendError(extras.getString(EXTRA_MESSAGE_ID),
                    new Exception(error == null ? "send error" : error));
            return;
        }
        Map<String, String> data = new LinkedHashMap<>();
        if (extras != null) {
            for (String key : extras.keySet()) {
                Object value = extras.get(key);
                if (value != null)
                    data.put(key, String.valueOf(value));
            }
        }
        onMessageReceived(new RemoteMessage(data));
    }
}
