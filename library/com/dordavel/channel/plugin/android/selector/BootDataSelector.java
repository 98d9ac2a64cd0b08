/*
 * Reports boot data by combining the plugin, channel and language states through a binder. The
 * data passed on is the plugin, the channel and a time value from
 * ChannelSelector.getNextOperatingLessTime.
 */
package com.dordavel.channel.plugin.android.selector;

import com.dordavel.channel.plugin.android.bind.Binder;
import com.dordavel.channel.plugin.android.model.rest.Channel;
import com.dordavel.channel.plugin.android.model.rest.Plugin;
import com.dordavel.channel.plugin.android.open.option.Language;
import com.dordavel.channel.plugin.android.store.ChannelStore;
import com.dordavel.channel.plugin.android.store.PluginStore;
import com.dordavel.channel.plugin.android.store.SettingsStore;
import com.dordavel.channel.plugin.android.store.binder.Binder3;
import com.dordavel.channel.plugin.android.util.TimeUtils;

import callback.TripleConsumer;

public class BootDataSelector {
    private static void notifyBootData(TripleConsumer<Plugin, Channel, Long> consumer, Plugin plugin, Channel channel, Language language) {
        // Nothing is reported until both plugin and channel are non-null; the time argument is
        // computed against TimeUtils.getCurrentTime() at each call, not stored.
        if (plugin != null && channel != null) {
            consumer.accept(plugin, channel, ChannelSelector.getNextOperatingLessTime(channel, TimeUtils.getCurrentTime()));
        }
    }

    public static Binder bindBootData(TripleConsumer<Plugin, Channel, Long> consumer) {
        return new Binder3<>(
                PluginStore.get().pluginState,
                ChannelStore.get().channelState,
                SettingsStore.get().language
        ).bind((plugin, channel, language) -> notifyBootData(consumer, plugin, channel, language));
    }
}
