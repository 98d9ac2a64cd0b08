/*
 * Holds the shared state of one gamepad connection and leaves the transport work (connect,
 * disconnect, battery, brand, mode and config queries) to subclasses. Storing a value through
 * setBattery runs the observable property's hook, which turns it into a percentage and passes that
 * to the listener. findDevice matches the device name against the system's input devices and keeps
 * the hit for getDeviceId. Logging and battery reports go through the single listener field and
 * are dropped while it is null. CommandNames, shared through the static commands field, turns
 * command and mode bytes into text for logs.
 */
package gamepad;

import android.bluetooth.BluetoothDevice;
import android.hardware.usb.UsbDevice;
import android.view.InputDevice;

import java.util.Arrays;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.MutablePropertyReference1Impl;
import kotlin.properties.ObservableProperty;
import kotlin.reflect.KProperty;

public abstract class GamepadCore {

    /**
     * Every stored battery value goes through afterChange, which recomputes the percentage and
     * notifies the listener. It starts at 0.
     */
    public final ObservableProperty<Integer> batteryProperty = new ObservableProperty<Integer>(0) {
        @Override
        protected void afterChange(KProperty<?> property, Integer oldValue, Integer newValue) {
            // The value passed in is already stored, so computeBatteryPercent's own getBattery
            // call sees this same number; the local is the new battery value, not the voltage
            // field.
            int voltage = newValue;
            computeBatteryPercent(voltage);
        }
    };

    /**
     * A non-null value is all isBluetoothConnected checks; no method of this class assigns it.
     */
    public BluetoothDevice bluetoothDevice;
    public int channel;
    public String deviceName;
    public String description;
    /**
     * The single property reference passed as the key to getValue and setValue on batteryProperty;
     * getBattery and setBattery both take it at index 0.
     */
    public static final KProperty<?>[] properties = {
        new MutablePropertyReference1Impl(GamepadCore.class, "battery", "getBattery()I", 0)
    };

    /**
     * Shared instance used only to name bytes; its constructor ignores the marker argument, so
     * null is accepted.
     */
    public static final CommandNames commands = new CommandNames(null);
    /**
     * Zero is read by getFirmwareVersion as not yet checked.
     */
    public int firmwareVersion;
    public InputDevice inputDevice;
    /**
     * While null, every log helper and every battery report returns without doing anything.
     */
    public GamepadCallbacks listener;
    /**
     * A non-null value is all isUsbConnected checks; no method of this class assigns it.
     */
    public UsbDevice usbDevice;
    public int voltage;
    /** The pad's mode (CMD_CHECK_MODE): 1 Android ... 5 Touch, 6 Switch; 0 until read. */
    public byte status;

    public GamepadCore() {
        InputDevice device = this.inputDevice;
        if (device != null) {
            device.getControllerNumber();
        }
        // Both strings start non-null, so findDevice's contains check and the log tags have a
        // value before setDeviceName runs.
        this.deviceName = new String();
        this.description = new String();
    }

    /** The log tag is the current device name, so it follows setDeviceName. */
    public final String getLogTag() {
        return deviceName;
    }

    /** Looks for an input device whose name contains the device name, highest id first. */
    public final int findDevice() {
        int[] ids = InputDevice.getDeviceIds();
        Intrinsics.checkNotNullExpressionValue(ids, "getDeviceIds()");
        Intrinsics.checkNotNullParameter(ids, "<this>");
        // An empty id list skips the reordering and falls straight through to return -1.
        if (ids.length != 0) {
            // Sorting works on a copy, so the array returned by getDeviceIds keeps its order.
            ids = Arrays.copyOf(ids, ids.length);
            Intrinsics.checkNotNullExpressionValue(ids, "copyOf(this, size)");
            Intrinsics.checkNotNullParameter(ids, "<this>");
            // A single id needs no reordering.
            if (ids.length > 1) {
                Intrinsics.checkNotNullParameter(ids, "<this>");
                Arrays.sort(ids);
                Intrinsics.checkNotNullParameter(ids, "<this>");
                // Sorted ascending, then reversed in place by swapping mirror pairs, where
                // lastFront is the last index of the front half; e.g. ids [3, 7, 5, 9] sort to [3,
                // 5, 7, 9], lastFront is 1, and swapping 0 with 3 and 1 with 2 gives [9, 7, 5, 3];
                // with an odd length the middle id stays put.
                int lastFront = ids.length / 2 - 1;
                if (lastFront >= 0) {
                    Intrinsics.checkNotNullParameter(ids, "<this>");
                    int back = ids.length - 1;
                    for (int front = 0; front <= lastFront; front++) {
                        int swap = ids[front];
                        ids[front] = ids[back];
                        ids[back] = swap;
                        back--;
                    }
                }
            }
        }
        for (int id : ids) {
            // getDevice returns null for an id with no device, so such ids are skipped; it is
            // looked up again for the name and for the stored device.
            if (InputDevice.getDevice(id) != null) {
                String name = InputDevice.getDevice(id).getName();
                Intrinsics.checkNotNullExpressionValue(name, "getDevice(id).name");
                // Case-sensitive substring match; since ids run from highest down, the highest id
                // among several matching devices wins.
                if (name.contains(this.deviceName)) {
                    logInfo(Intrinsics.stringPlus("InputID: ", id));
                    // Keeping the device here is what getDeviceId later reports.
                    this.inputDevice = InputDevice.getDevice(id);
                    return id;
                }
            }
        }
        // No match leaves inputDevice as it was.
        return -1;
    }

    public final int getBattery() {
        // Reads the value last stored by setBattery, or 0 before any.
        return this.batteryProperty.getValue(this, properties[0]);
    }

    /** Converts the stored battery voltage to a percentage and reports it. */
    public final float computeBatteryPercent(int voltage) {
        float percent = 100;
        // Only the argument is tested against 5000; above it the method reports 1000 instead of a
        // clamped percentage.
        if (voltage > 5000) {
            percent = 1_000;
        } else {
            // The percentage comes from the stored battery value, not the argument, and each 11
            // units above 3000 add one percent: 3550 gives (3550 - 3000) / 11 = 50.0, 4100 or more
            // clamps to 100, and anything below 3000 clamps to 0.
            percent = (((float) getBattery()) - 3_000) / 11;
            if (percent < 0.0f) {
                percent = 0.0f;
            }
            if (percent > 100) {
                percent = 100;
            }
        }
        // The result is returned even when no listener is set.
        GamepadCallbacks cb = this.listener;
        if (cb != null) {
            cb.onBatteryChanged(this, percent);
        }
        return percent;
    }

    public final int getFirmwareVersion() {
        int fw = this.firmwareVersion;
        // Zero counts as never read: an error is logged through the listener and 0 is still
        // returned, so callers must test for 0 themselves.
        if (fw == 0) {
            logError("Not Checked Firmware Version");
            fw = 0;
        }
        return fw;
    }

    public final int getDeviceId() {
        InputDevice id = this.inputDevice;
        // Stays -1 until findDevice has matched a device, the same value findDevice returns on a
        // miss.
        return id == null ? -1 : id.getId();
    }

    public final boolean isBluetoothConnected() {
        return this.bluetoothDevice != null;
    }

    public final boolean isUsbConnected() {
        return this.usbDevice != null;
    }

    /**
     * The first argument is passed on as the log tag, unlike logInfo and logError, which tag with
     * deviceName.
     */
    public final void logDebug(String unknownFirmware, String message) {
        Intrinsics.checkNotNullParameter(message, "message");
        GamepadCallbacks cb = this.listener;
        if (cb != null) {
            // Priority 3; logInfo and logInfoTagged send 4 and logError sends 5.
            cb.onLog(3, unknownFirmware, message);
        }
    }

    public final void logInfo(String message) {
        Intrinsics.checkNotNullParameter(message, "message");
        GamepadCallbacks cb = this.listener;
        if (cb != null) {
            cb.onLog(4, this.deviceName, message);
        }
    }

    public final void logInfoTagged(String tag, String message) {
        Intrinsics.checkNotNullParameter(tag, "tag");
        Intrinsics.checkNotNullParameter(message, "message");
        GamepadCallbacks cb = this.listener;
        if (cb != null) {
            cb.onLog(4, tag, message);
        }
    }

    public final void logError(String message) {
        GamepadCallbacks cb = this.listener;
        if (cb != null) {
            cb.onLog(5, this.deviceName, message);
        }
    }

    public final void setBattery(int value) {
        // Setting goes through the property so afterChange runs, which recomputes and reports the
        // percentage even when the value is unchanged.
        this.batteryProperty.setValue(this, properties[0], Integer.valueOf(value));
    }

    public final void setDeviceName(String deviceName) {
        // Changes both the name findDevice matches against and the tag used by logInfo and
        // logError; it must not be null when findDevice runs, since contains throws on a null
        // argument.
        this.deviceName = deviceName;
    }

    /**
     * Transport work left to subclasses; nothing in this class calls these six methods.
     */
    public abstract void connect();

    public abstract void disconnect();

    public abstract void requestBattery();

    public abstract void checkDeviceConfigs();

    public abstract void checkGamepadBrand();

    public abstract void checkMode();

    /** Readable names for command and mode bytes. */
    public static final class CommandNames {
        public CommandNames(DefaultConstructorMarker marker) {
        }

        /**
         * Command bytes are signed in Java, so a wire value of 0x80 lands on case -128 and 0xFF on
         * case -1.
         */
        public final String commandName(byte command) {
            switch (command) {
                case -128:
                    return "CMD_ENABLE_IMU";
                case -127:
                    return "CMD_DISABLE_IMU";
                case -126:
                    return "CMD_QUERY_IMU";
                case -125:
                    return "CMD_SET_CHANNEL";
                case -124:
                    return "CMD_QUERY_FW_VERSION";
                case -123:
                    return "CMD_START_FW_UPGRADE";
                case -122:
                    return "CMD_SET_MODE_PC";
                case -121:
                    return "CMD_SET_MODE_GAME";
                case -120:
                    return "CMD_SET_MODE_ANDROID";
                case -119:
                    return "CMD_SET_MODE_CTV_SUMSUNG";
                case -118:
                    return "CMD_SET_MODE_CTV_LG";
                case -117:
                    return "CMD_GET_MODE";
                case -116:
                    return "CMD_GET_MODE_CTV";
                case -115:
                    return "CMD_ENABLE_UPDATE_MODE";
                case -114:
                    return "CMD_DISABLE_UPDATE_MODE";
                case -113:
                    return "CMD_UPGRADE_SUCCESS";
                case -112:
                    return "CMD_UPGRADE_FAILED";
                case -111:
                    return "CMD_VIBRATE_ON";
                case -110:
                    return "CMD_VIBRATE_OFF";
                case -109:
                    return "CMD_GET_BAT_V";
                case -108:
                    return "CMD_PARTITION_VERIFY_FAIL";
                case -107:
                    return "CMD_PARTITION_VERIFY_SUCCESS";
                case -106:
                    return "CMD_OTA_WRITTEN_BYTES";
                case -105:
                    return "CMD_OTA_DATA_RECEVIED";
                case -104:
                    return "CMD_ERROR_HEADER";
                case -103:
                    return "CMD_IMU_HID_TX";
                case -102:
                    return "CMD_SET_CALIBRATION_START";
                case -101:
                    return "CMD_SET_CALIBRATION_END";
                case -100:
                    return "CMD_SET_BUTTON";
                case -99:
                    return "CMD_SET_TURBO";
                case -98:
                    return "CMD_GET_CHANNEL";
                case -97:
                    return "CMD_CHECK_MODE";
                case -96:
                    return "CMD_RENAME_GAMEPAD";
                case -95:
                    return "CMD_SET_SLEEPTIME";
                case -94:
                    return "CMD_CHECK_CONTROLLER_DATA";
                case -93:
                    return "CMD_SET_LEDPOWER";
                case -92:
                    return "CMD_GET_MFI_STATUS";
                case -91:
                    return "CMD_SET_TOUCH";
                case -90:
                    return "CMD_GET_TOUCH";
                case -89:
                    return "CMD_GET_USB_STATUS";
                case -88:
                    return "CMD_TOUCH_RECOGNIZE";
                case -87:
                    return "EVT_KEY_PRESSED";
                case -86:
                    return "CMD_SEND_TRIGGER_ACTIVE_THRESHOLD";
                case -85:
                    return "CMD_CALIBRATION";
                case -84:
                    return "CMD_REMOVE_HOST";
                case -83:
                    return "CMD_SET_HAPTIC_BUTTONS";
                case -82:
                    return "CMD_SET_TOUCH_LONG";
                case -81:
                    return "CMD_SET_CUSTOM_BUTTON";
                case -80:
                    return "CMD_SET_TEMP_SETTING";
                case -79:
                    return "CMD_SET_MULTI_FUNC";
                case -78:
                    return "CMD_GET_HAPTIC_BUTTONS";
                case -77:
                    return "CMD_GET_CUSTOM_BUTTON";
                case -64:
                    return "CMD_SET_WAKEUP_HOST";
                case -63:
                    return "CMD_FW_UPGRADE";
                case -62:
                    return "CMD_SET_MODE";
                case -5:
                    return "CMD_FACTORY_RESET";
                case -2:
                    return "CMD_CHECK_DEBUG";
                case -1:
                    return "CMD_CHECK_BRAND";
                default:
                    // Unlisted bytes, including the gaps from -76 to -65 and -61 to -6, print in
                    // signed hex: 16 gives UNKNOWN(10) and -16 gives UNKNOWN(-10).
                    String hex = Integer.toString(command, 16);
                    Intrinsics.checkNotNullExpressionValue(hex, "toString(this, checkRadix(radix))");
                    return "UNKNOWN(" + hex + ")";
            }
        }

        public final String modeName(byte mode) {
            // Only modes 1 to 6 are named; any other byte prints in signed hex, e.g. 0 gives MODE0
            // UNKNOWN, 7 gives MODE7 UNKNOWN and -1 gives MODE-1 UNKNOWN.
            switch (mode) {
                case 1:
                    return "MODE1 Android";
                case 2:
                    return "MODE2 Windows";
                case 3:
                    return "MODE3 iOS";
                case 4:
                    return "MODE4 Linux";
                case 5:
                    return "MODE5 Touch";
                case 6:
                    return "MODE6 SWITCH";
                default:
                    String hex = Integer.toString(mode, 16);
                    Intrinsics.checkNotNullExpressionValue(hex, "toString(this, checkRadix(radix))");
                    return "MODE" + hex + " UNKNOWN";
            }
        }
    }
}
