/*
 * Runnable bound to SettingStickActivity whose action code picks the work: 1 calls onWaitTick(),
 * and every other value, 0 included, moves the activity to Step.START.
 */
package gamepad2;

import com.tellaren.shaksapp.gamepad.SettingStickActivity;
import kotlin.jvm.internal.Intrinsics;

public final class SettingStickRunnable implements Runnable {
  public final int action;
  public final SettingStickActivity activity;

  public SettingStickRunnable(SettingStickActivity settingStickActivity, int i) {
    this.action = i;
    this.activity =  settingStickActivity;
  }

  @Override
  public final void run() {
    int i = this.action;
    if (i != 0) {
      // Codes other than 0 and 1 reach the same START move as code 0 below, so 0 and, for example,
      // 2 behave the same.
      if (i != 1) {
        SettingStickActivity settingStickActivity = this.activity;
        Intrinsics.checkNotNullParameter(settingStickActivity, "this$0");
        settingStickActivity.moveToStep(SettingStickActivity.Step.START);
        return;
      }
      SettingStickActivity settingStickActivity2 = this.activity;
      Intrinsics.checkNotNullParameter(settingStickActivity2, "this$0");
      settingStickActivity2.onWaitTick();
      return;
    }
    SettingStickActivity settingStickActivity3 = this.activity;
    Intrinsics.checkNotNullParameter(settingStickActivity3, "this$0");
    settingStickActivity3.moveToStep(SettingStickActivity.Step.START);
  }
}
