// Stands in for Cloud Firestore's CollectionReference: a query over the documents directly under a
// collection path of the stand-in store.
package com.google.firebase.firestore;

import androidx.annotation.NonNull;

public class CollectionReference extends Query {
    CollectionReference(FirebaseFirestore firestore, String path) {
        super(firestore, path);
    }

    @NonNull
    public String getId() {
        return collectionPath.substring(collectionPath.lastIndexOf('/') + 1);
    }

    @NonNull
    public String getPath() {
        return collectionPath;
    }

    /** A new document with a random id of 20 letters and digits. */
    @NonNull
    public DocumentReference document() {
        return document(FirebaseFirestore.autoId());
    }

    @NonNull
    public DocumentReference document(@NonNull String documentPath) {
        return new DocumentReference(firestore, FirebaseFirestore.path(collectionPath + "/" + documentPath, false));
    }
}
