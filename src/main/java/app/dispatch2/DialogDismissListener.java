/*
 * Dialog button listener whose five shared instances differ only in kind. Every kind from 0 to 4
 * just dismisses the dialog it is attached to, so any of them can serve as a negative or cancel
 * button, as the firmware confirm dialog does with firmwareDismiss.
 */
package app.dispatch2;

import android.content.DialogInterface;

/**
 * Click listener that only dismisses the dialog.
 */
public final class DialogDismissListener implements DialogInterface.OnClickListener {
    public DialogDismissListener(int kind) {
        this.kind = kind;
    }

    public static final DialogDismissListener firmwareDismiss = new DialogDismissListener(0);
    public static final DialogDismissListener gamepadDismiss = new DialogDismissListener(1);
    public static final DialogDismissListener homeDismiss = new DialogDismissListener(2);
    public static final DialogDismissListener fragmentDismiss = new DialogDismissListener(3);
    public static final DialogDismissListener hubDismiss = new DialogDismissListener(4);

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Dismiss the alert dialog from this view.
        switch (kind) {
            // A kind outside 0 to 4 matches no case, so onClick leaves the dialog open.
            case 0 -> {
                dialog.dismiss();
            }
            case 1 -> {
                dialog.dismiss();
            }
            case 2 -> {
                dialog.dismiss();
            }
            case 3 -> {
                dialog.dismiss();
            }
            case 4 -> {
                dialog.dismiss();
            }
        }
    }

    public final int kind;
}
