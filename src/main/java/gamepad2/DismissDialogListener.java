/*
 * Dismisses the dialog whose button was clicked, whichever button it was. Four shared instances
 * are kept as constants and differ only in their type value, which onClick does not read.
 */
package gamepad2;

import android.content.DialogInterface;

import androidx.annotation.NonNull;

/**
 * Class DismissDialogListener.
 *  Listener that dismisses a dialog on click. It implements DialogInterface.OnClickListener.
 */
public final class DismissDialogListener implements DialogInterface.OnClickListener {
    public final int type;

    @Override
    public void onClick(@NonNull DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    public DismissDialogListener(int type) {
        this.type = type;
    }

    /**
     * Holds no state beyond type, so one instance can serve any number of dialogs.
     */
    public static final DismissDialogListener GAMEPAD_OPTION = new DismissDialogListener(0);
    public static final DismissDialogListener HOME = new DismissDialogListener(1);
    public static final DismissDialogListener MAPPING_ITEM = new DismissDialogListener(2);
    public static final DismissDialogListener HUB = new DismissDialogListener(3);
}
