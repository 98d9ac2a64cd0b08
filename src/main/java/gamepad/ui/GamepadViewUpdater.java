/*
 * Runs one of two view updates on the gamepad test screen, chosen by the mode fixed at
 * construction. Mode 0 passes the default gamepad's status byte to the activity and logs the mode
 * name to Crashlytics. Any other mode switches the four stick views over to the touch layout's
 * views. That path changes which ImageViews the activity's backgroundLS, backgroundRS, targetLS
 * and targetRS fields point at, so code that reads those fields later, such as
 * GamepadIconRefresher, draws into the new views.
 */
package gamepad.ui;

import android.view.View;
import android.widget.ImageView;

import com.tellaren.shaksapp.R;
import com.tellaren.shaksapp.test.TestGamepadActivity;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import gamepad.GamepadCore;
import gamepad2.GamepadAdminList;

import kotlin.jvm.internal.Intrinsics;

// mode 0 reports the default gamepad's mode, any other mode re-binds the stick target views
public final class GamepadViewUpdater implements Runnable {
    public final int mode;

    public final TestGamepadActivity activity;

    @Override
    public final void run() {
        int mode = this.mode;
        // Only mode 0 has its own path, and every other value runs the rebinding below.
        if (mode == 0) {
            TestGamepadActivity testActivity = activity;
            Intrinsics.checkNotNullParameter(testActivity, "this$0");
            GamepadAdminList gamepadAdminList = GamepadAdminList.INSTANCE;
            GamepadCore gamepad = gamepadAdminList.getDefaultGamepad();
            // With no default gamepad, updateMode is skipped but the log line is still written.
            if (gamepad != null) {
                byte status = gamepad.status;
                testActivity.updateMode(status);
            }
            GamepadCore.CommandNames commandNames = GamepadCore.commands;
            // The default gamepad is looked up a second time for the log. If there is none, the
            // name for status 0 is logged.
            GamepadCore currentGamepad = gamepadAdminList.getDefaultGamepad();
            String modeName = commandNames.modeName((byte) (currentGamepad != null ? currentGamepad.status : 0));
            String message = Intrinsics.stringPlus("log: CMD_CHECK_MODE Mode: ", modeName);
            Intrinsics.checkNotNullParameter(message, "msg");
            // The prefix is the same one TouchLogClickListener uses for this screen.
            FirebaseCrashlytics.getInstance().log("INFO: TestGamepadActivity: " + message);
            return;
        }
        TestGamepadActivity testActivity = activity;
        testActivity.showTouchLayout();
        // The currently bound views are hidden before the fields are reassigned. Without this step
        // the old references would be lost while those views stayed visible next to the new ones.
        ImageView imageView = testActivity.backgroundLS;
        if (imageView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("backgroundLS");
            throw null;
        }
        // INVISIBLE: hidden but still taking layout space.
        imageView.setVisibility(View.INVISIBLE);
        ImageView imageView2 = testActivity.backgroundRS;
        if (imageView2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("backgroundRS");
            throw null;
        }
        imageView2.setVisibility(View.INVISIBLE);
        ImageView imageView3 = testActivity.targetLS;
        if (imageView3 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("targetLS");
            throw null;
        }
        imageView3.setVisibility(View.INVISIBLE);
        ImageView imageView4 = testActivity.targetRS;
        if (imageView4 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("targetRS");
            throw null;
        }
        imageView4.setVisibility(View.INVISIBLE);
        View lsBackgroundView = testActivity.findViewById(R.id.target_touch_ls_bg);
        // checkNotNullExpressionValue throws if the layout has no such id, so a missing view fails
        // here and not at a later read of the field.
        Intrinsics.checkNotNullExpressionValue(lsBackgroundView, "findViewById(id.target_touch_ls_bg)");
        // The cast needs each target_touch view to be an ImageView; any other view type throws
        // ClassCastException.
        testActivity.backgroundLS = (ImageView) lsBackgroundView;
        View rsBackgroundView = testActivity.findViewById(R.id.target_touch_rs_bg);
        Intrinsics.checkNotNullExpressionValue(rsBackgroundView, "findViewById(id.target_touch_rs_bg)");
        testActivity.backgroundRS = (ImageView) rsBackgroundView;
        View lsTargetView = testActivity.findViewById(R.id.target_touch_ls);
        Intrinsics.checkNotNullExpressionValue(lsTargetView, "findViewById(id.target_touch_ls)");
        testActivity.targetLS = (ImageView) lsTargetView;
        View rsTargetView = testActivity.findViewById(R.id.target_touch_rs);
        Intrinsics.checkNotNullExpressionValue(rsTargetView, "findViewById(id.target_touch_rs)");
        testActivity.targetRS = (ImageView) rsTargetView;
        ImageView imageView5 = testActivity.backgroundLS;
        if (imageView5 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("backgroundLS");
            throw null;
        }
        // The newly bound views are made visible explicitly, so their visibility in the layout
        // does not matter.
        imageView5.setVisibility(View.VISIBLE);
        ImageView imageView6 = testActivity.backgroundRS;
        if (imageView6 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("backgroundRS");
            throw null;
        }
        imageView6.setVisibility(View.VISIBLE);
        ImageView imageView7 = testActivity.targetLS;
        if (imageView7 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("targetLS");
            throw null;
        }
        imageView7.setVisibility(View.VISIBLE);
        ImageView imageView8 = testActivity.targetRS;
        if (imageView8 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("targetRS");
            throw null;
        }
        imageView8.setVisibility(View.VISIBLE);
    }

    /**
     * Mode and activity are stored as given. The activity is checked for null only on the mode 0
     * path, and the other path dereferences it directly.
     */
    public GamepadViewUpdater(TestGamepadActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }
}
