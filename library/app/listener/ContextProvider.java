/*
 * Supplies an Android Context by casting the injected InstanceProvider to AppContextProvider and
 * reading its context, so getContext() and get() return the same object.
 */
package app.listener;

import android.content.Context;

public final class ContextProvider implements ObjectFactory {
    public final InstanceProvider<Context> context;

    public ContextProvider(com.google.android.gms.internal.ads.pm module, InstanceProvider<Context> context) {
        this.context = context;
    }

    public final Context getContext() {
        // The cast throws ClassCastException if the provider passed in is not an
        // AppContextProvider.
        return ((AppContextProvider) context).getContext();
    }

    @Override
    public final Object get() {
        return ((AppContextProvider) context).getContext();
    }
}
