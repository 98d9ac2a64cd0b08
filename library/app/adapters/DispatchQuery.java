/*
 * Bundles small callbacks into one class whose shared constant instances differ only in kind;
 * test, createAdapters and apply switch on kind, while get, c and read behave the same for every
 * instance. apply ranges from simple getters to a SQLite query, run through EventStore.withCursor,
 * for the transport contexts that have events.
 */
package app.adapters;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.JsonReader;

import com.dordavel.channel.plugin.android.activity.chat.viewholder.AbsHostMessageHolder;
import com.dordavel.channel.plugin.android.activity.common.userchat.model.UserChatItem;
import com.dordavel.channel.plugin.android.model.repo.MessagesRepo;
import com.dordavel.channel.plugin.android.model.rest.Message;
import com.dordavel.channel.plugin.android.model.rest.User;
import com.dordavel.channel.plugin.android.util.AssetUtils;

import java.util.ArrayList;
import java.util.List;

import cache.CacheStore;

import markup.MarkupParser;

import parsetree.TextNode;

import progress.ProgressListener;

import reports.ReportJsonParser;

import scanners.DefaultScanner;

import splitters.ModeSplitter;

import storage.CursorOperations;

import transport.EventLogger;

public final class DispatchQuery implements
        EventStore.Operation,
        functions.Listener,
        media.AdapterFactory,
        functions.ValueConsumer,
        com.google.firebase.storage.d_2.a_2,
        functions.ValueSupplier,
        ReportJsonParser.ObjectReader,
        providers.Provider {
    /**
     * No constant exists for kinds 2, 6 or 13, so those branches are reached only through
     * instances made with the public constructor.
     */
    public static final DispatchQuery DISPATCH_0 = new DispatchQuery(0);
    public static final DispatchQuery DISPATCH_3 = new DispatchQuery(3);
    public static final DispatchQuery DISPATCH_4 = new DispatchQuery(4);
    public static final DispatchQuery DISPATCH_5 = new DispatchQuery(5);
    public static final DispatchQuery DISPATCH_7 = new DispatchQuery(7);
    public static final DispatchQuery DISPATCH_8 = new DispatchQuery(8);
    public static final DispatchQuery DISPATCH_9 = new DispatchQuery(9);
    public static final DispatchQuery DISPATCH_11 = new DispatchQuery(11);
    public static final DispatchQuery DISPATCH_12 = new DispatchQuery(12);

    // Selects which behaviour this shared instance provides.
    public final int kind;

    public DispatchQuery(int i) {
        kind = i;
    }

    @Override
    public boolean test(Object object) {
        switch (kind) {
            case 6: return UserChatItem.filterText((String) object);
            case 8: return MessagesRepo.filterMessage((Message) object);
            // Kinds other than 6 and 8 all treat the object as a String name.
            default: return AssetUtils.filterName((String) object);
        }
    }

    @Override
    public media.Adapter[] createAdapters() {
        switch (kind) {
            case 13: return new media.Adapter[]{new DefaultScanner()};
            // Only kind 13 gets a DefaultScanner; other kinds get a ModeSplitter(1, 0).
            default: return new media.Adapter[]{new ModeSplitter(1, 0)};
        }
    }

    @Override
    public Object get() {
        // A fresh list per call, so no two callers share one.
        return new ArrayList();
    }

    @Override
    public Object apply(Object object) {
        switch (kind) {
            case 0: {
                SQLiteDatabase database = (SQLiteDatabase) object;
                EventLogger logger = EventStore.LOGGER;
                // The join with events keeps only contexts referenced by at least one event, and
                // distinct removes the repeats when a context has many events; withCursor applies
                // TRANSPORT_CONTEXTS to the cursor and the outcome is cast to List.
                return (List) EventStore.withCursor(database.rawQuery("SELECT distinct t._id, t.backend_name, t.priority, t.extras FROM transport_contexts AS t, events AS e WHERE e.context_id = t._id", new String[0]), CursorOperations.TRANSPORT_CONTEXTS);
            }
            case 2: {
                Cursor cursor = (Cursor) object;
                int i = CacheStore.VERSION;
                // Reads column 0 without moving the cursor, so the caller must have positioned it
                // on a row.
                return cursor.getLong(0);
            }
            case 5: {
                return AbsHostMessageHolder.mapText((String) object);
            }
            case 7: {
                return ((User) object).getUnsubscribed();
            }
            case 9: {
                return MarkupParser.parse((String) object);
            }
            case 11: {
                return ((TextNode) object).getText();
            }
            default: {
                // Every kind without its own branch, including 3, 4, 8 and 12, returns the
                // message's primary file.
                return ((Message) object).getPrimaryFile();
            }
        }
    }

    /**
     * The first argument is the listener and the second the progress value it receives.
     */
    @Override
    public void c(Object object, Object object2) {
        ((ProgressListener) object).onProgress((com.google.firebase.storage.c_2.a_2) object2);
    }

    @Override
    public Object read(JsonReader jsonReader) {
        return ReportJsonParser.readValue(jsonReader);
    }
}
