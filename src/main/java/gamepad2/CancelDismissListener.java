/*
 * Shares one dialog button handler among four prebuilt instances, choosing the action from index:
 * index 1 cancels the dialog and every other index dismisses it.
 */
package gamepad2;

import android.content.DialogInterface;


public final class CancelDismissListener implements DialogInterface.OnClickListener {
    public final int index;
    public static final CancelDismissListener gamepadOptionDismiss = new CancelDismissListener(0);
    public static final CancelDismissListener guideGamepadCancel = new CancelDismissListener(1);
    public static final CancelDismissListener settingsDismiss = new CancelDismissListener(2);
    public static final CancelDismissListener navigationHubDismiss = new CancelDismissListener(3);

    public CancelDismissListener(int i) {
        this.index = i;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        // The clicked button is ignored; cancel differs from dismiss in that it also fires the
        // dialog's cancel listener before closing it.
        switch (this.index) {
            case 0:
                dialogInterface.dismiss();
                return;
            case 1:
                dialogInterface.cancel();
                return;
            case 2:
                dialogInterface.dismiss();
                return;
            default:
                dialogInterface.dismiss();
                return;
        }
    }
}
