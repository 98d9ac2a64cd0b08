/*
 * Defers a call to showGamepadOffDialog on the given navigation hub, keeping the name, id and icon
 * until run. The only constructor sets kind 0, and run does nothing for any other kind.
 */
package app.mapping2;

import android.graphics.drawable.Drawable;

import com.tellaren.shaksapp.ui.hub.navigation_hub;

public final class DeferredTask implements Runnable {
    public final int kind;
    public final Object target;
    public final Object arg1;
    public final Object arg2;
    public final Object arg3;

    @Override
    public final void run() {
        // Arguments are stored as Object and cast back per kind, so each cast must match what the
        // constructor stored.
        switch (this.kind) {
            case 0: {
                navigation_hub hub = (navigation_hub) this.target;
                String name = (String) this.arg1;
                String id = (String) this.arg2;
                Drawable icon = (Drawable) this.arg3;
                hub.showGamepadOffDialog(name, id, icon);
                return;
            }
        }
    }

    public DeferredTask(navigation_hub hub, String name, String id, Drawable icon) {
        this.kind = 0;
        this.target = hub;
        this.arg1 = name;
        this.arg2 = id;
        this.arg3 = icon;
    }

}
