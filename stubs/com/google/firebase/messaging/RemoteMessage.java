/*
 * Stand-in for Firebase's RemoteMessage (the Firebase SDK is not served here): the sender and the
 * data payload, read from the extras of the message's intent.
 */
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {

    private static final String KEY_FROM = "from";

    private final Bundle bundle;

    public RemoteMessage(Bundle bundle) {
        this.bundle = bundle;
    }

    public String getFrom() {
        return bundle.getString(KEY_FROM);
    }

    public Map<String, String> getData() {
        Map<String, String> data = new HashMap<String, String>();
        for (String key : bundle.keySet()) {
            Object value = bundle.get(key);
            // Only "from" is dropped; Firebase also leaves out its google. and gcm. keys.
            if (!KEY_FROM.equals(key) && value instanceof String) {
                data.put(key, (String) value);
            }
        }
        return data;
    }
}
