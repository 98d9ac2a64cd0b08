/*
 * Sets a gamepad list row's status text to the cancelled-update error message and colors it with
 * the accent color, packaged as a Runnable for whoever schedules it.
 */
package gamepad2;

import android.content.Context;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.tellaren.shaksapp.R;

public final class ErrorTextRunnable implements Runnable {
    public final int index;

    public final GamepadListAdapter.GamepadViewHolder holder;

    public ErrorTextRunnable(GamepadListAdapter.GamepadViewHolder gamepadViewHolder, int i) {
        this.index = i;

        this.holder = gamepadViewHolder;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // Both branches perform identical steps, so the index passed to the constructor has no
        // effect.
        switch (this.index) {
            case 0: {
                GamepadListAdapter.GamepadViewHolder gamepadViewHolder = this.holder;
                gamepadViewHolder.textGamepadStatus.setText(R.string.text_error_cancelled_update);

                TextView textView = gamepadViewHolder.textGamepadStatus;
                // The color is resolved through the row's own view context, so it follows that
                // context's resources and theme.
                Context context = gamepadViewHolder.itemView.getContext();
                textView.setTextColor(ContextCompat.getColor(context, R.color.colorAccent));
                return;
            }
            default: {
                GamepadListAdapter.GamepadViewHolder gamepadViewHolder = this.holder;
                gamepadViewHolder.textGamepadStatus.setText(R.string.text_error_cancelled_update);

                TextView textView = gamepadViewHolder.textGamepadStatus;
                Context context = gamepadViewHolder.itemView.getContext();
                textView.setTextColor(ContextCompat.getColor(context, R.color.colorAccent));
                return;
            }
        }
    }
}
