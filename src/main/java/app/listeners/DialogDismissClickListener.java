/*
 * Dialog button listener whose only action is dismissing the dialog it belongs to, exposed as six
 * shared instances with kinds 0 through 5.
 */
package app.listeners;

import android.content.DialogInterface;


public final class DialogDismissClickListener implements DialogInterface.OnClickListener {
    /**
     * Instances keep no state beyond kind, so one shared object can serve any number of dialogs at
     * once.
     */
    public final static DialogDismissClickListener addGamepadDismiss = new DialogDismissClickListener(0);
    public final static DialogDismissClickListener gamepadOptionDismiss = new DialogDismissClickListener(1);
    public final static DialogDismissClickListener dashboardDismiss = new DialogDismissClickListener(2);
    public final static DialogDismissClickListener homeDismiss = new DialogDismissClickListener(3);
    public final static DialogDismissClickListener mappingListDismiss = new DialogDismissClickListener(4);
    public final static DialogDismissClickListener navigationHubDismiss = new DialogDismissClickListener(5);

    /**
     * Selects a switch branch in onClick; every branch dismisses, so the result is the same for
     * any value.
     */
    public final int kind;

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        switch (kind) {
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
            case 4:
                dialogInterface.dismiss();
                return;
            // Reached by kind 5 and by any value outside 0 to 4.
            default:
                dialogInterface.dismiss();
                return;
        }
    }

    public DialogDismissClickListener(int kind) {
        this.kind = kind;
    }
}
