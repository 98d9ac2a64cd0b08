// Stands in for Cloud Firestore's DocumentSnapshot: a copy of one document of the stand-in store
// as it was read.
package com.google.firebase.firestore;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.firebase.Timestamp;

import java.util.Map;

/**
 * Fields are looked up as flat map keys, so a dotted name such as "a.b" does not reach into a
 * nested map as in the library, and get with a class only casts instead of mapping to custom
 * classes.
 */
public class DocumentSnapshot {
    private final DocumentReference reference;
    private final Map<String, Object> data;

    DocumentSnapshot(DocumentReference reference, Map<String, Object> data) {
        this.reference = reference;
        this.data = data;
    }

    public boolean exists() {
        return data != null;
    }

    @NonNull
    public String getId() {
        return reference.getId();
    }

    @NonNull
    public DocumentReference getReference() {
        return reference;
    }

    @Nullable
    public Map<String, Object> getData() {
        return data == null ? null : FirebaseFirestore.copy(data);
    }

    public boolean contains(@NonNull String field) {
        return data != null && data.containsKey(field);
    }

    @Nullable
    public Object get(@NonNull String field) {
        return data == null ? null : data.get(field);
    }

    @Nullable
    public <T> T get(@NonNull String field, @NonNull Class<T> valueType) {
        return typed(field, valueType);
    }

    @Nullable
    public String getString(@NonNull String field) {
        return typed(field, String.class);
    }

    @Nullable
    public Long getLong(@NonNull String field) {
        Number value = typed(field, Number.class);
        return value == null ? null : value.longValue();
    }

    @Nullable
    public Timestamp getTimestamp(@NonNull String field) {
        return typed(field, Timestamp.class);
    }

    private <T> T typed(String field, Class<T> type) {
        Object value = get(field);
        if (value != null && !type.isInstance(value)) {
            throw new RuntimeException("Field '" + field + "' is not a " + type.getName());
        }
        return type.cast(value);
    }
}
