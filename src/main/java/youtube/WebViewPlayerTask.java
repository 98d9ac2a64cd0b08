package youtube;

import android.widget.ImageView;

import com.tellaren.shaksapp.R;
import com.tellaren.shaksapp.gamepad.ButtonOptionActivity;
import com.dordavel.channel.plugin.android.view.youtube.player.views.WebViewYouTubePlayer;

import common.AppContext;

import gamepad.GamepadCore;

import gamepad2.Gamepad;
import gamepad2.GamepadAdminList;

import logging.Logger2;

/**
 * A shared Runnable for two owners. The constructor decides what target and arg hold, and run
 * casts them back by kind.
 */
public final class WebViewPlayerTask implements Runnable {
    public final int kind;
    public final Object target;
    public final Object arg;
    public final float value;

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                // Kinds 0 and 1 pass the same String and float to different player handlers.
                WebViewYouTubePlayer.e((WebViewYouTubePlayer) this.target, (String) this.arg, this.value);
                break;
            case 1:
                WebViewYouTubePlayer.d((WebViewYouTubePlayer) this.target, (String) this.arg, this.value);
                break;
            default:
                // Touches the activity's views, so this task must run on the UI thread.
                ButtonOptionActivity buttonOptionActivity = (ButtonOptionActivity) this.target;
                GamepadCore gamepadCore = (GamepadCore) this.arg;
                float f = this.value;
                ImageView imageView = (ImageView) buttonOptionActivity.findViewById(R.id.imageView_battery);
                imageView.setImageResource(Gamepad.getBatteryIcon(gamepadCore.getBattery2()));
                StringBuilder builder = new StringBuilder().append("getBatteryPercent: Battery: ");
                GamepadCore currentGamepad = GamepadAdminList.INSTANCE.getCurrentGamepad();
                // The logged battery comes from the current gamepad, not from the captured
                // gamepadCore. It appears as "null" when no gamepad is current.
                String batteryPercent = builder
                        .append(currentGamepad == null ? null : Integer.valueOf(currentGamepad.getBattery2()))
                        .append(" / value: ").append(f).toString();
                Logger2.of(AppContext.INSTANCE).log("INFO: ButtonOptionActivity: " + batteryPercent);
                break;
        }
    }

    public WebViewPlayerTask(WebViewYouTubePlayer target, String arg, float value, int kind) {
        this.kind = kind;
        this.target = target;
        this.arg = arg;
        this.value = value;
    }

    public WebViewPlayerTask(ButtonOptionActivity activity, GamepadCore gamepadCore, float value) {
        this.kind = 2;
        this.target = activity;
        this.arg = gamepadCore;
        this.value = value;
    }
}
