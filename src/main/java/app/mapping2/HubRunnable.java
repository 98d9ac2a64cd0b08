/*
 * Puts a first-like popup for mappings in front of a pending action. Kind 1 may run on any thread:
 * it checks the signed-in user and the stored preferences. It then either posts a kind 2 instance
 * to the UI thread to open the popup, or posts the action runnable directly. Kinds 0 and 2 open
 * the popup with the stored name, id, icon and runnable.
 */
package app.mapping2;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;

import app.mapping.MappingDatabase;

import com.tellaren.shaksapp.ui.hub.navigation_hub;

import java.util.Objects;
import java.util.Set;

public final class HubRunnable implements Runnable {
    public final int kind;
    public final navigation_hub hub;
    // Holds the name for kinds 0 and 2, the id for kind 1.
    public final String nameOrId;
    // Holds the id for kinds 0 and 2, the name for kind 1.
    public final String idOrName;
    public final Drawable icon;
    public final Runnable runnable;

    public HubRunnable(navigation_hub hub, String nameOrId, String idOrName, Drawable icon, Runnable runnable, int kind) {
        this.kind = kind;
        this.hub = hub;
        this.nameOrId = nameOrId;
        this.idOrName = idOrName;
        this.icon = icon;
        this.runnable = runnable;
    }

    /**
     * This is the kind 1 constructor, and its argument order differs from the general one. Here
     * nameOrId must be the mapping id.
     */
    public HubRunnable(String nameOrId, navigation_hub hub, Runnable runnable, String idOrName, Drawable icon) {
        this.kind = 1;
        this.nameOrId = nameOrId;
        this.hub = hub;
        this.runnable = runnable;
        this.idOrName = idOrName;
        this.icon = icon;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            // Kind 0 and the default branch do the same thing.
            case 0: {
                navigation_hub hub = this.hub;
                String name = this.nameOrId;
                String id = this.idOrName;
                Drawable icon = this.icon;
                Runnable runnable = this.runnable;
                hub.openFirstLikePopup(name, id, icon, runnable);
                return;
            }
            case 1: {
                String id = this.nameOrId;
                navigation_hub hub = this.hub;
                Runnable runnable = this.runnable;
                String name = this.idOrName;
                Drawable icon = this.icon;
                FirebaseUser currentUser = FirebaseAuth.getInstance().getCurrentUser();
                Boolean isRegisteredUser;
                // A missing user gives null and an anonymous user gives false; both fall through
                // to the plain runnable.
                if (currentUser == null) {
                    isRegisteredUser = null;
                } else {
                    isRegisteredUser = !currentUser.isAnonymous();
                }
                if (isRegisteredUser != null && isRegisteredUser) {
                    // The popup is also skipped unless MappingDatabase.isSecondaryId accepts the
                    // id and the id matches the stored service_mapping_id.
                    if (MappingDatabase.isSecondaryId(id)) {
                        SharedPreferences preferences = hub.preferences;
                        if (Objects.equals(preferences.getString("service_mapping_id", ""), id)) {
                            SharedPreferences preferences1 = hub.preferences;
                            Set<String> stringSet = preferences1.getStringSet("liked_mapping_id", java.util.Collections.emptySet());
                            // Offer the popup only for a mapping that is not liked yet
                            if (!(stringSet == null || stringSet.contains(id))) {
                                // A new kind 2 instance is posted instead of calling
                                // openFirstLikePopup here, so the popup opens on the UI thread;
                                // the runnable travels with it.
                                hub.requireActivity().runOnUiThread(new HubRunnable(hub, name, id, icon, runnable, 2));
                                return;
                            }
                        }
                    }
                }
                // Every path that does not show the popup ends here and runs the action on the UI
                // thread.
                hub.requireActivity().runOnUiThread(runnable);
                return;
            }
            default: {
                navigation_hub hub = this.hub;
                String name = this.nameOrId;
                String id = this.idOrName;
                Drawable icon = this.icon;
                Runnable runnable = this.runnable;
                hub.openFirstLikePopup(name, id, icon, runnable);
                return;
            }
        }
    }
}
