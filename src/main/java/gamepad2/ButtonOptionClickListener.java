/*
 * Click handler for several controls on ButtonOptionActivity, where the action code given at
 * construction picks the behavior: reconnect the default gamepad, pick another gamepad from a
 * list, forward to the activity's option or extra-option handler, or show a not-supported notice.
 */
package gamepad2;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import app.listeners.ClearDataDialogListener;
import app.listeners.DialogOptionClickListener;
import com.tellaren.shaksapp.R;
import com.tellaren.shaksapp.gamepad.ButtonOptionActivity;
import gamepad.GamepadCore;
import kotlin.jvm.internal.Intrinsics;

public final class ButtonOptionClickListener implements View.OnClickListener {
  public final int action;
  public final ButtonOptionActivity activity;

  public ButtonOptionClickListener(ButtonOptionActivity buttonOptionActivity, int i) {
    this.action = i;
    this.activity =  buttonOptionActivity;
  }

  @Override
  public final void onClick(View view) {
    int i = this.action;
    if (i == 0) {
      ButtonOptionActivity buttonOptionActivity2 = this.activity;
      Intrinsics.checkNotNullParameter(buttonOptionActivity2, "this$0");
      GamepadAdminList gamepadAdminList = GamepadAdminList.INSTANCE;
      GamepadCore defaultGamepad = gamepadAdminList.getDefaultGamepad();
      if (defaultGamepad != null) {
        // The activity is made the gamepad's listener before reconnect() runs, so it is already
        // registered when the reconnect begins; each step is skipped if there is no default
        // gamepad.
        defaultGamepad.listener = buttonOptionActivity2;
      }
      Gamepad defaultGamepad2 = gamepadAdminList.getDefaultGamepad();
      if (defaultGamepad2 != null) {
        defaultGamepad2.reconnect();
      }
    } else if (i == 1) {
      ButtonOptionActivity buttonOptionActivity3 = this.activity;
      Intrinsics.checkNotNullParameter(buttonOptionActivity3, "this$0");
      AlertDialog.Builder builder = new AlertDialog.Builder(buttonOptionActivity3);
      builder.setTitle(R.string.text_change_gamepad);
      // List items come from the gamepad names current at click time, and the picked item is
      // handled by DialogOptionClickListener.
      builder.setItems(GamepadAdminList.INSTANCE.getGamepadNames(), new DialogOptionClickListener(buttonOptionActivity3));
      builder.create().show();
    } else if (i == 2) {
      ButtonOptionActivity.onOptionClick(this.activity, view);
    } else if (i == 3) {
      ButtonOptionActivity.onExtraOptionClick(this.activity, view);
    } else {
      ButtonOptionActivity buttonOptionActivity = this.activity;
      Intrinsics.checkNotNullParameter(buttonOptionActivity, "this$0");
      new AlertDialog.Builder(buttonOptionActivity).setTitle(R.string.text_change_button).setIcon(R.drawable.ic_baseline_app_registration_24).setMessage(R.string.text_not_support_in_mapping_mode_desc).setPositiveButton(17039370, ClearDataDialogListener.DISMISS_BUTTON_OPTION).create().show();
    }
  }
}
