// Stands in for Cloud Firestore's FirebaseFirestoreException (with its Code).
package com.google.firebase.firestore;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class FirebaseFirestoreException extends Exception {
    /**
     * Firestore's Code has further values, such as OK, ABORTED and PERMISSION_DENIED; only these
     * four exist in this stub.
     */
    public enum Code { CANCELLED, INVALID_ARGUMENT, NOT_FOUND, UNAVAILABLE }

    private final Code code;

    public FirebaseFirestoreException(@NonNull String detailMessage, @NonNull Code code) {
        this(detailMessage, code, null);
    }

    public FirebaseFirestoreException(@NonNull String detailMessage, @NonNull Code code, @Nullable Throwable cause) {
        super(detailMessage, cause);
        this.code = code;
    }

    @NonNull
    public Code getCode() {
        return code;
    }
}
