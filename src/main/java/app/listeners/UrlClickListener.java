/*
 * Click listener that opens a fixed URL from the add-gamepad fragment in whatever app handles an
 * ACTION_VIEW intent.
 */
package app.listeners;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.tellaren.shaksapp.AddGamepadFragment;

public final class UrlClickListener implements View.OnClickListener {
    public final int action;
    public final AddGamepadFragment fragment;
    public final String url;

    /**
     * url is parsed only at click time. In GamepadClickListener this class is given a URL only
     * after it passes the null and blank checks.
     */
    public UrlClickListener(AddGamepadFragment fragment, String url, int action) {
        this.action = action;
        this.fragment = fragment;
        this.url = url;
    }

    @Override
    public final void onClick(View view) {
        // Both arms do the same thing, so action only records which button created the listener (0
        // for s2_ios, 1 for s5 in GamepadClickListener) and does not change the behaviour.
        switch(this.action) {
            case 0: {
                AddGamepadFragment fragment = this.fragment;
                String link = url;
                Uri parse = Uri.parse(link);
                fragment.startActivity(new Intent("android.intent.action.VIEW", parse));
                break;
            }
            default: {
                AddGamepadFragment fragment = this.fragment;
                String link = url;
                Uri parse = Uri.parse(link);
                fragment.startActivity(new Intent("android.intent.action.VIEW", parse));
                break;
            }
        }
    }

}
