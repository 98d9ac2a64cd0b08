/*
 * Adapts one string argument to several single-method callback interfaces, so the same object can
 * serve as a database operation, a listener, a deferred provider callback or a socket callback.
 * Only apply looks at kind to choose where the argument goes; invoke, run and call forward it the
 * same way for every kind. Both fields are final and set once in the constructor.
 */
package app.adapters;

import android.database.sqlite.SQLiteDatabase;

import com.dordavel.channel.plugin.android.activity.chat.viewholder.ProfileBotMessageHolder;
import com.dordavel.channel.plugin.android.global.Api;
import com.dordavel.channel.plugin.android.model.rest.User;
import com.dordavel.channel.plugin.android.selector.TranslationSelector;
import com.dordavel.channel.plugin.android.socket.SocketManager;
import com.dordavel.channel.plugin.android.util.AssetUtils;
import com.dordavel.channel.plugin.android.util.message.MessageParser;

import java.util.Map;

import deferred.ProviderResult;

import handlers.StringHandler;

import realtime.SocketPayload;

public final class BoundFunction implements
        EventStore.Operation,
        functions.Listener,
        deferred.Deferred.ProviderCallback,
        callbacks.Action3,
        callbacks.Function {
    /**
     * Passed first to every target; for kind 0 it is executed as an SQL statement.
     */
    public final String argument;
    // Selects which behaviour this instance provides.
    public final int kind;

    public BoundFunction(final String argument, final int kind) {
        this.kind = kind;
        // The switch holds only a default branch, so the argument is stored unchanged for every
        // kind.
        switch (kind) {
            default:
                this.argument = argument;
                break;
        }
    }


    @Override
    public Object invoke(Object object) {
        return Api.withFlag(argument, (Boolean) object);
    }

    @Override
    public Object apply(Object object) {
        // Kinds 0, 2, 4 and 6 have their own branches; every other kind, such as 1 or 3, falls to
        // the default and treats the object as a User.
        switch (kind) {
            case 0: {
                ((SQLiteDatabase) object).compileStatement(argument).execute();
                ((SQLiteDatabase) object).compileStatement("DELETE FROM events WHERE num_attempts >= 16").execute();
                return null;
            }
            case 2: {
                return ProfileBotMessageHolder.forUser(argument, (User) object);
            }
            case 4: {
                return TranslationSelector.select(argument, (Map) object);
            }
            case 6: {
                return AssetUtils.lookup(argument, (Map) object);
            }
            default: {
                return MessageParser.forUser(argument, (User) object);
            }
        }
    }

    @Override
    public void run(ProviderResult provider) {
        ((StringHandler) provider.get()).handle(argument);
    }

    @Override
    public void call(Object object) {
        SocketManager.onPayload(argument, (SocketPayload) object);
    }
}
