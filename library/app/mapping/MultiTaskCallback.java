/*
 * Bundles many unrelated callbacks into one class. Each constructor stores three objects in first,
 * second and third and fixes kind, and the interface method that runs casts those slots back to
 * the types that constructor took. Kinds 2 and 3 of a() write one event into the SQLite tables
 * events, event_payloads, event_metadata and transport_contexts, or read event rows back into a
 * list the caller supplied. get() applies a remote change set to a local store, and m() chains on
 * two stored tasks. n() is the work that DeferredTask hands to its scheduler. Calling a method
 * that does not match kind casts the slots to unrelated types.
 */
package app.mapping;

import android.content.ContentValues;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Base64;

import com.google.firebase.firestore.FirebaseFirestore;
import com.dordavel.channel.plugin.android.activity.chat.ChatPresenter;
import com.dordavel.channel.plugin.android.activity.chat.listener.contentview.OnAttachmentContentActionListener;
import com.dordavel.channel.plugin.android.activity.chat.model.ProfileBotMessageItem;
import com.dordavel.channel.plugin.android.activity.chat.model.SendItem;
import com.dordavel.channel.plugin.android.activity.chat.type.ContentType;
import com.dordavel.channel.plugin.android.activity.chat.view.attachment.AttachmentGroupLinearLayout;
import com.dordavel.channel.plugin.android.activity.download.DownloadPresenter;
import com.dordavel.channel.plugin.android.global.PrefSupervisor;
import com.dordavel.channel.plugin.android.model.repo.MessageRepo;
import com.dordavel.channel.plugin.android.model.rest.File;
import com.dordavel.channel.plugin.android.network.ApiCaller;
import com.dordavel.channel.plugin.android.open.config.BootConfig;
import com.dordavel.channel.plugin.android.util.message.MessageParser;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.Executor;

import q8.t0_2;

/**
 * Kind to method: 1 is n(), 2 to 4 are a(), 5 is get(), 6 is m(), 7 is call(), 8 and 10 are b(),
 * 11 is call_2() and 12 is c().
 */
public final class MultiTaskCallback implements com.google.firebase.firestore.i_2.a_2, j3.b_2.a_2, i3.q_2.b_2, v8.i_2, v8.k_2, r5.a_2, ApiCaller.SuccessFunction, fc.b_2, of.k_2, PrefSupervisor.a_2 {
    // Selects which of the merged callbacks this instance runs
    public final int kind;
    /**
     * All three slots are typed Object. The parameter types of the constructor that set kind show
     * what each slot holds, in first, second, third order.
     */
    public final Object third;
    public final Object second;
    public final Object first;

    @Override
    public Object a(Object input) {
        // Only kinds 2 and 3 have their own branch; kind 4 and every other kind run the default
        // branch.
        switch (this.kind) {
            case 2: {
                i3.q_2 store = (i3.q_2) this.first;
                d3.i_2 transportContext = (d3.i_2) this.second;
                d3.f_2 event = (d3.f_2) this.third;
                SQLiteDatabase database = (SQLiteDatabase) input;
                a3.b_2 defaultEncoding = i3.q_2.z;
                // One boxed zero is reused for both next_request_ms and num_attempts.
                Integer zero = 0;
                long pageCount = store.b().compileStatement("PRAGMA page_count").simpleQueryForLong();
                Long eventId;
                // The database has reached its size limit, so the event is dropped
                if (store.b().compileStatement("PRAGMA page_size").simpleQueryForLong() * pageCount >= store.y.e()) {
                    // -1 marks a dropped event; a stored event returns the row id from the events
                    // insert.
                    eventId = -1L;
                } else {
                    // A transport_contexts row found by store.c is reused. Only when none exists
                    // is a new row inserted, with next_request_ms 0; extras are added only when
                    // non-null, Base64-encoded with flag 0.
                    Long existingContextId = store.c(database, transportContext);
                    long contextId;
                    if (existingContextId != null) {
                        contextId = existingContextId;
                    } else {
                        ContentValues contextValues = new ContentValues();
                        contextValues.put("backend_name", transportContext.b());
                        contextValues.put("priority", Integer.valueOf(l3.a_2.a(transportContext.d())));
                        contextValues.put("next_request_ms", zero);
                        if (transportContext.c() != null) {
                            contextValues.put("extras", Base64.encodeToString(transportContext.c(), 0));
                        }
                        contextId = database.insert("transport_contexts", null, contextValues);
                    }
                    // store.y.d() is the per-blob byte limit. A payload of exactly that length
                    // still goes inline, while one byte more moves it to event_payloads and leaves
                    // an empty payload column in events.
                    int maxBlobSize = store.y.d();
                    byte[] payload = event.d().b;
                    boolean inline = payload.length <= maxBlobSize;
                    ContentValues eventValues = new ContentValues();
                    eventValues.put("context_id", Long.valueOf(contextId));
                    eventValues.put("transport_name", event.g());
                    eventValues.put("timestamp_ms", Long.valueOf(event.e()));
                    eventValues.put("uptime_ms", Long.valueOf(event.h()));
                    eventValues.put("payload_encoding", event.d().a.a);
                    eventValues.put("code", event.c());
                    eventValues.put("num_attempts", zero);
                    eventValues.put("inline", Boolean.valueOf(inline));
                    eventValues.put("payload", inline ? payload : new byte[0]);
                    // The events row must be inserted before the chunks and metadata, because its
                    // row id is the event_id that links them.
                    long insertedId = database.insert("events", null, eventValues);
                    if (!inline) {
                        // Payloads larger than the blob limit are stored as numbered chunks
                        int chunkCount = (int) Math.ceil((double) payload.length / maxBlobSize);
                        for (int sequenceNum = 1; sequenceNum <= chunkCount; sequenceNum++) {
                            // Example: a 250-byte payload with a limit of 100 makes ceil(2.5) = 3
                            // chunks, [0,100), [100,200) and [200,250), with sequence_num 1 to 3.
                            // Math.min ends the last chunk at the payload's end.
                            byte[] chunk = Arrays.copyOfRange(payload, (sequenceNum - 1) * maxBlobSize, Math.min(sequenceNum * maxBlobSize, payload.length));
                            ContentValues chunkValues = new ContentValues();
                            chunkValues.put("event_id", Long.valueOf(insertedId));
                            chunkValues.put("sequence_num", Integer.valueOf(sequenceNum));
                            chunkValues.put("bytes", chunk);
                            database.insert("event_payloads", null, chunkValues);
                        }
                    }
                    // Each metadata entry becomes its own event_metadata row; an empty map writes
                    // none.
                    Map<String, String> metadata = Collections.unmodifiableMap(event.b());
                    for (Map.Entry<String, String> entry : metadata.entrySet()) {
                        ContentValues metadataValues = new ContentValues();
                        metadataValues.put("event_id", Long.valueOf(insertedId));
                        metadataValues.put("name", (String) entry.getKey());
                        metadataValues.put("value", (String) entry.getValue());
                        database.insert("event_metadata", null, metadataValues);
                    }
                    eventId = insertedId;
                }
                return eventId;
            }
            case 3: {
                i3.q_2 store = (i3.q_2) this.first;
                List persistedEventList = (List) this.second;
                d3.i_2 context = (d3.i_2) this.third;

                Cursor cursor = (Cursor) input;
                a3.b_2 defaultEncoding = i3.q_2.z;

                Objects.requireNonNull(store);
                // Columns are read by position (0 id, 1 transport name, 2 timestamp, 3 uptime, 4
                // encoding, 5 inline payload, 6 code, 7 inline flag), so the query that built this
                // cursor must keep that order.
                while (cursor.moveToNext()) {
                    long trid = cursor.getLong(0);
                    // A non-zero column 7 means the bytes are in column 5; zero means they are
                    // rebuilt from event_payloads.
                    boolean isPayloadInline = cursor.getInt(7) != 0;
                    d3.a_2.b_2 builder = new d3.a_2.b_2();

                    // Each row gets a fresh HashMap in builder.f, so built events never share one
                    // map.
                    builder.f = new HashMap<>();
                    builder.f(cursor.getString(1));
                    builder.e(cursor.getLong(2));
                    builder.g(cursor.getLong(3));
                    String encodingStr = cursor.getString(4);

                    // A null encoding column falls back to i3.q_2.z. Chunk rows are fetched
                    // ordered by sequence_num, so their bytes come back in the order case 2 wrote
                    // them, and that cursor goes with i3.j_2.w to i3.q_2.n, whose result is cast
                    // to byte[].
                    builder.d(isPayloadInline ? new d3.e_2(encodingStr == null ? i3.q_2.z : new a3.b_2(encodingStr), cursor.getBlob(5)) : new d3.e_2(encodingStr == null ? i3.q_2.z : new a3.b_2(encodingStr), (byte[]) i3.q_2.n(store.b().query("event_payloads", new String[]{"bytes"}, "event_id = ?", new String[]{String.valueOf(trid)}, null, null, "sequence_num"), i3.j_2.w)));

                    // A null code column leaves builder.b unset.
                    if (!cursor.isNull(6)) {
                        builder.b = Integer.valueOf(cursor.getInt(6));
                    }
                    d3.f_2 eventInternal = builder.b();
                    // Results go into the list stored at construction, each paired with its row id
                    // and the stored context; the method itself returns null.
                    persistedEventList.add(new i3.b_2(trid, context, eventInternal));
                }
                return null;
            }
            default: {
                FirebaseFirestore firestore = (FirebaseFirestore) this.first;
                Executor executor = (Executor) this.second;
                com.google.firebase.firestore.i_2.a_2 funct = (com.google.firebase.firestore.i_2.a_2) this.third;
                p8.f0_2 transaction = (p8.f0_2) input;
                Objects.requireNonNull(firestore);
                // The transaction passed in, the stored function and the Firestore instance are
                // bundled into n8.j_2, which runs through r5.l_2.c on the stored executor; that
                // call's result is returned unchanged.
                n8.j_2 callable = new n8.j_2(firestore, funct, transaction);
                return r5.l_2.c(executor, callable);
            }
        }
    }

    @Override
    public Object get() {
        // Kind 5 makes three passes: per-target changes in remoteEvent.x, then document updates in
        // remoteEvent.z, then the snapshot version. It returns localStore.e_4.e of the documents
        // that passed the version check.
        q8.j_2 localStore = (q8.j_2) this.first;
        n7.w_2 remoteEvent = (n7.w_2) this.second;
        r8.o_2 snapshotVersion = (r8.o_2) this.third;
        int storeFlag = q8.j_2.m;
        Objects.requireNonNull(localStore);
        Map<Integer, u8.a0_2> changes = (Map<Integer, u8.a0_2>) remoteEvent.x;
        // count is read once before the loop, so every target updated in this call gets the same
        // value through b(count).
        long count = localStore.a.d().d();
        for (Map.Entry<Integer, u8.a0_2> entry : changes.entrySet()) {

            int targetId = entry.getKey();
            u8.a0_2 index = entry.getValue();

            t0_2 queryData = localStore.i.get(targetId);
            // A target missing from localStore.i is skipped entirely, including its key sets.
            if (queryData == null) {
                continue;
            }

            // These two calls run before the token check, so key sets are recorded even when the
            // token is empty and the stored entry stays unchanged.
            localStore.h.a(index.e, targetId);
            localStore.h.d(index.c, targetId);

            ea.j_2 token = index.a;
            if (!token.isEmpty()) {
                t0_2 prev_qd = queryData;

                // The new entry replaces the old one in localStore.i whether or not it is written
                // through h.h below.
                queryData = queryData.a(token, (r8.o_2) remoteEvent.w).b(count);
                localStore.i.put(targetId, queryData);

                e.o_2.f(!queryData.g.isEmpty(), "Attempted to persist query data with empty resume token");

                // Example: with a gap below q8.j_2.l, sizes 0+0+0 skip the write while 1+0+0
                // writes it. When the previous entry's token was empty, the entry is always
                // written.
                boolean shouldPersist = true;

                // A recent update to an already persisted target is only written when it carries changes
                if (!prev_qd.g.isEmpty() && queryData.e.v_3.v_3 - prev_qd.e.v_3.v_3 < q8.j_2.l) {
                    if (!((index.c.size() + index.d.size() + index.e.size()) > 0)) {
                        shouldPersist = false;
                    }
                }

                if (shouldPersist) {
                    localStore.h.h(queryData);
                }
            }
        }

        Map<r8.h_2, r8.k_2> updates = (Map<r8.h_2, r8.k_2>) remoteEvent.z;
        Set<r8.h_2> limboDocuments = (Set<r8.h_2>) remoteEvent.A;

        // Only keys that are both in the update map and in remoteEvent.A reach localStore.a.d().e;
        // keys only in A are not touched here.
        for (r8.h_2 key : updates.keySet()) {
            if (limboDocuments.contains(key)) {
                localStore.a.d().e(key);
            }
        }

        r8.o_2 remoteVersion = (r8.o_2) remoteEvent.w;
        HashMap<r8.h_2, r8.k_2> changedDocs = new HashMap<>();
        // Cached documents for all update keys are loaded in one batch before the loop.
        Map<r8.h_2, r8.k_2> loadedDocuments = localStore.d.d(updates.keySet());

        for (Map.Entry<r8.h_2, r8.k_2> entry : updates.entrySet()) {
            r8.h_2 key = entry.getKey();
            r8.k_2 doc = entry.getValue();

            r8.k_2 oldDoc = loadedDocuments.get(key);

            // When g() holds and the version equals r8.o_2.w, the key goes to localStore.d.c
            // instead of being stored, and the document still counts as changed.
            if (doc.g() && doc.x.equals(r8.o_2.w)) {
                localStore.d.c(doc.v);
            } else {
                // Updates that are not newer than the cached document are skipped
                if (oldDoc.l() && doc.x.compareTo(oldDoc.x) <= 0 && (doc.x.compareTo(oldDoc.x) != 0 || !oldDoc.e())) {
                    v8.j_2.a(1, "LocalStore", "Ignoring outdated watch update for %s.Current version: %s  Watch version: %s", key, oldDoc.x, doc.x);
                    continue;
                }
                e.o_2.f(!r8.o_2.w.equals(remoteVersion), "Cannot add a document when the remote version is zero");

                // The document is stored with the event's remoteVersion, not its own version.
                localStore.d.b(doc, remoteVersion);
            }
            changedDocs.put(key, doc);
        }

        r8.o_2 lastRemoteVer = localStore.h.f();
        // A snapshotVersion equal to r8.o_2.w leaves the stored version alone. Any other value
        // must be at least localStore.h.f(), and it replaces that version.
        if (!snapshotVersion.equals(r8.o_2.w)) {
            e.o_2.f(snapshotVersion.compareTo(lastRemoteVer) >= 0, "Watch stream reverted to previous snapshot?? (%s < %s)", snapshotVersion, lastRemoteVer);
            localStore.h.g(snapshotVersion);
        }
        return localStore.e_4.e(changedDocs);
    }

    @Override
    public Object m(r5.i_2 task) {
        // Kind 6 ignores the task argument; both tasks examined come from the constructor.
        com.google.firebase.remoteconfig.a_2 original = (com.google.firebase.remoteconfig.a_2) this.first;
        r5.i_2 task1 = (r5.i_2) this.second;
        r5.i_2 task2 = (r5.i_2) this.third;

        Objects.requireNonNull(original);
        // Resolves to FALSE at once when task1 does not report v() or has a null result.
        if (!task1.v() || task1.r() == null) {
            return r5.l_2.f(Boolean.FALSE);
        }

        com.google.firebase.remoteconfig.internal.b_2 rc = (com.google.firebase.remoteconfig.internal.b_2) task1.r();

        // When task2 reports v(), a non-null result with a c equal to rc.c gives FALSE, while a
        // null result or a different c goes on. When task2 does not report v(), no comparison is
        // made.
        if (task2.v()) {
            com.google.firebase.remoteconfig.internal.b_2 tk = (com.google.firebase.remoteconfig.internal.b_2) task2.r();
            boolean result2 = tk == null || !(rc.c.equals(tk.c));

            if (!result2) {
                return r5.l_2.f(Boolean.FALSE);
            }
        }
        // rc goes to original.e.c, and the returned task is continued on original.c with a w9.a_2
        // built from original.
        return original.e.c(rc).m(original.c, new w9.a_2(original, 1));
    }

    @Override
    public void c(SharedPreferences.Editor editor) {
        // Kind 12 passes the stored boot config, key and value, plus the editor, to
        // PrefSupervisor.c.
        PrefSupervisor.c((BootConfig) first, (String) second, (String) third, editor);
    }

    @Override
    public Object call_2(Object input) {
        // Kind 11 casts the input to me.d0_2 and returns DownloadPresenter.b's result.
        return DownloadPresenter.b((DownloadPresenter) this.first, (String) this.second, (String) this.third, (me.d0_2) input);
    }

    @Override
    public void call(Object input) {
        // Kind 7 casts the input to MessageRepo and passes it to ChatPresenter.t.
        ChatPresenter.t((ChatPresenter) this.first, (ProfileBotMessageItem) this.second, (String) this.third, (MessageRepo) input);
    }

    @Override
    public void b(Object input) {
        // Kinds 8 and 10 return inside the switch; every other kind reaches the MessageParser.g
        // call after it.
        switch (this.kind) {
            case 8:
                sa.d_2 sendQueue = (sa.d_2) this.first;
                SendItem sendItem = (SendItem) this.second;
                ContentType contentType = (ContentType) this.third;

                Queue<SendItem> queue = (Queue<SendItem>) input;
                Objects.requireNonNull(sendQueue);

                // The item is added to the queue passed in. For FILE items, the FILE queue held in
                // sendQueue.b goes through ec.f_2.c and d7.e_2.y, and only a non-null result is
                // emitted on sendQueue.d.w.
                queue.add(sendItem);
                if (contentType == ContentType.FILE) {
                    Object itemCount =
                            ec.f_2.c((Queue<SendItem>) sendQueue.b.get(ContentType.FILE)).b(d7.e_2.y).a;

                    if (itemCount != null) {
                        sendQueue.d.w.onNext((Integer) itemCount);
                    }
                }
                // Runs for every content type, after the add.
                sendQueue.a(contentType);
                return;
            case 10:
                AttachmentGroupLinearLayout.a((AttachmentGroupLinearLayout) this.first, (String) this.second, (OnAttachmentContentActionListener) this.third, (File) input);
                return;
        }
        // Reached by any kind other than 8 and 10; the input must be a String.
        MessageParser.g((MessageParser) this.first, (MessageParser.Tag) this.second, (String) this.third, (String) input);
    }

    @Override
    public Object n() {
        g3.a_2 scheduler = (g3.a_2) this.first;
        d3.i_2 transportContext = (d3.i_2) this.second;
        d3.f_2 eventInternal = (d3.f_2) this.third;
        // Kind 1 calls scheduler.d.I0 with the context and event first, then scheduler.a.a with
        // the same context and 1, and returns null.
        scheduler.d.I0(transportContext, eventInternal);
        scheduler.a.a(transportContext, 1);
        return null;
    }

    /**
     * Kind 6. The two tasks are the only ones m() examines.
     */
    public MultiTaskCallback(com.google.firebase.remoteconfig.a_2 remoteConfig, r5.i_2 fetchedTask, r5.i_2 activatedTask) {
        this.kind = 6;
        this.first = remoteConfig;
        this.second = fetchedTask;
        this.third = activatedTask;
    }

    /**
     * Kind 4 is served by the default branch of a().
     */
    public MultiTaskCallback(FirebaseFirestore firestore, Executor executor, com.google.firebase.firestore.i_2.a_2 funct) {
        this.kind = 4;
        this.first = firestore;
        this.second = executor;
        this.third = funct;
    }

    public MultiTaskCallback(ChatPresenter presenter, ProfileBotMessageItem botMessage, String imgFilePath) {
        this.kind = 7;
        this.first = presenter;
        this.second = botMessage;
        this.third = imgFilePath;
    }

    public MultiTaskCallback(BootConfig bootConfig, String key, String value) {
        this.kind = 12;
        this.first = bootConfig;
        this.second = key;
        this.third = value;
    }

    public MultiTaskCallback(AttachmentGroupLinearLayout layout, String text, OnAttachmentContentActionListener listener) {
        this.kind = 10;
        this.first = layout;
        this.second = text;
        this.third = listener;
    }

    public MultiTaskCallback(DownloadPresenter presenter, String url, String fileName) {
        this.kind = 11;
        this.first = presenter;
        this.second = url;
        this.third = fileName;
    }

    /**
     * Kind 5. The snapshot version is applied only after every target and document update.
     */
    public MultiTaskCallback(q8.j_2 localStore, n7.w_2 remoteEvent, r8.o_2 snapshotVersion) {
        this.kind = 5;
        this.first = localStore;
        this.second = remoteEvent;
        this.third = snapshotVersion;
    }

    /**
     * This constructor and the next both take an i3.q_2 first; a d3.i_2 second argument selects
     * kind 2 (insert), a List selects kind 3 (read).
     */
    public MultiTaskCallback(i3.q_2 store, d3.i_2 transportContext, d3.f_2 eventInternal) {
        this.kind = 2;
        this.first = store;
        this.second = transportContext;
        this.third = eventInternal;
    }

    /**
     * The list is filled by a() in place and must accept additions.
     */
    public MultiTaskCallback(i3.q_2 store, List list, d3.i_2 transportContext) {
        this.kind = 3;
        this.first = store;
        this.second = list;
        this.third = transportContext;
    }

    /**
     * Kind 8. The content type decides whether the FILE queue value is emitted.
     */
    public MultiTaskCallback(sa.d_2 sendQueue, SendItem sendItem, ContentType contentType) {
        this.kind = 8;
        this.first = sendQueue;
        this.second = sendItem;
        this.third = contentType;
    }

    /**
     * Kind 1. DeferredTask builds it with the event its backend returned.
     */
    public MultiTaskCallback(g3.a_2 scheduler, d3.i_2 transportContext, d3.f_2 eventInternal) {
        this.kind = 1;
        this.first = scheduler;
        this.second = transportContext;
        this.third = eventInternal;
    }

}
