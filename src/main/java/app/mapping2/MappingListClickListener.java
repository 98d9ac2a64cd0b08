/*
 * Serves three click actions on the mapping list, chosen by the type passed in. Type 0 logs and
 * cancels the current selection, and type 1 logs and selects the mapping. Any other value opens a
 * detail dialog for the clicked row. Log lines go to Crashlytics with values read from the
 * fragment at click time.
 */
package app.mapping2;

import android.view.View;

import com.tellaren.shaksapp.ui.hub.MappingListFragment;

import java.util.Map;

public final class MappingListClickListener implements View.OnClickListener {
    public final int type;
    public final MappingListFragment fragment;

    public MappingListClickListener(MappingListFragment fragment, int i) {
        this.type = i;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        switch (this.type) {
            case 0: {
                MappingListFragment fragment = this.fragment;
                // Id and package are joined with no separator, so id "a1" and package "com.x" log
                // as "a1com.x".
                String msg = "onClickCanceledListener: " + fragment.getSelectedId() + fragment.getSelectedPackage();
                com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().log("INFO: MappingListFragment: " + msg);
                fragment.cancelSelection();
                return;
            }
            case 1: {
                MappingListFragment fragment2 = this.fragment;
                String msg = "onClickDefaultListener: " + fragment2.getSelectedId();
                com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().log("INFO: MappingListFragment: " + msg);
                fragment2.selectMapping();
                return;
            }
            default: {
                MappingListFragment fragment3 = this.fragment;
                // The row's tag carries the mapping id. A view with no tag throws on toString.
                String id = view.getTag().toString();
                Map<String, Object> document = fragment3.getMappingDataMap().get(id);
                // An id with no entry in the fragment's map does nothing.
                if (document != null) {
                    MappingItemDialogFragment mappingItemDialogFragment = new MappingItemDialogFragment();
                    mappingItemDialogFragment.setItemData(document);
                    // Owner is set to false for rows opened from this list.
                    mappingItemDialogFragment.setOwner(Boolean.FALSE);
                    // On dismiss with "download", this document is saved under the same id.
                    mappingItemDialogFragment.setDismissListener(new MappingDownloadCallback(fragment3, id, document));
                    // The id doubles as the fragment tag.
                    mappingItemDialogFragment.show(fragment3.getParentFragmentManager(), id);
                }
                return;
            }
        }
    }
}
