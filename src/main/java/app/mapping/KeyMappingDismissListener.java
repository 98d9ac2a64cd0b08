/*
 * Refreshes the activity's buttons when a dialog is dismissed. The kind value given at
 * construction selects a switch branch. All eight branches, cases 0 to 6 and default, make the
 * same single call to refreshButtons, so every kind behaves alike. The dismissed dialog itself is
 * never read.
 */
package app.mapping;

import android.content.DialogInterface;

import com.tellaren.shaksapp.services.KeyMappingActivity;

import kotlin.jvm.internal.Intrinsics;

public final class KeyMappingDismissListener implements DialogInterface.OnDismissListener {
    /**
     * Any int is accepted; values outside 0 to 6 take the default branch, which does the same as
     * the others.
     */
    public final int kind;
    /**
     * Must be non-null when a dismissal arrives, since each branch checks it before refreshing.
     */
    public final KeyMappingActivity activity;

    public KeyMappingDismissListener(KeyMappingActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        switch (kind) {
            case 0: {
                KeyMappingActivity activity = this.activity;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                // Runs on any dismissal of a dialog this listener is set on, whether from a
                // button, back press or a dismiss call.
                activity.refreshButtons();
                break;
            }
            case 1: {
                KeyMappingActivity activity = this.activity;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                activity.refreshButtons();
                break;
            }
            case 2: {
                KeyMappingActivity activity = this.activity;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                activity.refreshButtons();
                break;
            }
            case 3: {
                KeyMappingActivity activity = this.activity;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                activity.refreshButtons();
                break;
            }
            case 4: {
                KeyMappingActivity activity = this.activity;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                activity.refreshButtons();
                break;
            }
            case 5: {
                KeyMappingActivity activity = this.activity;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                activity.refreshButtons();
                break;
            }
            case 6: {
                KeyMappingActivity activity = this.activity;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                activity.refreshButtons();
                break;
            }
            default: {
                KeyMappingActivity activity = this.activity;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                activity.refreshButtons();
                break;
            }
        }
    }
}
