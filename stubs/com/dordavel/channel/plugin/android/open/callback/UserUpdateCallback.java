// Stand-in for the chat-support SDK's UserUpdateCallback: the answer to ChannelIO.updateUser.
package com.dordavel.channel.plugin.android.open.callback;

import com.dordavel.channel.plugin.android.open.model.User;

public interface UserUpdateCallback {
    void onComplete(Exception exception, User user);
}
