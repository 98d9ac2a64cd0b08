/*
 * One click listener class serves three buttons of GameListFragment, chosen by kind. Kind 0 checks
 * the package-query permission and starts an app scan. Kind 1 merges the app lists on a background
 * thread through AppScanTask. Any other kind acts as a back press. It touches the fragment's views
 * and AppListManager's shared lists.
 */
package app.mapping2;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.tellaren.shaksapp.R;
import com.tellaren.shaksapp.ui.hub.GameListFragment;

public final class GameListClickListener
implements View.OnClickListener {
    public final int kind;
    public final GameListFragment fragment;

    public GameListClickListener(GameListFragment gameListFragment, int kind) {
        this.kind = kind;
        this.fragment = gameListFragment;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0: {
                GameListFragment fragment = this.fragment;
                // On API 30 and up, listing other apps needs QUERY_ALL_PACKAGES, while older
                // versions skip this check. A result of 0 is PackageManager.PERMISSION_GRANTED.
                if (Build.VERSION.SDK_INT >= 30) {
                    Activity activity = fragment.requireActivity();
                    String message = "checkPermission: " + "android.permission.QUERY_ALL_PACKAGES" + " // is Granted? "
                            + (activity.checkSelfPermission("android.permission.QUERY_ALL_PACKAGES") == 0);
                    FirebaseCrashlytics.getInstance().log("INFO: AppListManager: " + message);
                    if (activity.checkSelfPermission("android.permission.QUERY_ALL_PACKAGES") != 0) {
                        // Without the permission, the click only requests it and returns, so
                        // nothing is scanned until the button is pressed again.
                        fragment.requireActivity().requestPermissions(new String[]{"android.permission.QUERY_ALL_PACKAGES"}, 7025);
                        return;
                    }
                }
                // Before scanning, the UI switches to a busy state: it scrolls to the top, changes
                // the status text, hides scan and cancel, shows the spinner, and points the
                // show-all button at the fragment's listener.
                NestedScrollView mainLayout = fragment.mainLayout;
                mainLayout.fullScroll(View.FOCUS_UP);
                TextView messageStatus = fragment.messageStatus;
                messageStatus.setText(R.string.text_now_checking_app_list);
                Button buttonScan = fragment.buttonScan;
                buttonScan.setVisibility(View.GONE);
                Button buttonCancel = fragment.buttonCancel;
                buttonCancel.setVisibility(View.GONE);
                ProgressBar progressLoading = fragment.progressLoading;
                progressLoading.setVisibility(View.VISIBLE);
                Button buttonShowAllApps = fragment.buttonShowAllApps;
                buttonShowAllApps.setText(R.string.text_show_all_apps);
                Button buttonShowAllApps1 = fragment.buttonShowAllApps;
                buttonShowAllApps1.setOnClickListener(fragment.showAllAppsListener);
                // When a refresh is pending, the flag is cleared and both shared lists are emptied
                // before the scan. Otherwise the scan runs over the lists as they are.
                if (AppListManager.INSTANCE.getNeedsRefresh()) {
                    PackageManager packageManager = fragment.requireActivity().getPackageManager();
                    AppListManager.INSTANCE.setNeedsRefresh(false);
                    AppListManager.INSTANCE.getExcludedApps().clear();
                    AppListManager.INSTANCE.getRankedApps().clear();
                    AppListManager.scanInstalledApps(packageManager);
                } else {
                    PackageManager packageManager = fragment.requireActivity().getPackageManager();
                    AppListManager.scanInstalledApps(packageManager);
                }
                return;
            }
            case 1: {
                GameListFragment fragment = this.fragment;
                // The arguments mean: start now, non-daemon, default class loader, no name, and
                // priority -1, which leaves the default priority. This keeps the merge off the UI
                // thread.
                kotlin.concurrent.ThreadsKt.thread(true, false, null, null, -1, new AppScanTask(fragment, view));
                return;
            }
            // Every kind other than 0 and 1 lands here.
            default: {
                GameListFragment fragment = this.fragment;
                fragment.requireActivity().onBackPressed();
                return;
            }
        }
    }
}
