// Stand-in for the chat-support SDK's BootStatus: the outcome of a boot.
package com.dordavel.channel.plugin.android.open.enumerate;

public enum BootStatus {
    SUCCESS, NOT_INITIALIZED;

    public String toValue() {
        return name();
    }
}
