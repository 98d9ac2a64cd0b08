package gamepad.standin;

import android.app.PendingIntent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowUsbManager;

/**
 * UsbManager whose permission request (Robolectric 4.18.1's ShadowUsbManager has none) is kept:
 * a test answers it as the system does, by granting the device and sending the PendingIntent.
 */
@Implements(UsbManager.class)
public class ShadowGamepadUsbManager extends ShadowUsbManager {
    public UsbDevice requestedDevice;
    public PendingIntent answer;

    @Implementation
    protected void requestPermission(UsbDevice device, PendingIntent pi) {
        requestedDevice = device;
        answer = pi;
    }
}
