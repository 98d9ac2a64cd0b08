/*
 * Long-press handler for an AppSettingActivity that opens one of three yes/no dialogs, chosen by
 * kind: clear app data for 0, sign out for 1, and force close for any other value. Each dialog is
 * built and shown at once. The yes button carries the real action, and each no button is a shared
 * listener that only dismisses. The method reports the long press as handled in every case.
 */
package app.listeners;

import android.view.View;

import com.tellaren.shaksapp.AppSettingActivity;
import com.tellaren.shaksapp.R;

import androidx.appcompat.app.AlertDialog;

public final class SettingsLongClickListener implements View.OnLongClickListener {
    public final int kind;
    public final AppSettingActivity settingsActivity;

    @Override
    public final boolean onLongClick(final View view) {
        switch (kind) {
            case 0 -> {
                AppSettingActivity activity = this.settingsActivity;
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setTitle(R.string.text_app_clear);
                builder.setMessage(R.string.text_app_clear_request);
                // The clear-data yes button uses AppSettingClickListener kind 1, while sign-out
                // uses kind 0; the numbering is reversed from this class's own kinds, so keep each
                // pair together when editing.
                builder.setPositiveButton(R.string.yes, new AppSettingClickListener(activity, 1));
                builder.setNegativeButton(R.string.no, ClearDataDialogListener.DISMISS_APP_SETTING);
                builder.create().show();
            }
            case 1 -> {
                AppSettingActivity activity = this.settingsActivity;
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setTitle(R.string.text_sign_out);
                builder.setIcon(R.drawable.ic_baseline_directions_run_24);
                builder.setMessage(R.string.text_sign_out_desc);
                builder.setPositiveButton(R.string.yes, new AppSettingClickListener(activity, 0));
                // SignOutDialogListener.DISMISS_APP_SETTING only closes the dialog.
                builder.setNegativeButton(R.string.no, SignOutDialogListener.DISMISS_APP_SETTING);
                builder.create().show();
            }
            default -> {
                AppSettingActivity activity = this.settingsActivity;
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setTitle(R.string.text_force_close);
                builder.setIcon(R.drawable.ic_baseline_close_24);
                builder.setMessage(R.string.text_force_close_request);
                // FORCE_CRASH throws out of its click handler, so choosing yes here ends in an
                // uncaught Throwable.
                builder.setPositiveButton(R.string.yes, ForceCloseDialogListener.FORCE_CRASH);
                // The no button reuses a NotMappingDialogListener instance, whose kind 0 only
                // dismisses the dialog.
                builder.setNegativeButton(R.string.no, NotMappingDialogListener.DISMISS_APP_SETTING);
                builder.create().show();
            }
        }
        // Returning true marks the long press as consumed for every kind, so the view treats it as
        // handled.
        return true;
    }

    public SettingsLongClickListener(AppSettingActivity settingsActivity, int kind) {
        this.kind = kind;
        this.settingsActivity = settingsActivity;
    }
}
