package app.listeners;

import android.content.DialogInterface;

/**
 * The Cancel button of the home screen's mismatched-mode dialog (ClickHandler kind 1): it only
 * dismisses the dialog.
 */
public final class CancelDialogListener implements DialogInterface.OnClickListener {
    public static final CancelDialogListener INSTANCE = new CancelDialogListener();

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
