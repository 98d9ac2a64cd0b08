/*
 * Handles button clicks on dialogs owned by a MappingItemDialogFragment and picks one of three
 * actions from the kind fixed at construction. Each branch dismisses the dialog first. It then
 * shares the fragment's mapping, opens settings for the fragment's activity, or refreshes the
 * fragment's buttons.
 */
package app.mapping2;

import android.content.DialogInterface;

import com.tellaren.shaksapp.ui.notifications.NotificationsFragment;
import kotlin.jvm.internal.Intrinsics;

public final class DialogClickListener implements DialogInterface.OnClickListener {

    /**
     * Picks the branch: 0 shares the mapping, 1 opens settings, and any other value refreshes the
     * buttons.
     */
    public final int kind;
    public final MappingItemDialogFragment fragment;

    public DialogClickListener(MappingItemDialogFragment mappingDialogFragment, int i10) {
        this.kind = i10;
        this.fragment = mappingDialogFragment;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i10) {
        // The index of the clicked button is ignored; only kind decides what happens.
        switch (this.kind) {
            case 0:
                MappingItemDialogFragment mappingDialogFragment = this.fragment;
                Intrinsics.checkNotNullParameter(mappingDialogFragment, "this$0");
                dialogInterface.dismiss();
                String string = mappingDialogFragment.mappingID;
                // mappingID is a late-initialised property on the fragment; if it was never set,
                // the click throws instead of sharing.
                if (string != null) {
                    mappingDialogFragment.shareMapping(string);
                    return;
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("mappingID");
                    throw null;
                }
            case 1:
                MappingItemDialogFragment mappingDialogFragment1 = this.fragment;
                Intrinsics.checkNotNullParameter(mappingDialogFragment1, "this$0");
                dialogInterface.dismiss();
                NotificationsFragment.openSettings(mappingDialogFragment1.requireActivity());
                return;
            default:
                MappingItemDialogFragment mappingDialogFragment2 = this.fragment;
                Intrinsics.checkNotNullParameter(mappingDialogFragment2, "this$0");
                dialogInterface.dismiss();
                // Uses requireContext(), which throws if the fragment is no longer attached when
                // the button is clicked.
                mappingDialogFragment2.updateButtons(mappingDialogFragment2.requireContext());
                return;
        }
    }
}
