/*
 * Reacts to a mapping item dialog being dismissed. If the result bundle has a "download" key, it
 * asks the list fragment to save the document it was built with under the stored key. Only the
 * key's presence is checked, not its value.
 */
package app.mapping2;

import android.os.Bundle;

import com.tellaren.shaksapp.ui.hub.MappingListFragment;

import java.util.Map;

public final class MappingDownloadCallback implements MappingItemDialogFragment.DismissListener {
    public final MappingListFragment fragment;
    public final String key;
    public final Map<String, Object> document;

    @Override
    public void onDismissed(Bundle b) {
        // Any other bundle content does nothing. A null bundle would throw here.
        if (b.containsKey("download")) {
            MappingListFragment mappingListFragment = this.fragment;
            String key = this.key;
            Map<String, Object> document = this.document;
            mappingListFragment.saveDownloadedMapping(key, document);
        }
    }

    public MappingDownloadCallback(MappingListFragment mappingListFragment, String key, Map<String, ? extends Object> map) {
        this.fragment = mappingListFragment;
        this.key = key;
        // The unchecked cast stores the given map as is.
        this.document = (Map<String, Object>) map;
    }
}
