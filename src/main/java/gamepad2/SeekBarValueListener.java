/*
 * Forwards every SeekBar progress value to the owning dialog's left-stick text. It sends each
 * change while the bar moves, then sends the final position again when the touch ends. Starting a
 * touch only checks its argument.
 */
package gamepad2;

import android.widget.SeekBar;
import kotlin.jvm.internal.Intrinsics;

public final class SeekBarValueListener implements SeekBar.OnSeekBarChangeListener {
    public final ButtonOptionDialog owner;
    public SeekBarValueListener(ButtonOptionDialog owner) {
        this.owner = owner;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, final int progress, boolean fromUser) {
        Intrinsics.checkNotNullParameter(seekBar, "seekBar");
        this.owner.updateLeftStickText(progress);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        Intrinsics.checkNotNullParameter(seekBar, "seekBar");
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        Intrinsics.checkNotNullParameter(seekBar, "seekBar");
        this.owner.updateLeftStickText(seekBar.getProgress());
    }
}
