/*
 * Builds ad request settings: the Builder fills a RequestParams with test devices and per-adapter
 * network extras, and the config's constructor wraps them in a RequestData.
 */
package app.ads;

import android.os.Bundle;

import androidx.annotation.RecentlyNonNull;

import com.google.ads.mediation.admob.AdMobAdapter;

import app.listener.RequestData;
import app.listener.RequestParams;

public class AdRequestConfig {

    public final RequestData adRequest;

    public AdRequestConfig(@RecentlyNonNull Builder builder) {
        this.adRequest = new RequestData(builder.requestConfig);
    }

    public static class Builder {
        public final RequestParams requestConfig = new RequestParams();

        public Builder() {
            // Every new builder starts with this fixed test-device entry, so it is sent unless
            // later removed.
            requestConfig.testDevices.add("B3EEABB8EE11C2BE770B684D95219ECB");
        }

        @RecentlyNonNull
        public Builder addNetworkExtras(@RecentlyNonNull Class<Object> adapter, @RecentlyNonNull Bundle networkExtras) {
            requestConfig.networkExtras.putBundle(adapter.getName(), networkExtras);
            // Extras are keyed by adapter class name, so a later bundle for the same adapter
            // replaces the earlier one; only AdMob extras with _emulatorLiveAds true drop the
            // default test device.
            if (adapter.equals(AdMobAdapter.class) && networkExtras.getBoolean("_emulatorLiveAds")) {
                requestConfig.testDevices.remove("B3EEABB8EE11C2BE770B684D95219ECB");
            }
            return this;
        }

    }
}
