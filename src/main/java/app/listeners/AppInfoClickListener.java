/*
 * Handles taps on the app-info screen by firing a view intent: index 0 opens the store listing for
 * the running package, and any other index opens the site address kept in a string resource.
 */
package app.listeners;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.tellaren.shaksapp.AppInfoActivity;
import com.tellaren.shaksapp.R;

/**
 * Click dispatcher for {@link AppInfoActivity}.
 */
public final class AppInfoClickListener implements View.OnClickListener {

    /**
     * Picks the branch in onClick: 0 opens the store listing, and every other value falls through
     * to the default branch and opens the site.
     */
    public final int index;

    public final AppInfoActivity activity;

    public AppInfoClickListener(AppInfoActivity activity, final int index) {
        this.index = index;
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        switch (this.index) {
            /* Open the app's Play Store page. */
            case 0 : {
                final var activity = this.activity;

                // The query ends with id= followed by the package name from the application
                // context, so for a package a.b it reads id=a.b.
                activity.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id="
                                + activity.getApplicationContext().getPackageName())));
                break;
            }

            /* Open the web site. */
            default : {
                final var activity = this.activity;

                activity.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse(activity.getString(R.string.site_shaks))));
                break;
            }
        }
    }
}
