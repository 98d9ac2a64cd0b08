// Stands in for Cloud Firestore's SetOptions: merge() makes set() merge into the stored document.
package com.google.firebase.firestore;

import androidx.annotation.NonNull;

public final class SetOptions {
    final boolean merge;

    private SetOptions(boolean merge) {
        this.merge = merge;
    }

    @NonNull
    public static SetOptions merge() {
        return new SetOptions(true);
    }
}
