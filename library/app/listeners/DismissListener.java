/*
 * Dismiss listener that passes its ReactionsDialog and the dismissed dialog to
 * ReactionsDialog.handleDismiss. The only constructor sets kind 4, and every kind runs that single
 * default branch.
 */
package app.listeners;

import android.content.DialogInterface;

import com.dordavel.channel.plugin.android.activity.chat.dialog.ReactionsDialog;

public final class DismissListener implements DialogInterface.OnDismissListener {

    public final int kind;
    public final Object target;

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        switch (kind) {
            default:
                ReactionsDialog.handleDismiss((ReactionsDialog) this.target, dialogInterface);
                return;
        }
    }

    public DismissListener(ReactionsDialog target) {
        this.kind = 4;
        this.target = target;
    }

}
