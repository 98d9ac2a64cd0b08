/*
 * Asks the current default gamepad to reconnect on any click; with no default gamepad the click
 * does nothing.
 */
package app.mapping2;

import android.view.View;


import gamepad2.Gamepad;
import gamepad2.GamepadAdminList;

public final class GamepadActionClickListener implements View.OnClickListener {

    /**
     * Shared instance with no fields; the clicked view is ignored.
     */
    public static final GamepadActionClickListener INSTANCE = new GamepadActionClickListener();

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        GamepadAdminList gamepadAdminList = GamepadAdminList.INSTANCE;
        Gamepad defaultGamepad = gamepadAdminList.getDefaultGamepad();
        if (defaultGamepad != null) {
            defaultGamepad.reconnect();
        }
    }
}
