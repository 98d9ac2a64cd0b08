/*
 * Hands the clicked view to SocketErrorToast.a. The shared toastListener is built with mode 1, and
 * the switch has only a default branch.
 */
package gamepad.ui;

import android.view.View;

import com.dordavel.channel.plugin.android.view.toast.SocketErrorToast;

public final class TouchLogClickListener implements View.OnClickListener {
    /**
     * One static instance that many views can share as their click listener.
     */
    public static final TouchLogClickListener toastListener = new TouchLogClickListener(1);

    public final int mode;

    @Override
    public final void onClick(View view) {
        switch (mode) {
            // Every mode other than 0 goes here.
            default:
                SocketErrorToast.a(view);
        }
    }

    public TouchLogClickListener(int mode) {
        this.mode = mode;
    }
}
