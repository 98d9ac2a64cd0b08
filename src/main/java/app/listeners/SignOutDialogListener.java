/*
 * Dialog button handler offered as six shared instances, kinds 0 to 5, and every branch only
 * dismisses the dialog. SettingsLongClickListener uses DISMISS_APP_SETTING as the no button of its
 * sign-out dialog.
 */
package app.listeners;

import android.content.DialogInterface;

public final class SignOutDialogListener implements DialogInterface.OnClickListener {
    /**
     * Used only to pick a switch branch. All branches are identical, so any int, including values
     * outside 0 to 5, behaves the same.
     */
    public final int kind;

    public SignOutDialogListener(int kind) {
        this.kind = kind;
    }

    public static final SignOutDialogListener DISMISS_APP_SETTING = new SignOutDialogListener(0);
    public static final SignOutDialogListener DISMISS_GAMEPAD_OPTION = new SignOutDialogListener(1);
    public static final SignOutDialogListener DISMISS_DASHBOARD = new SignOutDialogListener(2);
    public static final SignOutDialogListener DISMISS_HOME = new SignOutDialogListener(3);
    public static final SignOutDialogListener DISMISS_NAVIGATION_HUB = new SignOutDialogListener(4);
    public static final SignOutDialogListener DISMISS_NAVIGATION_HUB_DEFAULT = new SignOutDialogListener(5);

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        // The index i of the pressed button is ignored, so any button that uses this listener
        // closes the dialog.
        switch (kind) {
            case 0 -> {
                dialogInterface.dismiss();
            }
            case 1 -> {
                dialogInterface.dismiss();
            }
            case 2 -> {
                dialogInterface.dismiss();
            }
            case 3 -> {
                dialogInterface.dismiss();
            }
            case 4 -> {
                dialogInterface.dismiss();
            }
            default -> { // 5
                dialogInterface.dismiss();
            }
        }
    }
}
