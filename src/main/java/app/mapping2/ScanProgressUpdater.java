/*
 * Applies one scan progress step to GameListFragment. When current equals total the scan is
 * treated as finished; otherwise the status shows the count so far.
 */
package app.mapping2;

import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tellaren.shaksapp.R;
import com.tellaren.shaksapp.ui.hub.GameListFragment;

public final class ScanProgressUpdater
implements Runnable {
    public final int current;
    public final int total;
    public final GameListFragment fragment;

    public ScanProgressUpdater(int current, int total, GameListFragment gameListFragment) {
        this.current = current;
        this.total = total;
        this.fragment = gameListFragment;
    }

    @Override
    public final void run() {
        int current = this.current;
        int total = this.total;
        GameListFragment fragment = this.fragment;
        // Finishing hides the spinner, shows the show-all button and lists only the ranked apps;
        // the excluded apps appear through show-all.
        if (current == total) {
            TextView messageStatus = fragment.messageStatus;
            messageStatus.setText(R.string.text_select_add_application);
            ProgressBar progressLoading = fragment.progressLoading;
            progressLoading.setVisibility(View.GONE);
            Button buttonShowAllApps = fragment.buttonShowAllApps;
            buttonShowAllApps.setVisibility(View.VISIBLE);
            fragment.showAppList(AppListManager.INSTANCE.getRankedApps());
        } else {
            ProgressBar progressLoading = fragment.progressLoading;
            progressLoading.setVisibility(View.VISIBLE);
            TextView messageStatus = fragment.messageStatus;
            // For example, current 12 and total 40 give the scanning string followed by " 12 /
            // 40".
            messageStatus.setText(fragment.getString(R.string.scanning) + " " + current + " / " + total);
        }
    }
}
