/*
 * Resolves the ids of following managers into manager objects through a binder over the manager
 * map, the id list and the channel states. It reports them with a flag telling whether the channel
 * is in operation.
 */
package com.dordavel.channel.plugin.android.selector;

import com.dordavel.channel.plugin.android.bind.Binder;
import com.dordavel.channel.plugin.android.model.rest.Channel;
import com.dordavel.channel.plugin.android.model.rest.Manager;
import com.dordavel.channel.plugin.android.store.ChannelStore;
import com.dordavel.channel.plugin.android.store.ManagerStore;
import com.dordavel.channel.plugin.android.store.binder.Binder3;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import callback.Consumer;

public class ManagerSelector {

    private static void notifyFollowingManagers(Consumer<List<Manager>, Boolean> consumer, Map<String, Manager> managerMap, Collection<String> followingManagerIds, Channel channel) {
        // Operation status comes from ChannelSelector.inOperation(), not from the channel
        // argument; when it is false the consumer gets null and false. If either the map or the
        // ids are null, the consumer is not called.
        if (!ChannelSelector.inOperation()) {
            consumer.accept(null, false);
        } else if (managerMap != null && followingManagerIds != null) {
            List<Manager> followingManagers = new ArrayList<>();

            // Ids keep their order and unknown ids are dropped: ids a, b, c with only a and c in
            // the map give [a, c].
            for (String followingManagerId : followingManagerIds) {
                Manager following = managerMap.get(followingManagerId);
                if (following != null) followingManagers.add(following);
            }

            consumer.accept(followingManagers, true);
        }
    }

    public static Binder bindFollowingManagers(Consumer<List<Manager>, Boolean> consumer) {
        return new Binder3<>(
                ManagerStore.get().managers,
                ManagerStore.get().followingManagerIds,
                ChannelStore.get().channelState
        ).bind((managerMap, followingManagerIds, channel) -> notifyFollowingManagers(consumer, managerMap, followingManagerIds, channel));
    }
}
