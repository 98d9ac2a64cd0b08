package gamepad.standin;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Routes the app's USB bulk transfers to the attached GamepadStandIn (OUT: commands, IN: reports). */
@Implements(UsbDeviceConnection.class)
public class ShadowGamepadUsbConnection {
    /**
     * Set by StandInHookup.plugUsb; bulkTransfer dereferences it, so a pad must be plugged before
     * any transfer.
     */
    public static GamepadStandIn pad;

    @Implementation
    protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int length, int timeout) {
        if (endpoint.getDirection() == UsbConstants.USB_DIR_OUT) {
            // Only the first length bytes are copied, so the pad never sees stale bytes past the
            // transfer in a reused buffer.
            pad.usbOut(java.util.Arrays.copyOf(buffer, length));
            return length;
        }
        return pad.usbIn(buffer, length, timeout);
    }

    @Implementation
    protected boolean claimInterface(UsbInterface intf, boolean force) {
        return true;
    }

    @Implementation
    protected void close() {
    }
}
