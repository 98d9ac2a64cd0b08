/*
 * Provides five named instances of a dialog button handler that all dismiss the dialog. The index
 * given at construction changes nothing, since every case, including any value outside 0 to 4,
 * calls dismiss.
 */
package gamepad2;

import android.content.DialogInterface;


public final class DismissClickListener implements DialogInterface.OnClickListener {
    public final int index;
    public static final DismissClickListener gamepadOptionDismiss = new DismissClickListener(0);
    public static final DismissClickListener testGamepadDismiss = new DismissClickListener(1);
    public static final DismissClickListener homeDismiss = new DismissClickListener(2);
    public static final DismissClickListener settingsDismiss = new DismissClickListener(3);
    public static final DismissClickListener navigationHubDismiss = new DismissClickListener(4);

    public DismissClickListener(int i) {
        this.index = i;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        // Only index is switched on; the clicked button argument is never read.
        switch (this.index) {
            case 0:
                dialogInterface.dismiss();
                return;
            case 1:
                dialogInterface.dismiss();
                return;
            case 2:
                dialogInterface.dismiss();
                return;
            case 3:
                dialogInterface.dismiss();
                return;
            default:
                dialogInterface.dismiss();
                return;
        }
    }
}
