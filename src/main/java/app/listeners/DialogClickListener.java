/*
 * Supplies shared button handlers for dialogs, each closing the dialog in one of two ways chosen
 * by kind.
 */
package app.listeners;

import android.content.DialogInterface;


public final class DialogClickListener implements DialogInterface.OnClickListener {
    public final int kind;
    /**
     * Four shared instances, one per kind, so callers need not create a listener for each dialog.
     */
    public static final DialogClickListener cancelAction = new DialogClickListener(2);
    public static final DialogClickListener gamepadDismiss = new DialogClickListener(1);
    public static final DialogClickListener hubDismiss = new DialogClickListener(3);
    public static final DialogClickListener mainDismiss = new DialogClickListener(0);

    public DialogClickListener(int i) {
        this.kind = i;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        // Every kind except 2 dismisses; kind 2 calls cancel, which also notifies the dialog's
        // OnCancelListener before it closes.
        switch (kind) {
            case 0:
                dialogInterface.dismiss();
                break;
            case 1:
                dialogInterface.dismiss();
                break;
            case 2:
                dialogInterface.cancel();
                break;
            default:
                dialogInterface.dismiss();
                break;
        }
    }
}
