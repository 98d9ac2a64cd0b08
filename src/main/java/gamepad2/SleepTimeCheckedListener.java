/*
 * Radio-group listener that turns the chosen sleep-time button into a byte: the checked button's
 * position among the group's children indexes the device_sleep_time integer array. The value is
 * stored in the activity's sleepTime[0], logged to Crashlytics with the default gamepad's name,
 * and sent to the default gamepad through setSleeptime.
 */
package gamepad2;

import android.widget.RadioGroup;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.tellaren.shaksapp.R;
import com.tellaren.shaksapp.gamepad.GamepadOptionActivity;
import gamepad.GamepadCore;
import kotlin.jvm.internal.Intrinsics;

public final class SleepTimeCheckedListener implements RadioGroup.OnCheckedChangeListener {
  public final GamepadOptionActivity activity;

  public SleepTimeCheckedListener(GamepadOptionActivity gamepadOptionActivity) {
    this.activity = gamepadOptionActivity;
  }

  @Override
  public final void onCheckedChanged(RadioGroup radioGroup, int i) {
    GamepadOptionActivity gamepadOptionActivity = this.activity;
    Intrinsics.checkNotNullParameter(gamepadOptionActivity, "this$0");
    // Matching is by child id, so an id that matches no child changes nothing; the array needs at
    // least as many entries as the group has children.
    int childCount = radioGroup.getChildCount();
    int i3 = 0;
    while (i3 < childCount) {
      int i4 = i3 + 1;
      if (radioGroup.getChildAt(i3).getId() == i) {
        int[] intArray = gamepadOptionActivity.getResources().getIntArray(R.array.device_sleep_time);
        Intrinsics.checkNotNullExpressionValue(intArray, "resources.getIntArray(R.array.device_sleep_time)");
        // Example: the third child checked gives index 2 and intArray[2]; the cast keeps only the
        // low 8 bits, so 200 would be stored as -56.
        gamepadOptionActivity.sleepTime[0] = (byte) intArray[i3];
        StringBuilder builder = new StringBuilder("onCheckedChanged: time: ");
        builder.append(gamepadOptionActivity.sleepTime[0]);
        builder.append(" to ");
        GamepadAdminList gamepadAdminList = GamepadAdminList.INSTANCE;
        GamepadCore defaultGamepad = gamepadAdminList.getDefaultGamepad();
        builder.append(defaultGamepad == null ? null : defaultGamepad.deviceName);
        String sb = builder.toString();
        Intrinsics.checkNotNullParameter(sb, "msg");
        FirebaseCrashlytics.getInstance().log("INFO: " + "GamepadOptionActivity" + ": " + sb);
        Gamepad defaultGamepad2 = gamepadAdminList.getDefaultGamepad();
        if (defaultGamepad2 != null) {
          defaultGamepad2.setSleeptime((byte) intArray[i3]);
        }
      }
      i3 = i4;
    }
  }
}
