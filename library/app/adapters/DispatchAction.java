/*
 * Bundles many small callbacks into one class whose shared constant instances differ only in kind,
 * so each can be passed wherever one of the implemented interfaces is expected. createAdapters,
 * accept and apply switch on kind, while read, get, wrap and resolve behave the same for every
 * instance. read turns a JSON object into a FileEntry, and resolve turns a cached-document task
 * result into a document, null or an exception.
 */
package app.adapters;

import android.app.KeyguardManager;
import android.content.Context;
import android.database.Cursor;
import android.util.Base64;
import android.util.JsonReader;

import com.google.firebase.firestore.FirebaseFirestoreException;
import com.dordavel.channel.plugin.android.action.MarketingAction;
import com.dordavel.channel.plugin.android.activity.chat.view.viewholder.MessageContentView;
import com.dordavel.channel.plugin.android.activity.chat.viewholder.BaseMessageHolder;
import com.dordavel.channel.plugin.android.model.rest.File;
import com.dordavel.channel.plugin.android.model.rest.Marketing;
import com.dordavel.channel.plugin.android.model.rest.Message;
import com.dordavel.channel.plugin.android.model.rest.ProfileBotSchema;
import com.dordavel.channel.plugin.android.network.UserAgentInterceptor;
import com.dordavel.channel.plugin.android.util.MessageUtils;
import com.dordavel.channel.plugin.android.util.draw.Display;
import com.dordavel.channel.plugin.android.view.popup.BubblePopupView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Objects;

import decoders.DefaultDecoder;

import documents.CachedDocument;

import encoding.JsonEncoder;

import model.FileEntry;

import parsers.FlagParser;

import reports.ReportJsonParser;

import tasks.Task;
import tasks.TaskResultFactory;

import transport.EventLogger;

public final class DispatchAction implements
        EventStore.Operation,
        functions.Listener,
        media.AdapterFactory,
        functions.ValueSupplier,
        functions.ActionListener,
        tasks.Continuation,
        tasks.SuccessContinuation,
        providers.Provider,
        ReportJsonParser.ObjectReader {
    /**
     * No constant exists for kinds 3, 6 or 15, so the branches for those kinds are reached only
     * through instances made with the public constructor.
     */
    public static final DispatchAction DISPATCH_0 = new DispatchAction(0);
    public static final DispatchAction DISPATCH_1 = new DispatchAction(1);
    public static final DispatchAction DISPATCH_2 = new DispatchAction(2);
    public static final DispatchAction DISPATCH_4 = new DispatchAction(4);
    public static final DispatchAction DISPATCH_5 = new DispatchAction(5);
    public static final DispatchAction DISPATCH_7 = new DispatchAction(7);
    public static final DispatchAction DISPATCH_8 = new DispatchAction(8);
    public static final DispatchAction DISPATCH_10 = new DispatchAction(10);
    public static final DispatchAction DISPATCH_11 = new DispatchAction(11);
    public static final DispatchAction DISPATCH_12 = new DispatchAction(12);
    public static final DispatchAction DISPATCH_13 = new DispatchAction(13);
    public static final DispatchAction DISPATCH_14 = new DispatchAction(14);

    // Selects which behaviour this shared instance provides.
    public final int kind;

    public DispatchAction(int i) {
        kind = i;
    }

    @Override
    public media.Adapter[] createAdapters() {
        // Only kind 15 gets a FlagParser; every other kind gets a DefaultDecoder.
        switch (kind) {
            case 15: return new media.Adapter[]{new FlagParser(0)};
            default: return new media.Adapter[]{new DefaultDecoder()};
        }
    }

    @Override
    public Object read(JsonReader jsonReader) throws IOException {
        JsonEncoder typeAdapter = ReportJsonParser.ENCODER;
        // Reads one JSON object; keys other than filename and contents are skipped, and a repeated
        // key overwrites the earlier value.
        jsonReader.beginObject();
        String filename = null;
        byte[] contents = null;
        while (jsonReader.hasNext()) {
            String nextName = jsonReader.nextName();
            Objects.requireNonNull(nextName);
            if (!nextName.equals("filename")) {
                if (!nextName.equals("contents")) {
                    jsonReader.skipValue();
                } else {
                    // Flag 2 is Android's Base64.NO_WRAP; malformed Base64 makes decode throw
                    // IllegalArgumentException.
                    contents = Base64.decode(jsonReader.nextString(), 2);
                    Objects.requireNonNull(contents, "Null contents");
                }
            } else {
                filename = jsonReader.nextString();
                Objects.requireNonNull(filename, "Null filename");
            }
        }
        jsonReader.endObject();
        // Collects the names of every missing property, so a body with neither key fails with
        // "Missing required properties: filename contents" rather than stopping at the first.
        String missing = filename == null ? " filename" : "";
        if (contents == null) {
            missing = missing + " contents";
        }
        if (missing.isEmpty()) {
            return new FileEntry(filename, contents, null);
        }
        StringBuilder sb = new StringBuilder("Missing required properties:");
        sb.append(missing);
        throw new IllegalStateException(sb.toString());
    }

    @Override
    public Object get() {
        // A new list on each call, so callers never share one instance.
        return new ArrayList();
    }

    @Override
    public void accept(Object object) {
        // Only kind 6 treats the object as a content view; all other kinds treat it as Marketing.
        switch (kind) {
            case 6: {
                BaseMessageHolder.onContentView((MessageContentView) object);
                return;

            }
            default: {
                MarketingAction.sendViewEvent((Marketing) object);
                return;
            }
        }
    }

    @Override
    public Object apply(Object object) {
        switch (kind) {
            case 0: {
                Cursor cursor = (Cursor) object;
                EventLogger logger = EventStore.LOGGER;
                // Reads the first column of the next row, giving 0 when the cursor has no rows
                // left.
                if (cursor.moveToNext()) {
                    return Long.valueOf(cursor.getLong(0));
                }
                return Long.valueOf(0);
            }
            case 3: {
                Cursor cursor2 = (Cursor) object;
                // Unlike kind 0, this reads without moving the cursor, so the caller must already
                // have positioned it on a row.
                return Long.valueOf(cursor2.getLong(0));
            }
            case 7: {
                return ((Message) object).getFiles();
            }
            case 8: {
                return ((ProfileBotSchema) object).getNameI18n();
            }
            case 10: {
                return UserAgentInterceptor.fromContext((Context) object);
            }
            case 11: {
                return MessageUtils.mapText((String) object);
            }
            case 12: {
                return Display.fromKeyguardManager((KeyguardManager) object);
            }
            case 13: {
                // A null object throws NullPointerException here.
                return object.toString();
            }
            default: {
                // Every kind without a branch of its own, including 1, 2, 4, 5 and 14, maps a File
                // through this call.
                return BubblePopupView.getSingleLine((File) object);
            }
        }
    }

    @Override
    public Task wrap(Object optionalProperty) {
        com.google.firebase.remoteconfig.internal.c_2.a_2 response = (com.google.firebase.remoteconfig.internal.c_2.a_2) optionalProperty;
        // Whatever response arrives, the continuation yields an already completed task with a null
        // result.
        return TaskResultFactory.forResult(null);
    }

    @Override
    public Object resolve(Task task) throws FirebaseFirestoreException {
        CachedDocument document = (CachedDocument) task.getResult();
        // Three outcomes: a found document is returned, a document known to be absent gives null,
        // and any other state throws UNAVAILABLE, since the cache alone cannot tell whether the
        // server has it.
        if (document.isFoundDocument()) {
            return document;
        }
        if (document.isNoDocument()) {
            return null;
        }
        throw new FirebaseFirestoreException("Failed to get document from cache. (However, this document may exist on the server. Run again without setting source to CACHE to attempt to retrieve the document from the server.)", FirebaseFirestoreException.Code.UNAVAILABLE);
    }
}
