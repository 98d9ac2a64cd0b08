/*
 * Runs a stored Runnable on the UI thread of the hub's activity when a dialog is dismissed, but
 * only if the hub's canShowDialog() returns true at that moment.
 */
package app.mapping2;

import android.content.DialogInterface;

import com.tellaren.shaksapp.ui.hub.navigation_hub;

import kotlin.jvm.internal.Intrinsics;

public final class ActionDismissListener implements DialogInterface.OnDismissListener {

    public final navigation_hub hub;
    public final Runnable action;

    public ActionDismissListener(navigation_hub navigation_hub, Runnable runnable) {
        this.hub = navigation_hub;
        this.action = runnable;
    }

    @Override // android.content.DialogInterface.OnDismissListener
    public final void onDismiss(DialogInterface dialogInterface) {
        navigation_hub navigation_hub = this.hub;
        Runnable runnable = this.action;
        Intrinsics.checkNotNullParameter(navigation_hub, "this$0");
        Intrinsics.checkNotNullParameter(runnable, "$action");
        // When canShowDialog() is false the action is dropped; nothing in this listener keeps it
        // or tries it again.
        if (navigation_hub.canShowDialog()) {
            navigation_hub.requireActivity().runOnUiThread(runnable);
        }
    }
}
