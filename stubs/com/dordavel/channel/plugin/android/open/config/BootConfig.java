// Stand-in for the chat-support SDK's BootConfig: plugin key, member id and profile of a boot.
package com.dordavel.channel.plugin.android.open.config;

import com.dordavel.channel.plugin.android.open.model.Profile;

public final class BootConfig {
    private final String pluginKey;
    private String memberId;
    private Profile profile;

    private BootConfig(String pluginKey) {
        this.pluginKey = pluginKey;
    }

    public static BootConfig create(String pluginKey) {
        return new BootConfig(pluginKey);
    }

    public BootConfig setMemberId(String memberId) {
        this.memberId = memberId;
        return this;
    }

    public BootConfig setProfile(Profile profile) {
        this.profile = profile;
        return this;
    }

    public String getPluginKey() {
        return pluginKey;
    }

    public String getMemberId() {
        return memberId;
    }

    public Profile getProfile() {
        return profile;
    }
}
