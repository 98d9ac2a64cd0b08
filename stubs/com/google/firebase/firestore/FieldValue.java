// Stands in for Cloud Firestore's FieldValue: sentinels that the stand-in store resolves when it
// applies a write.
package com.google.firebase.firestore;

import androidx.annotation.NonNull;

import com.google.firebase.Timestamp;

public abstract class FieldValue {
    FieldValue() {
    }

    /** The value stored in place of this sentinel, given the field's current value (or null). */
    abstract Object apply(Object current);

    @NonNull
    public static FieldValue serverTimestamp() {
        return new FieldValue() {
            @Override
            Object apply(Object current) {
                return Timestamp.now();
            }
        };
    }

    /** Adds l to a numeric field; a missing or non-numeric field becomes l. */
    @NonNull
    public static FieldValue increment(long l) {
        return new FieldValue() {
            @Override
            Object apply(Object current) {
                if (current instanceof Double) {
                    return (Double) current + l;
                }
                return current instanceof Long ? (Long) current + l : (Object) l;
            }
        };
    }

    @NonNull
    public static FieldValue increment(double l) {
        return new FieldValue() {
            @Override
            Object apply(Object current) {
                return current instanceof Number ? ((Number) current).doubleValue() + l : l;
            }
        };
    }
}
