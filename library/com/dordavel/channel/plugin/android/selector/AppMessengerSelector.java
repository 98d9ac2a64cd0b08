/*
 * Builds the contact list for a channel's integrations from four store states: the channel, the
 * plugin, the app messengers and the language. The binder hands those values to
 * buildIntegrationContacts. That method localizes each messenger title and appends optional phone
 * and link contacts, then passes the whole list to the caller's consumer.
 */
package com.dordavel.channel.plugin.android.selector;

import android.content.Context;

import com.dordavel.channel.plugin.android.activity.lounge.view.app_messenger.model.LinkContact;
import com.dordavel.channel.plugin.android.activity.lounge.view.app_messenger.model.PhoneContact;
import com.dordavel.channel.plugin.android.bind.Binder;
import com.dordavel.channel.plugin.android.model.entity.Contact;
import com.dordavel.channel.plugin.android.model.rest.AppMessenger;
import com.dordavel.channel.plugin.android.model.rest.Channel;
import com.dordavel.channel.plugin.android.model.rest.Plugin;
import com.dordavel.channel.plugin.android.open.option.Language;
import com.dordavel.channel.plugin.android.store.AppMessengerStore;
import com.dordavel.channel.plugin.android.store.ChannelStore;
import com.dordavel.channel.plugin.android.store.PluginStore;
import com.dordavel.channel.plugin.android.store.SettingsStore;
import com.dordavel.channel.plugin.android.store.binder.Binder4;
import com.dordavel.channel.plugin.android.util.Executor;

import stream.Stream;

import operator.MappingIterator;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import callback.Function;

public class AppMessengerSelector {
    /**
     * Returns whatever setTitle returns, so the list built from it holds those results.
     */
    private static AppMessenger applyTitle(Language language, AppMessenger item) {
        return item.setTitle(language);
    }

    // app messengers with localized titles, followed by phone and link contacts of the channel
    private static void buildIntegrationContacts(Context ctx, Function<List<Contact>> consumer, Channel channel, Plugin defaultPlugin, Collection<AppMessenger> appMessengerList, Language language) {
        Stream<AppMessenger> stream = Stream.of(appMessengerList);
        Iterator<AppMessenger> iterator = new MappingIterator<>(stream.iterator, appMessenger -> applyTitle(language, appMessenger));
        List<AppMessenger> appMessengers = new ArrayList<>();
        while (iterator.hasNext()) {
            appMessengers.add(iterator.next());
        }
        // Copies the messengers into a Contact list so phone and link contacts can be added after
        // them, keeping messengers first.
        List<Contact> contacts = new ArrayList<>(appMessengers);

        // The phone contact needs a number and Executor.canCall(ctx) to be true, so when that
        // check fails no phone entry is added.
        if (channel != null && channel.getPhoneNumber() != null && Executor.canCall(ctx)) {
            contacts.add(new PhoneContact(channel.getPhoneNumber()));
        }

        // The link contact is added only when the channel's default plugin id matches the bound
        // plugin's id and a domain is set; the domain fills the host prefix of the link.
        if (channel != null && defaultPlugin != null && channel.getDomain() != null && channel.getDefaultPluginId() != null && channel.getDefaultPluginId().equals(defaultPlugin.getId())) {
            contacts.add(new LinkContact(String.format("https://%s.messenger.example", channel.getDomain())));
        }

        // The consumer is called even when the list is empty.
        consumer.call(contacts);
    }

    public static Binder bindIntegrations(Context ctx, Function<List<Contact>> consumer) {
        return new Binder4<>(
                ChannelStore.get().channelState,
                PluginStore.get().pluginState,
                AppMessengerStore.get().appMessengers,
                SettingsStore.get().language
        ).bind((channel, plugin, appMessengers, language) -> buildIntegrationContacts(ctx, consumer, channel, plugin, appMessengers, language));
    }
}
