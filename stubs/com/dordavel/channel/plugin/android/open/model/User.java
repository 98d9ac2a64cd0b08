// Stand-in for the chat-support SDK's User: the booted user (member id, profile, tags).
package com.dordavel.channel.plugin.android.open.model;

import java.util.List;
import java.util.Map;

public final class User {
    private final String memberId;
    private final Map<String, Object> profile;
    private final List<String> tags;

    public User(String memberId, Map<String, Object> profile, List<String> tags) {
        this.memberId = memberId;
        this.profile = profile;
        this.tags = tags;
    }

    public String getMemberId() {
        return memberId;
    }

    public Map<String, Object> getProfile() {
        return profile;
    }

    public List<String> getTags() {
        return tags;
    }
}
