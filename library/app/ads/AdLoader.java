/*
 * The Builder obtains its loader by running an AdLoaderRequest made from the registry's client
 * factory, the context, the string argument and a new v8_2 instance, executed with the context and
 * false. AdLoader itself only keeps the context, manager and options handed to its constructor.
 */
package app.ads;

import android.content.Context;

import androidx.annotation.RecentlyNonNull;

import com.google.android.gms.common.internal.i_2;
import com.google.android.gms.internal.ads.l4_2;
import com.google.android.gms.internal.ads.o4_2;
import com.google.android.gms.internal.ads.v8_2;

import java.util.Objects;

import app.listener.AdLoaderRequest;
import app.listener.AdsRegistry;
import app.listener.ClientFactory;
import app.listener.LoaderConfig;

public class AdLoader {
    public final l4_2 adManager;
    public final Context context;
    public final LoaderConfig options;

    public AdLoader(Context context, l4_2 adManager, LoaderConfig options) {
        this.context = context;
        this.adManager = adManager;
        this.options = options;
    }

    public static class Builder {
        public final Context context;
        public final o4_2 adLoader;

        public Builder(@RecentlyNonNull Context context2, @RecentlyNonNull String str) {
            i_2.i(context2, "context cannot be null");
            Context context3 = context2;
            ClientFactory factory = AdsRegistry.instance.clientFactory;
            v8_2 adapterCreator = new v8_2();
            // Throws NullPointerException when the registry has no client factory, before any
            // request is built or executed.
            Objects.requireNonNull(factory);
            // The request's result is cast to o4_2, so a result of any other type throws
            // ClassCastException here.
            o4_2 loader = (o4_2) new AdLoaderRequest(factory, context2, str, adapterCreator).execute(context2, false);
            this.context = context3;
            this.adLoader = loader;
        }

    }
}
