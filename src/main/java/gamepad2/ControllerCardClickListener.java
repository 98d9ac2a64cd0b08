package gamepad2;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;

import com.tellaren.shaksapp.R;
import com.tellaren.shaksapp.ui.hub.navigation_hub;

import app.mapping2.HubDialogClickListener;

/**
 * The hub's gamepad card: lists the known pads; picking one selects it (HubDialogClickListener's
 * index into the address list, which has the same order as the names).
 */
public final class ControllerCardClickListener implements View.OnClickListener {
    public final Context context;
    public final navigation_hub hub;

    public ControllerCardClickListener(Context context, navigation_hub hub) {
        this.context = context;
        this.hub = hub;
    }

    @Override
    public final void onClick(View view) {
        new AlertDialog.Builder(context).setTitle(R.string.text_change_gamepad)
                .setItems(GamepadAdminList.INSTANCE.getGamepadNames(), new HubDialogClickListener(hub, 1))
                .create().show();
    }
}
