package app.guide;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.tellaren.shaksapp.R;
import com.tellaren.shaksapp.ui.directions.GuideGamepadFragment;

import kotlin.jvm.internal.Intrinsics;

/**
 *  <code>SiteDialogListener</code> listens for a dialog button click
 *  and links to the project website
 */
public final class SiteDialogListener
        implements DialogInterface.OnClickListener {
    /**
     * The context must be able to start an activity, since a click launches a view intent from it.
     */
    public final Context c;
    public final int variant;

    /**
     * Creates an object with a given context.
     * @param    c     current context when instantiated
     * @param    variant     selects which of the two click handlers runs
     */
    public SiteDialogListener(Context c, int variant) {
        super();
        this.variant = variant;
        this.c = c;
    }

    /**
     * Cancels the dialog, then opens a web browser and loads the project's website.
     * @param    dialog     current dialog to cancel after button click
     * @param    pos        which button was clicked
     */
    @Override
    public final void onClick(DialogInterface dialog,
                        int pos){
        // Both variants cancel the dialog and open the same site string resource. They differ only
        // in the name reported by the null check.
        switch (this.variant) {
            case 0:
                Context context = this.c;
                // Throws at click time if the context was null when constructed.
                Intrinsics.checkNotNullParameter(context, "$c");

                // The dialog is cancelled before the browser is launched.
                dialog.cancel();
                context.startActivity(new Intent(
                        "android.intent." +
                        "action.VIEW",
                        Uri.parse(context.getString(R.string.site_shaks))));
                return;
            default:
                context = this.c;
                Intrinsics.checkNotNullParameter(context, "$context");

                dialog.cancel();
                context.startActivity(new Intent(
                        "android.intent." +
                        "action.VIEW",
                        Uri.parse(context.getString(R.string.site_shaks))));
        }
    }
}
