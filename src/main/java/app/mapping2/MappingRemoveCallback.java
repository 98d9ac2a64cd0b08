/*
 * Handles the dismissal of a mapping item dialog by reading two independent keys from the result
 * bundle. "download" saves the held document under the key, and "removeThis" removes the mapping
 * by key and package name. Both checks always run, so a bundle with both keys saves first and then
 * removes.
 */
package app.mapping2;

import android.os.Bundle;

import com.tellaren.shaksapp.ui.hub.MappingListFragment;

import java.util.Map;

public final class MappingRemoveCallback implements MappingItemDialogFragment.DismissListener {
    public final MappingListFragment fragment;
    public final String key;
    public final Map<String, Object> document;
    public final String packageName;

    @Override
    public void onDismissed(Bundle b) {
        if (b.containsKey("download")) {
            MappingListFragment mappingListFragment = this.fragment;
            String key = this.key;
            Map<String, Object> document = this.document;
            mappingListFragment.saveDownloadedMapping(key, document);
        }
        // Checked even after a save, without an else.
        if (b.containsKey("removeThis")) {
            this.fragment.removeMapping(this.key, this.packageName);
        }
    }

    public MappingRemoveCallback(MappingListFragment mappingListFragment, String key, Map<String, ? extends Object> map, String str) {
        this.fragment = mappingListFragment;
        this.key = key;
        this.document = (Map<String, Object>) map;
        // The package name is used only by the removal path.
        this.packageName = str;
    }
}
