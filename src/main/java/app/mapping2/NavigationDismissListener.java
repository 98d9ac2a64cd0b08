/*
 * Reacts to a dialog closing on the navigation hub and picks an action from kind. Kind 0 re-checks
 * the monitor option. Kind 1 rebuilds the game list adapter from the hub's current games and click
 * handlers. Any other value makes the hub the listener of the default gamepad and starts
 * DelayedUploadTask for that gamepad on a new thread.
 */
package app.mapping2;

import android.content.DialogInterface;
import android.util.Log;

import androidx.recyclerview.widget.RecyclerView;

import com.tellaren.shaksapp.ui.hub.navigation_hub;

import kotlin.concurrent.ThreadsKt;
import gamepad2.Gamepad;
import gamepad2.GamepadAdminList;
import kotlin.jvm.internal.Intrinsics;

public final class NavigationDismissListener implements DialogInterface.OnDismissListener {

    public final int kind;
    public final navigation_hub hub;

    public NavigationDismissListener(navigation_hub navigation_hub, int i10) {
        this.kind = i10;
        this.hub = navigation_hub;
    }

    @Override // android.content.DialogInterface.OnDismissListener
    public final void onDismiss(DialogInterface dialogInterface) {
        switch (this.kind) {
            case 0:
                navigation_hub navigation_hub1 = this.hub;
                Intrinsics.checkNotNullParameter(navigation_hub1, "this$0");
                navigation_hub1.checkMonitorOption();
                return;
            case 1:
                navigation_hub navigation_hub2 = this.hub;
                Intrinsics.checkNotNullParameter(navigation_hub2, "this$0");
                RecyclerView recyclerView = navigation_hub2.recyclerViewGameList;
                if (recyclerView != null) {
                    // A new adapter is set instead of updating the old one, so the list shows
                    // whatever gameList holds when the dialog closes.
                    recyclerView.setAdapter(new GamepadListAdapter(navigation_hub2.gameList, navigation_hub2.gameClickListener, navigation_hub2.gameLongClickListener));
                    return;
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("recyclerViewGameList");
                    throw null;
                }
            default:
                navigation_hub navigation_hub3 = this.hub;
                Intrinsics.checkNotNullParameter(navigation_hub3, "this$0");
                Gamepad defaultGamepad = GamepadAdminList.INSTANCE.getDefaultGamepad();
                if (defaultGamepad != null) {
                    Log.i("NavigationHub", "onCreateView: Selected Gamepad: " + defaultGamepad.deviceName);
                    // The listener is set before the thread starts, so the hub is already attached
                    // when DelayedUploadTask runs.
                    defaultGamepad.listener = navigation_hub3;
                    ThreadsKt.thread(true, false, null, null, -1, new DelayedUploadTask(defaultGamepad));
                    return;
                }
                // With no default gamepad, nothing is logged or started.
                return;
        }
    }
}
