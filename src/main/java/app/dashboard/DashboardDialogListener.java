/*
 * Handles clicks in the dashboard's dialogs, choosing what to do by kind. Kind 0 maps the clicked
 * row to a gamepad address and selects that gamepad; any other kind opens notifications. In both
 * cases the dialog is dismissed first.
 */
package app.dashboard;

import android.content.DialogInterface;

import com.tellaren.shaksapp.ui.dashboard.DashboardFragment;
import com.tellaren.shaksapp.ui.notifications.NotificationsFragment;

import gamepad2.Gamepad;
import gamepad2.GamepadAdminList;

public final class DashboardDialogListener implements DialogInterface.OnClickListener {

    // 0: gamepad chooser, anything else: notifications dialog
    public final int kind;
    public final DashboardFragment owner;

    public DashboardDialogListener(DashboardFragment fragment, int kind) {
        this.kind = kind;
        this.owner = fragment;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        switch (kind) {
            case 0:
                DashboardFragment dashboardFragment = owner;
                dialogInterface.dismiss();
                GamepadAdminList gamepadAdminList = GamepadAdminList.INSTANCE;
                // The clicked index is used directly on the address list, so the dialog rows must
                // follow that list's order; when getGamepad returns null, nothing is selected.
                Object obj = gamepadAdminList.getAddressList().get(which);
                Gamepad gamepad = gamepadAdminList.getGamepad((String) obj);
                if (gamepad != null) {
                    dashboardFragment.selectGamepad(gamepad);
                    return;
                }
                return;
            default:
                dialogInterface.dismiss();
                NotificationsFragment.open(owner.requireActivity());
        }
    }

}
