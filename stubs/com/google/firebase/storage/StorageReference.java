// Stand-in for firebase-storage's com.google.firebase.storage.StorageReference: one path in the
// storage folder; uploads copy a file into it and downloads copy it back out.
package com.google.firebase.storage;

import android.net.Uri;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Maps a path, with any leading slash dropped, to a file under the storage folder; putFile and
 * getFile copy bytes on the calling thread and return an already finished task, unlike Firebase,
 * which transfers over the network asynchronously.
 */
public final class StorageReference {
    private final FirebaseStorage storage;
    private final String path;

    StorageReference(FirebaseStorage storage, String path) {
        this.storage = storage;
        this.path = path.startsWith("/") ? path.substring(1) : path;
    }

    public String getPath() {
        return "/" + path;
    }

    private File file() {
        return new File(storage.root, path);
    }

    public UploadTask putFile(Uri uri, StorageMetadata metadata) {
        UploadTask task = new UploadTask();
        try {
            File target = file();
            target.getParentFile().mkdirs();
            long bytes = copy(new FileInputStream(uri.getPath()), new FileOutputStream(target));
            task.complete(new UploadTask.TaskSnapshot(bytes, metadata));
        } catch (IOException e) {
            task.fail(e);
        }
        return task;
    }

    public FileDownloadTask getFile(File destination) {
        FileDownloadTask task = new FileDownloadTask();
        File source = file();
        try {
            if (!source.isFile()) {
                throw new FileNotFoundException("Object does not exist at location: " + getPath());
            }
            long bytes = copy(new FileInputStream(source), new FileOutputStream(destination));
            task.complete(new FileDownloadTask.TaskSnapshot(bytes));
        } catch (IOException e) {
            task.fail(e);
        }
        return task;
    }

    private static long copy(InputStream in, OutputStream out) throws IOException {
        long total = 0;
        try (InputStream input = in; OutputStream output = out) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = input.read(buffer)) > 0) {
                output.write(buffer, 0, n);
                total += n;
            }
        }
        return total;
    }
}
