/*
 * Dialog button handler offered as six shared instances, kinds 0 to 5, and every kind dismisses
 * the dialog. Kind 5, and any unlisted value, first logs a Crashlytics breadcrumb that the
 * navigation hub's not-mapping popup was answered with no.
 */
package app.listeners;

import android.content.DialogInterface;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

public final class NotMappingDialogListener implements DialogInterface.OnClickListener {
    public final int kind;

    public NotMappingDialogListener(int kind) {
        this.kind = kind;
    }

    /**
     * SettingsLongClickListener uses this as the no button of its force-close dialog, where it
     * only closes the dialog.
     */
    public static final NotMappingDialogListener DISMISS_APP_SETTING = new NotMappingDialogListener(0);
    public static final NotMappingDialogListener DISMISS_GAMEPAD_OPTION = new NotMappingDialogListener(1);
    public static final NotMappingDialogListener DISMISS_SETTING_STICK = new NotMappingDialogListener(2);
    public static final NotMappingDialogListener DISMISS_DASHBOARD = new NotMappingDialogListener(3);
    public static final NotMappingDialogListener DISMISS_NAVIGATION_HUB = new NotMappingDialogListener(4);
    public static final NotMappingDialogListener DISMISS_NAVIGATION_HUB_DEFAULT = new NotMappingDialogListener(5);

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        // The button index i is ignored; only the kind picks the branch.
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
                // This is the only branch with an effect beyond dismissing, and the log is written
                // before the dialog closes.
                FirebaseCrashlytics.getInstance().log("INFO: NavigationHub: openPopupNotMapping: no");
                dialogInterface.dismiss();
            }
        }
    }
}
