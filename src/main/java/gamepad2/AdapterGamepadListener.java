/*
 * Receives connection, data, battery and log callbacks for one Gamepad. On disconnect it clears
 * that gamepad's listener field, and it writes battery changes and log messages to the Android
 * log. Incoming data only goes through the interface's argument check.
 */
package gamepad2;

import android.util.Log;

import gamepad.GamepadCallbacks;
import gamepad.GamepadCore;

public final class AdapterGamepadListener implements GamepadCallbacks {

    public final Gamepad gamepad;

    /**
     * Only the gamepad is kept; the view holder and adapter arguments are ignored.
     */
    public AdapterGamepadListener(Gamepad gamepad, GamepadListAdapter.GamepadViewHolder gamepadViewHolder, GamepadListAdapter gamepadListAdapter) {
        this.gamepad = gamepad;
    }

    @Override
    public void onConnected(GamepadCore gamepadCore) {
    }

    @Override
    public void onDisconnected(GamepadCore gamepadCore) {
        this.gamepad.listener = null;
    }

    @Override
    public void onDataReceived(GamepadCore gamepadCore, byte[] bArr) {
        GamepadCallbacks.CallbacksDefaults.checkArguments(this, gamepadCore, bArr);
    }

    @Override
    public void onBatteryChanged(GamepadCore gamepadCore, float f) {
        Log.i("AdapterGamepadList", "getBatteryPercent: " + this.gamepad.description + " - value: " + f);
    }

    @Override
    public void onLog(int i, String str, String str2) {
        Log.println(i, str, str2);
    }
}
