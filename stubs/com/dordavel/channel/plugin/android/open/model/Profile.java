// Stand-in for the chat-support SDK's Profile: the user profile given at boot.
package com.dordavel.channel.plugin.android.open.model;

import java.util.HashMap;
import java.util.Map;

public final class Profile {
    private final Map<String, Object> values = new HashMap<>();

    private Profile() {
    }

    public static Profile create() {
        return new Profile();
    }

    public Profile setName(String name) {
        values.put("name", name);
        return this;
    }

    public Profile setProperty(String key, Object value) {
        values.put(key, value);
        return this;
    }

    public Map<String, Object> toMap() {
        return new HashMap<>(values);
    }
}
