/*
 * Listener for ad display events: subclasses must handle shown, dismissed and failed-to-show,
 * while click, impression and full-screen dismissal default to no-ops.
 */
package app.ads;

import androidx.annotation.RecentlyNonNull;

import com.google.android.gms.ads.e_2;

public abstract class AdCallback {
    public void onAdClicked() {
    }

    public void onAdImpression() {
    }

    public abstract void onAdShown();
    public abstract void onAdDismissed();

    public void onAdDismissedFullScreen() {
    }

    public abstract void onAdFailedToShow(@RecentlyNonNull e_2 error);
}
