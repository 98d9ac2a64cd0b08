/*
 * Handles a dialog button click by dismissing the dialog and then starting one action chosen by
 * type. The constructor fixes type, and with it what target and value hold, so the casts in each
 * branch rely on that pairing.
 */
package app.mapping2;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import android.content.DialogInterface;

import com.tellaren.shaksapp.ui.hub.MappingListFragment;
import com.tellaren.shaksapp.ui.hub.navigation_hub;

import app.mapping.MappingDatabase;
import app.listeners.ClickTaskListener;

/**
 * One listener for three dialog actions. The constructor overload fixes type: 0 removes a local
 * mapping, 1 removes a server mapping, 2 likes a mapping through the hub.
 */
public final class DialogClickListener2 implements DialogInterface.OnClickListener {
    /**
     * Only the constructor sets it. Values 0, 1 and 2 are the only ones ever assigned.
     */
    public final int type;
    /**
     * A MappingListFragment for types 0 and 1, a navigation_hub for type 2.
     */
    public final Object target;
    public final String id;
    /**
     * A String package for type 0, a CharSequence package for type 1, or a Runnable passed on to
     * ClickTaskListener for type 2.
     */
    public final Object value;

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        switch (this.type) {
            case 0: {
                MappingListFragment fragment = (MappingListFragment) this.target;
                String key = this.id;
                String pkg = (String) this.value;
                // The dialog is dismissed before the fragment starts the removal.
                dialogInterface.dismiss();
                fragment.removeMapping(key, pkg);
                return;
            }
            case 1: {
                String id = this.id;
                CharSequence pkg = (CharSequence) this.value;
                MappingListFragment fragment = (MappingListFragment) this.target;
                dialogInterface.dismiss();
                // The outcome of the server removal goes to a MappingListCallback built with code
                // 2 for this fragment.
                MappingDatabase.removeServerMappingData(id, pkg, (com.google.android.gms.tasks.OnCompleteListener) new MappingListCallback(2, fragment));
                return;
            }
            // Reached by type 2, the only other value a constructor sets.
            default: {
                navigation_hub hub = (navigation_hub) this.target;
                String id = this.id;
                Runnable runnable = (Runnable) this.value;
                FirebaseCrashlytics.getInstance().log("INFO: NavigationHub: openPopupFirstMapping: yes");
                dialogInterface.dismiss();
                // Downloads the mapping by id with the flag set to true. ClickTaskListener
                // receives the hub, the id and the runnable.
                MappingDatabase.downloadMappingData(id, true, new ClickTaskListener(hub, id, runnable));
                return;
            }
        }
    }

    public DialogClickListener2(MappingListFragment fragment, String key, String pkg) {
        this.type = 0;
        this.target = fragment;
        this.id = key;
        this.value = pkg;
    }

    public DialogClickListener2(navigation_hub hub, String id, Runnable runnable) {
        this.type = 2;
        this.target = hub;
        this.id = id;
        this.value = runnable;
    }

    /**
     * Takes the same kind of fields as the first constructor but sets type 1. The argument order,
     * with the id first, is what tells the two overloads apart.
     */
    public DialogClickListener2(String id, CharSequence pkg, MappingListFragment fragment) {
        this.type = 1;
        this.id = id;
        this.value = pkg;
        this.target = fragment;
    }
}
