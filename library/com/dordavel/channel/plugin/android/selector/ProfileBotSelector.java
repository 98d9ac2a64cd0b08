/*
 * Gives access to profile bot schemas. Binders report the schema list together with the user, the
 * deprecated focus-request value and the schema fetch state. A lookup finds one schema by key in
 * the current list.
 */
package com.dordavel.channel.plugin.android.selector;

import com.dordavel.channel.plugin.android.bind.Binder;
import com.dordavel.channel.plugin.android.enumerate.FetchState;
import com.dordavel.channel.plugin.android.model.rest.ProfileBotSchema;
import com.dordavel.channel.plugin.android.model.rest.User;
import com.dordavel.channel.plugin.android.open.option.Language;
import com.dordavel.channel.plugin.android.store.ProfileBotSchemaStore;
import com.dordavel.channel.plugin.android.store.ProfileBotStore;
import com.dordavel.channel.plugin.android.store.SettingsStore;
import com.dordavel.channel.plugin.android.store.UserStore;
import com.dordavel.channel.plugin.android.store.binder.Binder1;
import com.dordavel.channel.plugin.android.store.binder.Binder3;

import java.util.ArrayList;
import java.util.List;

import callback.Function;
import callback.Consumer;

public class ProfileBotSelector {
    private static void notifyProfileSchemas(Consumer<List<ProfileBotSchema>, User> consumer, List<ProfileBotSchema> profileBotSchemas, User user, Language language) {
        // Nothing is reported while the user is null; a null schema list is passed on as a new
        // empty list, so the consumer need not check for null.
        if (user != null) {
            consumer.accept(profileBotSchemas != null ? profileBotSchemas : new ArrayList<>(), user);
        }
    }

    @Deprecated
    public static Binder bindProfileBotActivation(Function<Boolean> consumer) {
        // Forwards the requestFocus state to the consumer as is.
        return new Binder1<>(
                ProfileBotStore.get().requestFocus
        ).bind(consumer);
    }

    public static Binder bindProfileSchemas(Consumer<List<ProfileBotSchema>, User> consumer) {
        return new Binder3<>(
                ProfileBotSchemaStore.get().profileBotSchemas,
                UserStore.get().user,
                SettingsStore.get().language
        ).bind((profileBotSchemas, user, language) -> notifyProfileSchemas(consumer, profileBotSchemas, user, language));
    }

    public static ProfileBotSchema getProfileBotSchemaByKey(String key) {
        if(key == null) {
            return null;
        }

        // Reads the list at call time rather than through a binder, so it reflects whatever the
        // store holds at that moment.
        List<ProfileBotSchema> schemas = ProfileBotSchemaStore.get().profileBotSchemas.get();

        if (schemas == null) {
            return null;
        }

        // Linear scan that returns the first schema whose key equals the argument, so with
        // duplicate keys the earliest one wins; no match gives null.
        for (ProfileBotSchema schema: schemas) {
            if (key.equals(schema.getKey())) {
                return schema;
            }
        }

        return null;
    }

    public static Binder bindProfileSchemasFetchState(Function<FetchState> invoker) {
        return new Binder1<>(
                ProfileBotSchemaStore.get().profileBotSchemasFetchState
        ).bind(invoker);
    }
}
