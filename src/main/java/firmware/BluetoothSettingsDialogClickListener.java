/*
 * Handles a button press on a dialog opened by HomeFragment, with the value code choosing the
 * action. Code 0 dismisses the dialog and stores the argument under "updateNews" in the fragment's
 * shared preferences, with the "updateAppNews" flag set. Any other code dismisses the dialog and
 * opens the system Bluetooth settings, with the argument attached as the device extra.
 */
package firmware;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;

import com.tellaren.shaksapp.ui.home.HomeFragment;

public final class BluetoothSettingsDialogClickListener implements DialogInterface.OnClickListener {
    // News title for case 0, device address otherwise
    public final String $argument;
    public final int value;
    public final HomeFragment this$0;

    public BluetoothSettingsDialogClickListener(HomeFragment homeFragment, String str, int i) {
        this.value = i;
        this.this$0 = homeFragment;
        this.$argument = str;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (this.value) {
            case 0: {
                dialog.dismiss();
                SharedPreferences preferences = this.this$0.preferences;
                SharedPreferences.Editor editor = preferences.edit();
                // apply() saves both keys together in one edit and does not block the calling
                // thread while writing.
                editor.putString("updateNews", this.$argument);
                editor.putBoolean("updateAppNews", true);
                editor.apply();
                return;
            }
            default:
                dialog.dismiss();
                this.this$0.startActivity(new Intent("android.settings.BLUETOOTH_SETTINGS")
                        .putExtra("android.bluetooth.device.extra.DEVICE", this.$argument));
                return;
        }
    }
}
