package app.listeners;

import android.content.DialogInterface;

/**
 * A tiny yet effective implementation for making dismiss dialog
 * on button clicks.
 */
public final class DismissDialogListener implements DialogInterface.OnClickListener {
    /* Screen the listener was created for; every one of them only dismisses the dialog. */
    public final int index;

    /**
     * index is kept only to tell the shared instances apart; onClick never reads it.
     */
    public DismissDialogListener(final int index) {
        this.index = index;
    }

    /**
     * Every button just dismisses the dialog and which is ignored, so one instance can serve
     * positive, negative and neutral buttons alike.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /* Dismiss on {@link PolicyActivity}. */
    public static final DismissDialogListener DISMISS_POLICY
            = new DismissDialogListener(0);

    /* Dismiss on {@link GamepadOptionActivity}. */
    public static final DismissDialogListener DISMISS_GAMEPAD
            = new DismissDialogListener(1);

    /* Dismiss on {@link HomeFragment}. */
    public static final DismissDialogListener DISMISS_HOME
            = new DismissDialogListener(2);

    /* Dismiss on {@link navigation_hub}. */
    public static final DismissDialogListener DISMISS_HUB
            = new DismissDialogListener(3);
}
