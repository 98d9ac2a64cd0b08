/*
 * Receives broadcasts and runs one of two stored Action2 callbacks, depending on whether
 * Utils.isOnline reports connectivity when the broadcast arrives. The setters replace either
 * callback at any time, and an unset callback is skipped.
 */
package com.dordavel.channel.plugin.android.view.youtube.player.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import function.Action2;

public class NetworkListener extends BroadcastReceiver {

    /**
     * Both fields start null, so broadcasts do nothing until a setter supplies a callback.
     */
    private Action2 onNetworkAvailable;
    private Action2 onNetworkUnavailable;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Each broadcast runs at most one callback, chosen by Utils.isOnline.
        if (Utils.isOnline(context)) {
            if (onNetworkAvailable != null) {
                onNetworkAvailable.call();
            }
        } else if(onNetworkUnavailable != null) {
            onNetworkUnavailable.call();
        }
    }

    /**
     * Passing null stops this callback from being run.
     */
    public void setOnNetworkAvailable(Action2 onNetworkAvailable) {
        this.onNetworkAvailable = onNetworkAvailable;
    }

    /**
     * As with the online setter, passing null silences the offline callback.
     */
    public void setOnNetworkUnavailable(Action2 onNetworkUnavailable) {
        this.onNetworkUnavailable = onNetworkUnavailable;
    }
}
