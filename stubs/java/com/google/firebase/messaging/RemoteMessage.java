// Stand-in for Firebase Cloud Messaging (com.google.firebase.messaging.RemoteMessage).
// As in the library, it is made from the message Bundle; its string entries other than "from"
// are the data payload.
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public final class RemoteMessage {

    private final Bundle bundle;

    public RemoteMessage(Bundle bundle) {
        this.bundle = bundle;
    }

    public Map<String, String> getData() {
        Map<String, String> data = new HashMap<>();
        for (String key : bundle.keySet()) {
            Object value = bundle.get(key);
            // Only "from" is dropped here. The library also drops message_type, collapse_key and
            // keys prefixed google. or gcm.
            if (value instanceof String && !key.equals("from")) data.put(key, (String) value);
        }
        return data;
    }

    public String getFrom() {
        return bundle.getString("from");
    }
}
