/*
 * Click handler, shared through the single INSTANCE, that logs the click and sends command byte
 * -77 to the default gamepad, doing nothing further when none is set.
 */
package gamepad2;

import android.util.Log;
import android.view.View;

import com.tellaren.shaksapp.gamepad.ButtonOptionActivity;

public final class ButtonMatchClickListener implements View.OnClickListener {
  public static final ButtonMatchClickListener INSTANCE = new ButtonMatchClickListener();

  @Override
  public final void onClick(View view) {
    Log.i("ButtonOptionActivity", "onCreate: Change Button Match");
    Gamepad defaultGamepad = GamepadAdminList.INSTANCE.getDefaultGamepad();
    if (defaultGamepad != null) {
      defaultGamepad.sendCommand((byte) -77);
    }
  }
}
