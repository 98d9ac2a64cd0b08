/*
 * Handles the buttons of SettingStickActivity's calibration dialogs, with the action code chosen
 * at construction. Action 0 confirms calibration: it sends a three-byte frame ending in 2 for the
 * current axis, then rewrites the screen with a finish message and, when the gamepad status is 1,
 * shows the test widget that fits the axis. Action 1 sends the same frame ending in 3 and returns
 * to the start step; any other action only returns to the start step. Every branch dismisses the
 * dialog first.
 */
package gamepad2;

import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tellaren.shaksapp.R;
import com.tellaren.shaksapp.gamepad.SettingStickActivity;
import gamepad.GamepadCore;
import kotlin.jvm.internal.Intrinsics;

public final class CalibrationDialogClickListener implements DialogInterface.OnClickListener {
  public final int action;
  public final SettingStickActivity activity;

  public CalibrationDialogClickListener(SettingStickActivity settingStickActivity, int i) {
    this.action = i;
    this.activity =  settingStickActivity;
  }

  @Override
  public final void onClick(DialogInterface dialogInterface, int i) {
    int i2 = this.action;
    // Line separator placed before an axis test hint; it is appended only when one of the axis
    // ranges below matches.
    String str = "\n";
    if (i2 == 0) {
      SettingStickActivity settingStickActivity = this.activity;
      Intrinsics.checkNotNullParameter(settingStickActivity, "this$0");
      dialogInterface.dismiss();
      Gamepad gamepad = settingStickActivity.gamepad;
      if (gamepad != null) {
        // The frame is the marker -85, the axis index and 2; with no gamepad it is skipped, but
        // the screen is still updated below.
        gamepad.sendData(new byte[]{-85, settingStickActivity.axisIndex, 2});
      }
      StringBuilder sb = new StringBuilder();
      sb.append(settingStickActivity.getString(R.string.text_calibration_finish));
      ImageView imageView = settingStickActivity.imageView;
      String str2 = "imageView";
      // If imageView was never assigned, an exception is thrown here, after the dialog has been
      // dismissed and the frame already sent.
      if (imageView != null) {
        // GONE, so the calibration image leaves the layout.
        imageView.setVisibility(View.GONE);
        GamepadCore gamepadCore = settingStickActivity.gamepad;
        // Test widgets appear only while status is 1. Otherwise all three are set to
        // View.INVISIBLE, which keeps their layout space.
        if (gamepadCore != null && gamepadCore.status == 1) {
          // The axis index picks hint and widget by range: 6-7 right trigger, 4-5 left trigger,
          // 2-3 right stick, 0-1 left stick. For example index 5 passes 4 <= b < 6, so the
          // left-trigger text is added and the trigger gauge shown. An index of 8 or more, or a
          // negative one, adds no hint and leaves the widgets as they were.
          byte b = settingStickActivity.axisIndex;
          if (6 <= b && b < 8) {
            sb.append(str);
            sb.append(settingStickActivity.getString(R.string.text_test_rtrigger));
            ProgressBar progressBar = settingStickActivity.testTriggerGauge;
            if (progressBar != null) {
              progressBar.setVisibility(View.VISIBLE);
            } else {
              Intrinsics.throwUninitializedPropertyAccessException("testTriggerGauge");
              throw null;
            }
          } else {
            byte b2 = settingStickActivity.axisIndex;
            if (4 <= b2 && b2 < 6) {
              sb.append(str);
              sb.append(settingStickActivity.getString(R.string.text_test_ltrigger));
              ProgressBar progressBar2 = settingStickActivity.testTriggerGauge;
              if (progressBar2 != null) {
                progressBar2.setVisibility(View.VISIBLE);
              } else {
                Intrinsics.throwUninitializedPropertyAccessException("testTriggerGauge");
                throw null;
              }
            } else {
              byte b3 = settingStickActivity.axisIndex;
              if (2 <= b3 && b3 < 4) {
                sb.append(str);
                sb.append(settingStickActivity.getString(R.string.text_test_rstick));
                // Both stick ranges show the same background and point views; only the hint text
                // differs between left and right.
                ImageView imageView2 = settingStickActivity.testStickBG;
                if (imageView2 != null) {
                  imageView2.setVisibility(View.VISIBLE);
                  ImageView imageView3 = settingStickActivity.testStickPoint;
                  if (imageView3 != null) {
                    imageView3.setVisibility(View.VISIBLE);
                  } else {
                    Intrinsics.throwUninitializedPropertyAccessException("testStickPoint");
                    throw null;
                  }
                } else {
                  Intrinsics.throwUninitializedPropertyAccessException("testStickBG");
                  throw null;
                }
              } else if (b3 >= 0 && b3 < 2) {
                sb.append(str);
                sb.append(settingStickActivity.getString(R.string.text_test_lstick));
                ImageView imageView4 = settingStickActivity.testStickBG;
                if (imageView4 != null) {
                  imageView4.setVisibility(View.VISIBLE);
                  ImageView imageView5 = settingStickActivity.testStickPoint;
                  if (imageView5 != null) {
                    imageView5.setVisibility(View.VISIBLE);
                  } else {
                    Intrinsics.throwUninitializedPropertyAccessException("testStickPoint");
                    throw null;
                  }
                } else {
                  Intrinsics.throwUninitializedPropertyAccessException("testStickBG");
                  throw null;
                }
              }
            }
          }
        } else {
          ImageView imageView6 = settingStickActivity.testStickBG;
          if (imageView6 != null) {
            imageView6.setVisibility(View.INVISIBLE);
            ImageView imageView7 = settingStickActivity.testStickPoint;
            if (imageView7 != null) {
              imageView7.setVisibility(View.INVISIBLE);
              ProgressBar progressBar3 = settingStickActivity.testTriggerGauge;
              if (progressBar3 != null) {
                progressBar3.setVisibility(View.INVISIBLE);
              } else {
                Intrinsics.throwUninitializedPropertyAccessException("testTriggerGauge");
                throw null;
              }
            } else {
              Intrinsics.throwUninitializedPropertyAccessException("testStickPoint");
              throw null;
            }
          } else {
            Intrinsics.throwUninitializedPropertyAccessException("testStickBG");
            throw null;
          }
        }
        // The close instruction always ends the message whatever branch ran above, so with no
        // matching axis the text is the finish message, a line break and this instruction.
        sb.append("\n").append(settingStickActivity.getString(R.string.text_calibration_close_desc));
        TextView textView = settingStickActivity.textMessage;
        if (textView != null) {
          textView.setText(sb.toString());
          Button button = settingStickActivity.buttonRetry;
          if (button != null) {
            // Once calibration is done, the retry button is relabeled with the reconnect text.
            button.setText(R.string.reconnect);
          } else {
            Intrinsics.throwUninitializedPropertyAccessException("buttonRetry");
            throw null;
          }
        } else {
          Intrinsics.throwUninitializedPropertyAccessException("textMessage");
          throw null;
        }
      } else {
        Intrinsics.throwUninitializedPropertyAccessException(str2);
        throw null;
      }
    } else if (i2 != 1) {
      SettingStickActivity settingStickActivity2 = this.activity;
      Intrinsics.checkNotNullParameter(settingStickActivity2, "this$0");
      dialogInterface.dismiss();
      settingStickActivity2.moveToStep(SettingStickActivity.Step.START);
    } else {
      SettingStickActivity settingStickActivity3 = this.activity;
      Intrinsics.checkNotNullParameter(settingStickActivity3, "this$0");
      dialogInterface.dismiss();
      Gamepad gamepad2 = settingStickActivity3.gamepad;
      if (gamepad2 != null) {
        // Same frame as action 0 but ending in 3; it goes out before the step change and is
        // skipped when no gamepad is set.
        gamepad2.sendData(new byte[]{-85, settingStickActivity3.axisIndex, 3});
      }
      settingStickActivity3.moveToStep(SettingStickActivity.Step.START);
    }
  }
}
