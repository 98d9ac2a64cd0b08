/*
 * Routes a click on a HomeFragment view to one of two fragment dialogs by value code. Code 0 shows
 * the app update dialog. Any other code shows the update dialog with the fragment's latest update
 * and its message.
 */
package firmware;

import android.view.View;

import com.tellaren.shaksapp.ui.home.HomeFragment;

public final class HomeViewClickListener implements View.OnClickListener {
    // Selects which click action this listener performs
    public final int value;
    public final HomeFragment this$0;

    public HomeViewClickListener(HomeFragment homeFragment, int i) {
        this.value = i;
        this.this$0 = homeFragment;
    }

    @Override
    public final void onClick(View view) {
        switch (this.value) {
            case 0:
                this.this$0.showAppUpdateDialog();
                return;
            default:
                this.this$0.showUpdateDialog(this.this$0.latestUpdate, this.this$0.latestUpdateMessage);
                return;
        }
    }
}
