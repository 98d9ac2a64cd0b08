/*
 * Click handler, shared through the single INSTANCE, that logs the click and sends command byte
 * -78 to the default gamepad, doing nothing further when none is set.
 */
package gamepad2;

import android.util.Log;
import android.view.View;

import com.tellaren.shaksapp.gamepad.ButtonOptionActivity;

public final class ButtonVibrationClickListener implements View.OnClickListener {
  public static final ButtonVibrationClickListener INSTANCE = new ButtonVibrationClickListener();

  @Override
  public final void onClick(View view) {
    Log.i("ButtonOptionActivity", "onCreate: Set Button Vibration");
    Gamepad defaultGamepad = GamepadAdminList.INSTANCE.getDefaultGamepad();
    if (defaultGamepad != null) {
      defaultGamepad.sendCommand((byte) -78);
    }
  }
}
