/*
 * Dialog button handler offered as six shared instances, kinds 0 to 5, so each screen can pass a
 * ready-made listener. Every branch of onClick only dismisses the dialog, so the kind never
 * changes what happens.
 */
package app.listeners;

import android.content.DialogInterface;

public final class ClearDataDialogListener implements DialogInterface.OnClickListener {
    /**
     * Fixed at construction and used only to pick a switch branch. Because all branches are
     * identical, any int, including values outside 0 to 5, behaves the same.
     */
    public final int kind;

    public ClearDataDialogListener(int kind) {
        this.kind = kind;
    }

    /**
     * SettingsLongClickListener uses DISMISS_APP_SETTING as the no button of its clear-data
     * dialog.
     */
    public static final ClearDataDialogListener DISMISS_APP_SETTING = new ClearDataDialogListener(0);
    public static final ClearDataDialogListener DISMISS_BUTTON_OPTION = new ClearDataDialogListener(1);
    public static final ClearDataDialogListener DISMISS_GAMEPAD_OPTION = new ClearDataDialogListener(2);
    public static final ClearDataDialogListener DISMISS_DASHBOARD = new ClearDataDialogListener(3);
    public static final ClearDataDialogListener DISMISS_HOME = new ClearDataDialogListener(4);
    public static final ClearDataDialogListener DISMISS_NAVIGATION_HUB = new ClearDataDialogListener(5);

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        // The button index i is ignored, so any button that uses this listener closes the dialog.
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
