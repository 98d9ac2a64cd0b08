/*
 * Acts on a dialog's dismissal in one of three ways, picked by kind. Kinds 0 and 1 are built with
 * a hub and a Runnable, and both post the Runnable to the hub activity's UI thread. Kind 2 is
 * built from an address string and the gamepad options activity, and restarts that activity when
 * the default gamepad's address no longer equals the stored one. target and action are typed
 * Object so both constructors can share them; each branch casts them back to the types its
 * constructor stores.
 */
package app.mapping2;

import android.content.DialogInterface;
import android.content.Intent;

import com.tellaren.shaksapp.gamepad.GamepadOptionActivity;
import com.tellaren.shaksapp.ui.hub.navigation_hub;

import gamepad2.GamepadAdminList;
import kotlin.jvm.internal.Intrinsics;

public final class DismissActionListener implements DialogInterface.OnDismissListener {

    /**
     * 0 and 1 run the same code; the String constructor always sets 2.
     */
    public final int kind;
    public final Object target;
    public final Object action;

    public DismissActionListener(navigation_hub navigation_hub, Runnable runnable, int i10) {
        this.kind = i10;
        this.target = navigation_hub;
        this.action = runnable;
    }

    @Override // android.content.DialogInterface.OnDismissListener
    public final void onDismiss(DialogInterface dialogInterface) {
        switch (this.kind) {
            case 0:
                navigation_hub navigation_hub1 = (navigation_hub) this.target;
                Runnable runnable = (Runnable) this.action;
                Intrinsics.checkNotNullParameter(navigation_hub1, "this$0");
                Intrinsics.checkNotNullParameter(runnable, "$r");
                // Unlike ActionDismissListener, there is no canShowDialog() check, so the Runnable
                // always goes to the UI thread.
                navigation_hub1.requireActivity().runOnUiThread(runnable);
                return;
            case 1:
                navigation_hub navigation_hub2 = (navigation_hub) this.target;
                Runnable runnable2 = (Runnable) this.action;
                Intrinsics.checkNotNullParameter(navigation_hub2, "this$0");
                Intrinsics.checkNotNullParameter(runnable2, "$r");
                navigation_hub2.requireActivity().runOnUiThread(runnable2);
                return;
            default:
                // str is the address given at construction. It is checked against
                // getDefaultAddress() only once the dialog is gone.
                String str = (String) this.target;
                GamepadOptionActivity gamepadOptionActivity = (GamepadOptionActivity) this.action;
                Intrinsics.checkNotNullParameter(gamepadOptionActivity, "this$0");
                // Restart the options screen when another gamepad became the default
                if (!Intrinsics.areEqual(str, GamepadAdminList.INSTANCE.getDefaultAddress())) {
                    // finish() followed by startActivity with an explicit intent for the same
                    // class replaces the screen with a new instance.
                    gamepadOptionActivity.finish();
                    Intent intent = new Intent(gamepadOptionActivity, GamepadOptionActivity.class);
                    gamepadOptionActivity.startActivity(intent);
                    return;
                }
                return;
        }
    }

    public DismissActionListener(String str, GamepadOptionActivity gamepadOptionActivity) {
        this.kind = 2;
        this.target = str;
        this.action = gamepadOptionActivity;
    }
}
