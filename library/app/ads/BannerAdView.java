/*
 * Banner view created from a context, passing 0 as the superclass constructor's second argument.
 */
package app.ads;

import android.content.Context;

import androidx.annotation.RecentlyNonNull;

import com.google.android.gms.ads.d_2;
import com.google.android.gms.common.internal.i_2;

public final class BannerAdView extends d_2 {

    public BannerAdView(@RecentlyNonNull Context context) {
        super(context, 0);
        i_2.i(context, "Context cannot be null");
    }
}
