/*
 * Holds one album of image files at a time in a process-wide singleton, keyed by a counter. save
 * replaces the contents with the image files that have a url and returns a new id. get and
 * clear(id) act only while that id is still the latest, so a caller holding an older id gets null.
 */
package com.dordavel.channel.plugin.android.activity.photo_album;

import com.dordavel.channel.plugin.android.model.rest.File;

import ec.g_2;

import hc.b_2;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class PhotoAlbumStorage {

    private static PhotoAlbumStorage instance;

    /**
     * Id of the latest save; each save increments it, so ids start at 1 and every earlier id
     * becomes stale.
     */
    private int idCounter = 0;
    private ArrayList<File> files =
        new ArrayList<>();

    private PhotoAlbumStorage() {
    }

    private static boolean isImageWithUrl(File file) {
        return file.isImage() && file.getUrl() != null;
    }

    public static PhotoAlbumStorage getInstance() {
        if (instance == null) {
            synchronized (PhotoAlbumStorage.class) {
                if (instance == null) {
                    instance = new PhotoAlbumStorage();
                }
            }
        }
        return instance;
    }

    public int save(List<File> files) {
        idCounter++;
        // Old contents are dropped even when files is null, leaving an empty album under the new
        // id.
        clear();
        if (files != null) {
            // Keep only image files that have a url
            g_2 stream = g_2.h(files);
            Iterator<File> iterator = new b_2<>(stream.v, PhotoAlbumStorage::isImageWithUrl);
            ArrayList<File> imageFiles = new ArrayList<>();
            while (iterator.hasNext()) {
                imageFiles.add(iterator.next());
            }
            this.files.addAll(imageFiles);
        }
        return idCounter;
    }

    public void clear() {
        files.clear();
    }

    public void clear(int id) {
        if (idCounter == id) {
            files.clear();
        }
    }

    public List<File> get(int id) {
        if (idCounter != id) {
            return null;
        }
        // The live list is returned, not a copy, so a later save or clear changes what the caller
        // holds.
        return files;
    }

    public ArrayList<File> getFiles() {
        return files;
    }
}
