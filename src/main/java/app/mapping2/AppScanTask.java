package app.mapping2;

import android.app.Activity;
import android.view.View;

import com.tellaren.shaksapp.ui.hub.GameListFragment;

import java.util.ArrayList;

/**
 * invoke() merges the app lists and passes them, with the view and fragment, to the UI thread.
 */
public final class AppScanTask
extends kotlin.jvm.internal.Lambda<kotlin.Unit>
implements kotlin.jvm.functions.Function0<kotlin.Unit> {
    public final GameListFragment fragment;
    public final View view;

    public AppScanTask(GameListFragment fragment, View view) {
        super(0);
        this.fragment = fragment;
        this.view = view;
    }

    @Override
    public kotlin.Unit invoke() {
        ArrayList<android.content.pm.ApplicationInfo> allApps = new ArrayList<>();
        // Ranked apps come first and excluded apps follow.
        allApps.addAll(AppListManager.INSTANCE.getRankedApps());
        allApps.addAll(AppListManager.INSTANCE.getExcludedApps());
        Activity activity = this.fragment.requireActivity();
        View view = this.view;
        GameListFragment fragment = this.fragment;
        // The show-all button hides itself and the list shows every app.
        activity.runOnUiThread(() -> { view.setVisibility(View.GONE); fragment.showAppList(allApps); });
        return kotlin.Unit.INSTANCE;
    }
}
