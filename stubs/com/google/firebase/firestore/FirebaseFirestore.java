// Stands in for Cloud Firestore (com.google.firebase.firestore.FirebaseFirestore): a document store
// kept in the app's process. Documents live under their slash-separated paths; collections and
// nested subcollections are the paths' parents. Results come back through the real Tasks API,
// already complete, so listeners run on the main thread as the real client's do.
package com.google.firebase.firestore;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.Timestamp;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class FirebaseFirestore {
    private static final String AUTO_ID_ALPHABET =
            "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    private static final SecureRandom RANDOM = new SecureRandom();
    private static FirebaseFirestore instance;

    /** Document path → fields. Guarded by itself. */
    final Map<String, Map<String, Object>> documents = new TreeMap<>();

    private FirebaseFirestore() {
    }

    @NonNull
    public static synchronized FirebaseFirestore getInstance() {
        if (instance == null) {
            instance = new FirebaseFirestore();
        }
        return instance;
    }

    @NonNull
    public CollectionReference collection(@NonNull String collectionPath) {
        return new CollectionReference(this, path(collectionPath, true));
    }

    @NonNull
    public DocumentReference document(@NonNull String documentPath) {
        return new DocumentReference(this, path(documentPath, false));
    }

    /**
     * Runs updateFunction once against the store and applies its writes as a whole when it
     * returns: all of them, or none when it throws or a write fails.
     */
    @NonNull
    public <TResult> Task<TResult> runTransaction(@NonNull Transaction.Function<TResult> updateFunction) {
        // Firestore runs the update function on a background thread and may run it again when the
        // data it read changes; here it runs once, on the caller's thread, with the store locked
        // throughout, and the returned Task is already complete.
        synchronized (documents) {
            Transaction transaction = new Transaction(this);
            TResult result;
            try {
                result = updateFunction.apply(transaction);
                commit(transaction.writes);
            } catch (Exception e) {
                return Tasks.forException(e);
            }
            return Tasks.forResult(result);
        }
    }

    /** Empties the store (the real call clears the local cache). */
    @NonNull
    public Task<Void> clearPersistence() {
        synchronized (documents) {
            // Firestore fails this call with FAILED_PRECONDITION while the instance is in use;
            // here it always succeeds and erases every stored document, since no server copy
            // stands behind the store.
            documents.clear();
        }
        return Tasks.forResult(null);
    }

    // ---- store ----

    static String autoId() {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < 20; i++) {
            builder.append(AUTO_ID_ALPHABET.charAt(RANDOM.nextInt(AUTO_ID_ALPHABET.length())));
        }
        return builder.toString();
    }

    /** Joins the segments of a path; collections have an odd number of segments, documents an even one. */
    static String path(String path, boolean collection) {
        if (path.contains("//")) {
            throw new IllegalArgumentException("Invalid path (" + path + "). Paths must not contain // in them.");
        }
        List<String> segments = new ArrayList<>();
        for (String segment : path.split("/")) {
            if (!segment.isEmpty()) {
                segments.add(segment);
            }
        }
        if (segments.isEmpty() || (segments.size() % 2 == 1) != collection) {
            throw new IllegalArgumentException("Invalid " + (collection ? "collection" : "document")
                    + " reference. " + (collection ? "Collection" : "Document") + " references must have an "
                    + (collection ? "odd" : "even") + " number of segments, but " + path + " has " + segments.size());
        }
        return String.join("/", segments);
    }

    DocumentSnapshot read(DocumentReference ref) {
        synchronized (documents) {
            Map<String, Object> data = documents.get(ref.getPath());
            return new DocumentSnapshot(ref, data == null ? null : copy(data));
        }
    }

    Task<Void> write(Write write) {
        List<Write> writes = new ArrayList<>();
        writes.add(write);
        synchronized (documents) {
            try {
                commit(writes);
            } catch (FirebaseFirestoreException e) {
                return Tasks.forException(e);
            }
        }
        return Tasks.forResult(null);
    }

    /** Applies all writes or, when one fails, none. Caller holds the lock. */
    private void commit(List<Write> writes) throws FirebaseFirestoreException {
        Map<String, Map<String, Object>> changed = new HashMap<>();
        for (Write write : writes) {
            String path = write.ref.getPath();
            Map<String, Object> current = changed.containsKey(path) ? changed.get(path) : documents.get(path);
            Map<String, Object> next;
            switch (write.kind) {
                case Write.SET:
                    next = new TreeMap<>();
                    putAll(next, write.data);
                    break;
                case Write.MERGE:
                    next = current == null ? new TreeMap<>() : copy(current);
                    putAll(next, write.data);
                    break;
                case Write.UPDATE:
                    if (current == null) {
                        throw new FirebaseFirestoreException("No document to update: " + path,
                                FirebaseFirestoreException.Code.NOT_FOUND);
                    }
                    next = copy(current);
                    for (Map.Entry<?, ?> field : write.data.entrySet()) {
                        // Firestore reads a dotted key such as "a.b" in an update as a path to a
                        // nested field; here every key names a top-level field exactly as written.
                        String key = String.valueOf(field.getKey());
                        next.put(key, value(field.getValue(), next.get(key)));
                    }
                    break;
                default:
                    next = null;
            }
            changed.put(path, next);
        }
        for (Map.Entry<String, Map<String, Object>> document : changed.entrySet()) {
            if (document.getValue() == null) {
                documents.remove(document.getKey());
            } else {
                documents.put(document.getKey(), document.getValue());
            }
        }
    }

    /** Merges data into target: nested maps merge field by field, other values replace. */
    @SuppressWarnings("unchecked")
    private static void putAll(Map<String, Object> target, Map<?, ?> data) {
        for (Map.Entry<?, ?> field : data.entrySet()) {
            String key = String.valueOf(field.getKey());
            Object old = target.get(key);
            if (field.getValue() instanceof Map && old instanceof Map) {
                putAll((Map<String, Object>) old, (Map<?, ?>) field.getValue());
            } else {
                target.put(key, value(field.getValue(), old));
            }
        }
    }

    /** The stored form of a value: whole numbers as Long, fractions as Double, dates as Timestamp. */
    private static Object value(Object value, Object old) {
        if (value instanceof FieldValue) {
            return ((FieldValue) value).apply(old);
        }
        if (value instanceof Integer || value instanceof Short || value instanceof Byte) {
            return ((Number) value).longValue();
        }
        if (value instanceof Float) {
            return ((Float) value).doubleValue();
        }
        if (value instanceof Date) {
            return new Timestamp((Date) value);
        }
        if (value instanceof Map) {
            Map<String, Object> map = new TreeMap<>();
            putAll(map, (Map<?, ?>) value);
            return map;
        }
        if (value instanceof List) {
            List<Object> list = new ArrayList<>();
            for (Object item : (List<?>) value) {
                list.add(value(item, null));
            }
            return list;
        }
        if (value == null || value instanceof Long || value instanceof Double || value instanceof String
                || value instanceof Boolean || value instanceof Timestamp || value instanceof DocumentReference) {
            return value;
        }
        throw new IllegalArgumentException("Unsupported value type: " + value.getClass().getName());
    }

    /** A deep copy (a LinkedHashMap, keeping the field order), so readers never share the store's maps. */
    @SuppressWarnings("unchecked")
    static Map<String, Object> copy(Map<String, Object> data) {
        Map<String, Object> copy = new LinkedHashMap<>();
        for (Map.Entry<String, Object> field : data.entrySet()) {
            Object value = field.getValue();
            if (value instanceof Map) {
                value = copy((Map<String, Object>) value);
            } else if (value instanceof List) {
                value = new ArrayList<>((List<Object>) value);
            }
            copy.put(field.getKey(), value);
        }
        return copy;
    }

    /** One buffered write of a transaction, or a document's own write. */
    static final class Write {
        static final int SET = 0, MERGE = 1, UPDATE = 2, DELETE = 3;
        final DocumentReference ref;
        final int kind;
        final Map<?, ?> data;

        Write(DocumentReference ref, int kind, Map<?, ?> data) {
            this.ref = ref;
            this.kind = kind;
            this.data = data;
        }

        static Write set(DocumentReference ref, Object data, SetOptions options) {
            // Firestore's set also takes a plain object and stores its properties as fields; this
            // stub takes only a Map and throws for anything else.
            if (!(data instanceof Map)) {
                throw new IllegalArgumentException("The stand-in stores maps only, not " + data);
            }
            return new Write(ref, options != null && options.merge ? MERGE : SET, (Map<?, ?>) data);
        }

        @SuppressWarnings("unchecked")
        static Write update(DocumentReference ref, String field, Object value, Object... moreFieldsAndValues) {
            Map<String, Object> data = new LinkedHashMap<>();
            data.put(field, value);
            // A trailing field without a value is dropped here, whereas Firestore throws
            // IllegalArgumentException for a field left without its value.
            for (int i = 0; i + 1 < moreFieldsAndValues.length; i += 2) {
                data.put((String) moreFieldsAndValues[i], moreFieldsAndValues[i + 1]);
            }
            return new Write(ref, UPDATE, data);
        }
    }
}
