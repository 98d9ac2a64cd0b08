/*
 * Routes clicks from dialogs shown by AddGamepadFragment: the kind fixed at construction picks the
 * action, and every branch dismisses the dialog before acting. Kind 0 asks the host activity for
 * coarse and fine location permission; any other kind calls the fragment's onDialogConfirmed.
 */
package app.listeners;

import android.content.DialogInterface;

import com.tellaren.shaksapp.AddGamepadFragment;

import kotlin.jvm.internal.Intrinsics;

public final class AddGamepadDialogClickListener implements DialogInterface.OnClickListener {

    public final int kind;
    public final AddGamepadFragment fragment;

    @Override
    public final void onClick(DialogInterface dialog, int i) {
        switch (kind) {
            case 0:
                androidx.fragment.app.Fragment fragment = this.fragment;
                Intrinsics.checkNotNullParameter(fragment, "this$0");
                dialog.dismiss();
                // The activity's permission-result callback receives request code 200 for this
                // request.
                fragment.requireActivity().requestPermissions(new String[]{"android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION"}, 200);
                return;
            case 1:
                AddGamepadFragment fragment2 = this.fragment;
                Intrinsics.checkNotNullParameter(fragment2, "this$0");
                dialog.dismiss();
                fragment2.onDialogConfirmed();
                return;
            // Kinds other than 0 and 1 take the same path as kind 1.
            default:
                AddGamepadFragment fragment3 = this.fragment;
                Intrinsics.checkNotNullParameter(fragment3, "this$0");
                dialog.dismiss();
                fragment3.onDialogConfirmed();
                return;
        }
    }

    public AddGamepadDialogClickListener(AddGamepadFragment target, int kind) {
        this.kind = kind;
        this.fragment = target;
    }
}
