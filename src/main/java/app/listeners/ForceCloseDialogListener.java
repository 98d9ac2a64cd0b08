/*
 * Dialog button handler offered as six shared instances, kinds 0 to 5. Kind 0 throws a Throwable
 * with the message "FORCE CRASH", which leaves the click callback uncaught. Every other kind only
 * dismisses the dialog.
 */
package app.listeners;

import android.content.DialogInterface;

public final class ForceCloseDialogListener implements DialogInterface.OnClickListener {
    public final int kind;

    public ForceCloseDialogListener(int kind) {
        this.kind = kind;
    }

    /**
     * SettingsLongClickListener uses this as the yes button of its force-close dialog.
     */
    public static final ForceCloseDialogListener FORCE_CRASH = new ForceCloseDialogListener(0);
    public static final ForceCloseDialogListener DISMISS_GAMEPAD_OPTION = new ForceCloseDialogListener(1);
    public static final ForceCloseDialogListener DISMISS_GAMEPAD_OPTION_SECOND = new ForceCloseDialogListener(2);
    public static final ForceCloseDialogListener DISMISS_DASHBOARD = new ForceCloseDialogListener(3);
    public static final ForceCloseDialogListener DISMISS_SAVED_STATE = new ForceCloseDialogListener(4);
    public static final ForceCloseDialogListener DISMISS_NAVIGATION_HUB = new ForceCloseDialogListener(5);

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        try {
            switch (kind) {
                case 0 -> {
                    // A checked Throwable cannot normally leave onClick; the catch below passes it
                    // to rethrow so that it escapes unchecked.
                    throw new Throwable("FORCE CRASH");
                }
                case 1 -> {
                    // Kinds 1 to 5 and any unlisted value only close the dialog.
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
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    // Rethrows any throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // Because the generic cast is erased, the same throwable, with its "FORCE CRASH" message
        // and stack trace, reaches whatever handles uncaught errors.
        throw (T) thrown;
    }
}
