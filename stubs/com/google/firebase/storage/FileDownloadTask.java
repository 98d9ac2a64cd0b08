// Stand-in for firebase-storage's com.google.firebase.storage.FileDownloadTask: the result of
// StorageReference.getFile, with its TaskSnapshot.
package com.google.firebase.storage;

public final class FileDownloadTask extends StorageTask<FileDownloadTask.TaskSnapshot> {
    FileDownloadTask() {
    }

    public static final class TaskSnapshot {
        private final long bytesTransferred;

        TaskSnapshot(long bytesTransferred) {
            this.bytesTransferred = bytesTransferred;
        }

        public long getBytesTransferred() {
            return bytesTransferred;
        }
    }
}
