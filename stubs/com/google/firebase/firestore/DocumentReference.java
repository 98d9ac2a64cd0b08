// Stands in for Cloud Firestore's DocumentReference: a path into the stand-in store of
// FirebaseFirestore. Each call answers through a completed Task.
package com.google.firebase.firestore;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.Task;

import java.util.Map;

/**
 * equals and hashCode look only at the path, so references with the same path from two
 * FirebaseFirestore instances count as equal; the library's DocumentReference also compares the
 * Firestore instance.
 */
public class DocumentReference {
    private final FirebaseFirestore firestore;
    private final String path;

    DocumentReference(FirebaseFirestore firestore, String path) {
        this.firestore = firestore;
        this.path = path;
    }

    @NonNull
    public String getId() {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    @NonNull
    public String getPath() {
        return path;
    }

    @NonNull
    public CollectionReference getParent() {
        return new CollectionReference(firestore, path.substring(0, path.lastIndexOf('/')));
    }

    @NonNull
    public CollectionReference collection(@NonNull String collectionPath) {
        return new CollectionReference(firestore, FirebaseFirestore.path(path + "/" + collectionPath, true));
    }

    @NonNull
    public Task<DocumentSnapshot> get() {
        return com.google.android.gms.tasks.Tasks.forResult(firestore.read(this));
    }

    @NonNull
    public Task<Void> set(@NonNull Object data) {
        return firestore.write(FirebaseFirestore.Write.set(this, data, null));
    }

    @NonNull
    public Task<Void> set(@NonNull Object data, @NonNull SetOptions options) {
        return firestore.write(FirebaseFirestore.Write.set(this, data, options));
    }

    /** Fails with NOT_FOUND when the document does not exist. */
    @NonNull
    public Task<Void> update(@NonNull Map<String, Object> data) {
        return firestore.write(new FirebaseFirestore.Write(this, FirebaseFirestore.Write.UPDATE, data));
    }

    @NonNull
    public Task<Void> update(@NonNull String field, Object value, Object... moreFieldsAndValues) {
        return firestore.write(FirebaseFirestore.Write.update(this, field, value, moreFieldsAndValues));
    }

    @NonNull
    public Task<Void> delete() {
        return firestore.write(new FirebaseFirestore.Write(this, FirebaseFirestore.Write.DELETE, null));
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof DocumentReference && path.equals(((DocumentReference) other).path);
    }

    @Override
    public int hashCode() {
        return path.hashCode();
    }
}
