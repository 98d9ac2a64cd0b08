package app.mapping2;

import android.content.DialogInterface;

import com.tellaren.shaksapp.ui.notifications.NotificationsFragment;
import p1.Intrinsics;
import app.function.KProperty;

/**
 * Button handler for the mapping dialog. kind 0 shares the mapping, 1 opens notification settings,
 * and any other value updates the buttons. Every branch dismisses the dialog before it acts.
 */
public final class DialogClickListener implements DialogInterface.OnClickListener {

    public final int kind;
    public final MappingDialogFragment fragment;

    public DialogClickListener(MappingDialogFragment mappingDialogFragment, int i10) {
        this.kind = i10;
        this.fragment = mappingDialogFragment;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i10) {
        switch (this.kind) {
            case 0:
                MappingDialogFragment mappingDialogFragment = this.fragment;
                KProperty[] delegatedProperties = MappingDialogFragment.delegatedProperties;
                Intrinsics.e(mappingDialogFragment, "this$0");
                dialogInterface.dismiss();
                // mappingID must be set before the share button is pressed. An unset id ends in
                // the throw below, and nothing is shared.
                String string = mappingDialogFragment.mappingID;
                if (string != null) {
                    mappingDialogFragment.shareMapping(string);
                    return;
                } else {
                    Intrinsics.q("mappingID");
                    throw null;
                }
            case 1:
                MappingDialogFragment mappingDialogFragment1 = this.fragment;
                KProperty[] delegatedProperties2 = MappingDialogFragment.delegatedProperties;
                Intrinsics.e(mappingDialogFragment1, "this$0");
                dialogInterface.dismiss();
                NotificationsFragment.openSettings(mappingDialogFragment1.l0());
                return;
            default:
                MappingDialogFragment mappingDialogFragment2 = this.fragment;
                KProperty[] delegatedProperties3 = MappingDialogFragment.delegatedProperties;
                Intrinsics.e(mappingDialogFragment2, "this$0");
                dialogInterface.dismiss();
                mappingDialogFragment2.updateButtons(mappingDialogFragment2.m0());
                return;
        }
    }
}
