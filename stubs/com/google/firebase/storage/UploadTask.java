// Stand-in for firebase-storage's com.google.firebase.storage.UploadTask: the result of
// StorageReference.putFile, with its TaskSnapshot.
package com.google.firebase.storage;

/**
 * Snapshot holds only byte count and metadata, unlike Firebase's fuller upload snapshot.
 */
public final class UploadTask extends StorageTask<UploadTask.TaskSnapshot> {
    UploadTask() {
    }

    public static final class TaskSnapshot {
        private final long bytesTransferred;
        private final StorageMetadata metadata;

        TaskSnapshot(long bytesTransferred, StorageMetadata metadata) {
            this.bytesTransferred = bytesTransferred;
            this.metadata = metadata;
        }

        public long getBytesTransferred() {
            return bytesTransferred;
        }

        public StorageMetadata getMetadata() {
            return metadata;
        }
    }
}
