// Stand-in for the chat-support SDK's UserData: the profile changes of ChannelIO.updateUser.
package com.dordavel.channel.plugin.android.open.model;

import java.util.Map;

public final class UserData {
    private final Map<String, Object> profileMap;

    private UserData(Map<String, Object> profileMap) {
        this.profileMap = profileMap;
    }

    public Map<String, Object> getProfileMap() {
        return profileMap;
    }

    public static final class Builder {
        private Map<String, Object> profileMap;

        public Builder setProfileMap(Map<String, Object> profileMap) {
            this.profileMap = profileMap;
            return this;
        }

        public UserData build() {
            return new UserData(profileMap);
        }
    }
}
