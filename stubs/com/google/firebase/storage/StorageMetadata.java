// Stand-in for firebase-storage's com.google.firebase.storage.StorageMetadata: content type and
// custom metadata of an upload, made with its Builder.
package com.google.firebase.storage;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds an upload's content type and custom key-value pairs; build copies the builder's map, so
 * later builder calls leave built metadata unchanged.
 */
public final class StorageMetadata {
    private final String contentType;
    private final Map<String, String> customMetadata;

    private StorageMetadata(String contentType, Map<String, String> customMetadata) {
        this.contentType = contentType;
        this.customMetadata = customMetadata;
    }

    public String getContentType() {
        return contentType;
    }

    public String getCustomMetadata(String key) {
        return customMetadata.get(key);
    }

    public static final class Builder {
        private String contentType;
        private final Map<String, String> customMetadata = new HashMap<>();

        public Builder setContentType(String contentType) {
            this.contentType = contentType;
            return this;
        }

        public Builder setCustomMetadata(String key, String value) {
            customMetadata.put(key, value);
            return this;
        }

        public StorageMetadata build() {
            return new StorageMetadata(contentType, new HashMap<>(customMetadata));
        }
    }
}
