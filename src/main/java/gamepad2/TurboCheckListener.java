/*
 * Packs eight checkbox states from an option list into one turbo bit mask and logs the mask to
 * Crashlytics. It then writes a marker byte 0x03 and the mask into the owner dialog's shared
 * settingBytes array. The offsets depend on how the device is connected and on owner.mode.
 */
package gamepad2;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import kotlin.jvm.internal.Intrinsics;

public final class TurboCheckListener implements OptionListAdapter.OnSelectionChangedListener {
    public final ButtonOptionDialog owner;
    public TurboCheckListener(ButtonOptionDialog owner) {
        this.owner = owner;
    }

    @Override
    public void onSelectionChanged(boolean[] values) {
        Intrinsics.checkNotNullParameter(values, "items");
        // Each selected item sets its own bit
        int turboCheck = 0;
        // values must hold at least eight entries, and entry n adds 2^n; with items 0, 2 and 7
        // checked, the mask is 1 + 4 + 128 = 133.
        if (values[0]) turboCheck++;
        if (values[1]) turboCheck += 2;
        if (values[2]) turboCheck += 4;
        if (values[3]) turboCheck += 8;
        if (values[4]) turboCheck += 16;
        if (values[5]) turboCheck += 32;
        if (values[6]) turboCheck += 64;
        if (values[7]) turboCheck += 128;
        String msg = Intrinsics.stringPlus("onPopupTurboOption: ", turboCheck);
        FirebaseCrashlytics.getInstance().log("INFO: ButtonOptionDialogFragment: " + msg);
        boolean isBluetooth = owner.deviceProfile != null && owner.deviceProfile.isBluetoothConnected();
        if (isBluetooth) {
            switch (owner.mode) {
                case 1: {
                    byte[] temp = owner.settingBytes;
                    temp[3] = (byte) 0x03;
                    // Masks above 127 wrap to a negative byte but keep the same bits; for example,
                    // 133 is stored as -123.
                    temp[4] = (byte) turboCheck;
                } break;
                case 0: {
                    byte[] temp = owner.settingBytes;
                    temp[1] = (byte) 0x03;
                    temp[2] = (byte) turboCheck;
                } break;
            }
        }
        // Over USB only mode 0 writes anything; other modes leave settingBytes unchanged.
        boolean isUsb = owner.deviceProfile != null && owner.deviceProfile.isUsbConnected();
        if (isUsb) {
            switch (owner.mode) {
                case 0:
                    byte[] temp = owner.settingBytes;
                    temp[0] = (byte) 0x03;
                    temp[1] = (byte) turboCheck;
                    break;
            }
        }
    }
}
