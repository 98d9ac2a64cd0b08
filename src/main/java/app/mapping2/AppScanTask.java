package app.mapping2;

import android.app.Activity;
import android.view.View;

import com.tellaren.shaksapp.ui.hub.GameListFragment;

import java.util.ArrayList;

/**
 * b() merges the app lists and passes them, with the view and fragment, to the UI thread.
 */
public final class AppScanTask
extends li.g_2
implements ki.a_2 {
    public final GameListFragment fragment;
    public final View view;

    public AppScanTask(GameListFragment fragment, View view) {
        super(0);
        this.fragment = fragment;
        this.view = view;
    }

    @Override
    public Object b() {
        ArrayList allApps = new ArrayList<>();
        // Ranked apps come first and excluded apps follow.
        allApps.addAll(AppListManager.rankedApps);
        allApps.addAll(AppListManager.excludedApps);
        Activity activity = this.fragment.requireActivity();
        View view = this.view;
        GameListFragment fragment = this.fragment;
        activity.runOnUiThread(new androidx.emoji2.text.e_2(view, fragment, allApps));
        return zh.h_2.a;
    }
}
