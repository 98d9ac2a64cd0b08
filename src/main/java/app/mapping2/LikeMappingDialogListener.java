/*
 * Handles the like button of the first-like popup. It closes that dialog and records the mapping
 * id as liked, both in preferences and in the hub's in-memory set. If the hub is still attached,
 * it then shows an info dialog. When a follow-up runnable was given, that dialog mentions the game
 * starting soon and hands the runnable to a dismiss listener.
 */
package app.mapping2;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;

import app.listeners.SignOutDialogListener;

import com.tellaren.shaksapp.R;
import com.tellaren.shaksapp.ui.hub.navigation_hub;

import java.util.LinkedHashSet;
import java.util.Set;

public final class LikeMappingDialogListener
implements DialogInterface.OnClickListener {
    public final navigation_hub hub;
    public final String id;
    public final CharSequence name;
    public final Drawable icon;
    public final Runnable runnable;

    public LikeMappingDialogListener(navigation_hub navigationHub, String string, CharSequence charSequence, Drawable drawable, Runnable runnable) {
        this.hub = navigationHub;
        this.id = string;
        this.name = charSequence;
        this.icon = drawable;
        this.runnable = runnable;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        navigation_hub hub = this.hub;
        String id = this.id;
        CharSequence name = this.name;
        Drawable icon = this.icon;
        Runnable runnable = this.runnable;
        FirebaseCrashlytics.getInstance().log("INFO: NavigationHub: openPopupFirstMapping: Delete in Added Games");
        dialogInterface.dismiss();
        SharedPreferences preferences = hub.preferences;
        SharedPreferences.Editor editor = preferences.edit();
        // A new set is written instead of editing the one from getStringSet, because
        // SharedPreferences expects that returned instance to stay unchanged. LinkedHashSet also
        // ignores an id that is already there.
        Set<String> likedIds = new LinkedHashSet<>();
        SharedPreferences preferences1 = hub.preferences;
        Set<String> stringSet = preferences1.getStringSet("liked_mapping_id", java.util.Collections.emptySet());
        if (stringSet != null) {
            likedIds.addAll(stringSet);
        }
        likedIds.add(id);
        editor.putStringSet("liked_mapping_id", likedIds);
        editor.apply();
        hub.likedMappingIds.add(id);
        // getContext and getString need an attached fragment, so the second dialog is skipped once
        // the hub is detached; the like has already been saved by then.
        if (hub.isAdded()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(hub.getContext());
            builder.setTitle(name);
            builder.setIcon(icon);
            StringBuilder message = new StringBuilder();
            message.append(hub.getString(R.string.text_not_liked_mapping_desc));
            // With a null runnable, only the description is shown and no dismiss listener is set.
            if (runnable != null) {
                message.append("\n");
                message.append(hub.getString(R.string.text_run_game_soon));
                builder.setOnDismissListener(new DismissActionListener(hub, runnable, 1));
            }
            builder.setMessage(message.toString());
            builder.setPositiveButton(android.R.string.ok, SignOutDialogListener.DISMISS_NAVIGATION_HUB);
            builder.create().show();
        }
    }
}
