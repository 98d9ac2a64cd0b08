/*
 * Exposes the current plugin. bindPlugin forwards only non-null plugins to the consumer, and getId
 * reads the plugin state directly at call time.
 */
package com.dordavel.channel.plugin.android.selector;

import com.dordavel.channel.plugin.android.bind.Binder;
import com.dordavel.channel.plugin.android.model.rest.Plugin;
import com.dordavel.channel.plugin.android.store.PluginStore;
import com.dordavel.channel.plugin.android.store.binder.Binder1;
import com.dordavel.channel.plugin.android.store.state.State;

import callback.Function;

public class PluginSelector {
    private static void notifyPlugin(Function<Plugin> consumer, Plugin plugin) {
        if (plugin != null) consumer.call(plugin);
    }

    /**
     * Null plugin values are dropped, so the consumer never receives null.
     */
    public static Binder bindPlugin(Function<Plugin> consumer) {
        return new Binder1<>(PluginStore.get().pluginState).bind(
                plugin -> notifyPlugin(consumer, plugin)
        );
    }

    public static String getId() {
        State<Plugin> pluginState = PluginStore.get().pluginState;
        // Returns null when either the state or its current plugin is null.
        if(pluginState != null && pluginState.get() != null) {
            return pluginState.get().getId();
        }else{
            return null;
        }
    }
}
