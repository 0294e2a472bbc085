/*
 * Stand-in for Firebase Cloud Messaging's message, com.google.firebase.messaging (no registry
 * serves it): the data of one push, taken from the string values of the Bundle it is built from.
 */
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

/**
 * One received push message.
 */
public class RemoteMessage {

    private final Map<String, String> data = new HashMap<>();

    /**
     * Keeps every string value of the bundle as message data; a null bundle gives no data.
     */
    public RemoteMessage(Bundle bundle) {
        if (bundle != null) {
            for (String key : bundle.keySet()) {
                Object value = bundle.get(key);
                if (value instanceof String) {
                    data.put(key, (String) value);
                }
            }
        }
    }

    /**
     * The message data, key to value.
     */
    public Map<String, String> getData() {
        return data;
    }
}
