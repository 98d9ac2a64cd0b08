package app.dispatch2;

import android.content.DialogInterface;

import com.tellaren.shaksapp.firmware.FirmwareUpdateActivity;
import com.tellaren.shaksapp.ui.dashboard.DashboardFragment;

import app.mapping2.MappingItemDialogFragment;

/**
 * Cancel listener shared by the firmware, dashboard and mapping dialogs.
 */
public final class FirmwareCancelListener implements DialogInterface.OnCancelListener {
    /**
     * kind is fixed by the constructor used, and owner is cast back to that constructor's type in
     * onCancel.
     */
    public final int kind;
    public final Object owner;

    public FirmwareCancelListener(FirmwareUpdateActivity owner) {
        this.kind = 0;
        this.owner = owner;
    }

    public FirmwareCancelListener(DashboardFragment owner) {
        this.kind = 1;
        this.owner = owner;
    }

    public FirmwareCancelListener(MappingItemDialogFragment owner) {
        this.kind = 2;
        this.owner = owner;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // React to the cancel according to the owner that created this listener.
        switch (kind) {
            // Cancelling the firmware dialog ends the whole activity.
            case 0 -> {
                ((FirmwareUpdateActivity) owner).finish();
            }
            case 1 -> {
                DashboardFragment fragment = (DashboardFragment) owner;
                // The fragment's showing flag is cleared before the dialog is dismissed.
                fragment.isDialogShowing = false;
                dialog.dismiss();
            }
            case 2 -> {
                MappingItemDialogFragment fragment = (MappingItemDialogFragment) owner;
                // The dialog is dismissed, then the sheet's buttons are set again (as its cancel button does).
                dialog.dismiss();
                fragment.updateButtons(fragment.requireContext());
            }
        }
    }
}
