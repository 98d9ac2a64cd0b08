/*
 * Handles a button press on a HomeFragment dialog, with the value code picking one of three
 * actions; each first dismisses the dialog. Code 0 asks for the Bluetooth connect permission
 * through the fragment's launcher. Code 1 opens the system details page for this app's package.
 * Any other code opens a fixed web address in whatever activity handles VIEW.
 */
package firmware;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.tellaren.shaksapp.ui.home.HomeFragment;

public final class PermissionDialogClickListener implements DialogInterface.OnClickListener {
    // Selects which dialog action this listener performs
    public final int value;
    public final HomeFragment this$0;

    public PermissionDialogClickListener(HomeFragment homeFragment, int i) {
        this.value = i;
        this.this$0 = homeFragment;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (this.value) {
            case 0:
                dialog.dismiss();
                // The null second argument passes no launch options.
                this.this$0.permissionLauncher.launch("android.permission.BLUETOOTH_CONNECT", null);
                return;
            case 1:
                dialog.dismiss();
                this.this$0.startActivity(new Intent("android.settings.APPLICATION_DETAILS_SETTINGS",
                        Uri.parse("package:com.tellaren.shaksapp")));
                return;
            default:
                dialog.dismiss();
                this.this$0.startActivity(new Intent("android.intent.action.VIEW",
                        Uri.parse("https://files.example/ANDROID_APP%2FShootingPlus%20V3%20v3.0.1.452.apk?alt=media&token=DOWNLOAD_TOKEN")));
                return;
        }
    }
}
