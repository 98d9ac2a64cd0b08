/*
 * Click handler for SettingStickActivity: action 0 cancels or restarts calibration, and any other
 * action behaves like the back button. Cancelling resets to the start step once the step counter
 * has moved, and if the activity is waiting it sends the ending-3 axis frame, fills the wait gauge
 * and removes the pending wait runnable.
 */
package gamepad2;

import android.view.View;
import android.widget.ProgressBar;

import com.tellaren.shaksapp.gamepad.SettingStickActivity;
import kotlin.jvm.internal.Intrinsics;

public final class SettingStickClickListener implements View.OnClickListener {
  public final int action;
  public final SettingStickActivity activity;

  public SettingStickClickListener(SettingStickActivity settingStickActivity, int i) {
    this.action = i;
    this.activity =  settingStickActivity;
  }

  @Override
  public final void onClick(View view) {
    int i = this.action;
    if (i != 0) {
      SettingStickActivity settingStickActivity = this.activity;
      Intrinsics.checkNotNullParameter(settingStickActivity, "this$0");
      settingStickActivity.onBackPressed();
      return;
    }
    SettingStickActivity settingStickActivity2 = this.activity;
    Intrinsics.checkNotNullParameter(settingStickActivity2, "this$0");
    // Both checks run independently, so one click can reset the step and also end the wait.
    if (settingStickActivity2.stepCounter.count > 0) {
      settingStickActivity2.moveToStep(SettingStickActivity.Step.START);
    }
    if (settingStickActivity2.isWaiting) {
      settingStickActivity2.isWaiting = false;
      Gamepad gamepad = settingStickActivity2.gamepad;
      if (gamepad != null) {
        gamepad.sendData(new byte[]{-85, settingStickActivity2.axisIndex, 3});
      }
      Gamepad gamepad2 = settingStickActivity2.gamepad;
      if (gamepad2 != null) {
        gamepad2.sendData(new byte[]{-85, settingStickActivity2.axisIndex, 3});
      }
      ProgressBar progressBar = settingStickActivity2.waitTimeGauge;
      if (progressBar != null) {
        // Setting progress to its maximum shows the wait as finished, and removing waitRunnable
        // from the handler keeps the queued runnable from running.
        progressBar.setProgress(progressBar.getMax());
        settingStickActivity2.handler.removeCallbacks(settingStickActivity2.waitRunnable);
        return;
      }
      Intrinsics.throwUninitializedPropertyAccessException("waitTimeGauge");
      throw null;
    }
  }
}
