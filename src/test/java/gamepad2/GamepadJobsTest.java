package gamepad2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.os.Bundle;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.tellaren.shaksapp.R;

import gamepad.GamepadCallbacks;
import gamepad.GamepadCore;
import gamepad.standin.GamepadStandIn;
import gamepad.standin.ShadowGamepadUsbConnection;
import gamepad.standin.StandInHookup;

import java.io.IOException;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.util.ReflectionHelpers;

/** The gamepad jobs through the gamepad classes, with the gamepad stand-in on the other end. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowGamepadUsbConnection.class)
public class GamepadJobsTest {
    /**
     * A singleton shared by every test; only setUp's reset keeps tests apart.
     */
    private final GamepadAdminList gal = GamepadAdminList.INSTANCE;
    private final GamepadStandIn pad = new GamepadStandIn();
    /**
     * Written by reader threads while the test thread reads it, hence a copy-on-write list.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();
    /**
     * Each callback records one short string; data records only its length, so tests can match it
     * exactly, as with "data 7".
     */
    private final GamepadCallbacks recorder = new GamepadCallbacks() {
        public void onBatteryChanged(GamepadCore g, float level) { events.add("battery " + level); }
        public void onConnected(GamepadCore g) { events.add("connected"); }
        public void onDataReceived(GamepadCore g, byte[] data) { events.add("data " + data.length); }
        public void onDisconnected(GamepadCore g) { events.add("disconnected"); }
        public void onLog(int priority, String tag, String message) { }
    };
    /**
     * Key and touch reports record their length, and the battery level records its raw value, as
     * with "level 3850".
     */
    private final Gamepad.TouchListener touch = new Gamepad.TouchListener() {
        public void onData(byte[] data) { events.add("keys " + data.length); }
        public void onTouchData(byte[] data) { events.add("touch " + data.length); }
        public void onBatteryLevel(int raw) { events.add("level " + raw); }
    };

    @Before
    public void setUp() {
        StandInHookup.initAdminList();
    }

    /**
     * Polls every 20 ms, up to 250 times (about 5 s), then checks once more so that a condition
     * met on the last pass still passes.
     */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** Pairs and connects the stand-in over Bluetooth, as a screen does through the registry. */
    private Gamepad connectBluetooth() throws InterruptedException {
        // With true, an input device is made as well, as Android does for a paired pad.
        StandInHookup.pairBluetooth(pad, "00:1B:29:00:00:01", true);
        Gamepad g = gal.refreshAndGetGamepads()[0];
        g.listener = recorder;
        g.touchListener = touch;
        g.connect();
        // Must follow connect: it reads the socket of the connect thread that connect created.
        StandInHookup.attachBluetooth(g, pad);
        await(() -> g.status == 1 && g.channel == 3 && g.getFirmwareVersion() == 300017);
        return g;
    }

    @Test
    public void findsBondedPadsAndUsbPads() {
        StandInHookup.pairBluetooth(pad, "00:1B:29:00:00:01", false);
        // Each pairing takes the pad's current name, so the four bonded devices differ only in
        // name and address.
        pad.name = "Other pad";
        StandInHookup.pairBluetooth(pad, "AA:BB:CC:00:00:02", false);
        pad.name = "JGC100 pad";
        StandInHookup.pairBluetooth(pad, "00:1B:29:00:00:03", false);
        pad.name = "SHAKS S1 plus";
        StandInHookup.pairBluetooth(pad, "00:1B:29:00:00:04", false);
        UsbDevice usb = StandInHookup.plugUsb(pad, true);

        gal.refreshAndGetGamepads();

        // Of the four bonded pads, only the first is expected to be listed, after the USB pad,
        // which also becomes the default.
        assertEquals(List.of(usb.getDeviceName(), "00:1B:29:00:00:01"), gal.getAddressList());
        assertTrue(gal.getShaksDetected());
        assertEquals(usb.getDeviceName(), gal.getDefaultAddress());
    }

    @Test
    public void choosingAPadDropsTheOldOneAndTagsTheNew() throws Exception {
        Gamepad first = connectBluetooth();
        // Paired without an input device, and not connected.
        BluetoothDevice second = StandInHookup.pairBluetooth(pad, "00:1B:29:00:00:09", false);
        gal.refreshAndGetGamepads();

        Gamepad chosen = gal.selectGamepad(second.getAddress());

        assertNull(first.listener);
        assertFalse(first.isConnected());
        // Selecting a pad must tag crash reports with its address.
        assertEquals("00:1B:29:00:00:09", FirebaseCrashlytics.getInstance().customKeys.get("address"));
        assertEquals("SHAKS S3i", chosen.deviceName);
    }

    @Test
    public void connectsOverBluetoothAndQueriesThePad() throws Exception {
        // 5100 is 0x13EC: read as a signed byte, 0xEC is -20, which would give 0x13 × 256 − 20 =
        // 4844 instead of 5100.
        pad.batteryMv = 5100; // low byte 0xEC: read unsigned
        Gamepad g = connectBluetooth();
        await(() -> g.getBattery() == 5100);
        assertEquals(4, g.voltage);
        assertTrue(events.contains("connected"));
        assertTrue(g.isConnected());
    }

    @Test
    public void connectsOverUsbOncePermissionIsGranted() throws Exception {
        UsbDevice usb = StandInHookup.plugUsb(pad, false);
        Gamepad g = gal.refreshAndGetGamepads()[0];
        g.listener = recorder;
        // The request goes out without permission; the next two lines grant it in the shadow and
        // send the app's permission broadcast, as the system would.
        gal.requestUsbPermission(RuntimeEnvironment.getApplication(), usb);
        org.robolectric.Shadows.shadowOf(gal.getUsbManager()).addOrUpdateUsbDevice(usb, true);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.tellaren.hardware.permission")
                .putExtra(android.hardware.usb.UsbManager.EXTRA_PERMISSION_GRANTED, true));
        // Robolectric's paused main looper delivers the broadcast only when idled, so the receiver
        // that connects runs here.
        org.robolectric.shadows.ShadowLooper.idleMainLooper();

        await(() -> events.contains("connected"));
        g.queryFirmwareVersion(true);
        await(() -> g.firmwareVersion == 300017);
        g.sendStatusCommand((byte) 5);
        // Checks both ends: the app's status and the mode the pad took from the command.
        await(() -> g.status == 5 && pad.mode == 5);
        assertEquals("ACME Built-in", g.getModelName());
    }

    @Test
    public void sendsSetCommandsAsThePadExpects() throws Exception {
        Gamepad g = connectBluetooth();
        g.setSleeptime((byte) 200);
        g.setLedBrightness((byte) 9);
        await(() -> pad.sleeptime == 200 && pad.ledBrightness == 9);

        UsbDevice usb = StandInHookup.plugUsb(pad, true);
        // A second Gamepad built straight from the USB device, without the registry.
        Gamepad u = new Gamepad(usb);
        u.connect();
        u.sendStatusCommand((byte) 1);
        // Other packets reach the pad too, so the test looks for the 16-byte one with 0xC2 in its
        // third byte.
        await(() -> pad.received.stream().anyMatch(p -> p.length == 16 && p[2] == (byte) 0xC2));
        byte[] packet = pad.received.stream().filter(p -> p.length == 16 && p[2] == (byte) 0xC2).findFirst().get();
        assertArrayEquals(new byte[]{12, (byte) 0xF2, (byte) 0xC2, 1, 1}, java.util.Arrays.copyOf(packet, 5));
    }

    @Test
    public void parsesKeyTouchAndConfigReports() throws Exception {
        Gamepad g = connectBluetooth();
        pad.pressKeys(new byte[]{1, 0, 0, 0, 0, 0, 0});
        await(() -> events.contains("keys 7"));
        pad.sendBluetooth(0xA9, new byte[]{2, 0, 0, 0}); // a short key report: the reader goes on
        pad.reportBatteryEvent();
        await(() -> events.contains("level 3850"));
        pad.sendBluetooth(0xA6, new byte[]{1, 2, 3});
        // The "touch 6" and "data 7" events are awaited only after this call.
        g.checkDeviceConfigs();
        await(() -> events.contains("touch 6") && events.contains("data 7"));
    }

    /** One read that holds several reports: each is split by its own header. */
    @Test
    public void splitsEachReportOfOneReadByItsOwnHeader() throws Exception {
        Gamepad g = connectBluetooth();
        // Three reports packed into one read: 5 bytes at offset 0, 22 at 5, and 5 at 27, so 5 + 22
        // + 5 fills the 32 bytes exactly.
        byte[] read = new byte[32];
        read[0] = (byte) 0x93; read[2] = 2; read[3] = 0x0E; read[4] = 0x10;         // battery 3600
        read[5] = (byte) 0x96; read[8] = 6;                                        // 22-byte progress report
        read[27] = (byte) 0x93; read[29] = 2; read[30] = 0x0F; read[31] = (byte) 0xA0; // battery 4000
        BluetoothSocket socket = ReflectionHelpers.getField(g.getConnectThread(), "socket");
        org.robolectric.Shadows.shadowOf(socket).getInputStreamFeeder().write(read);
        // 4000 comes only from the last report; it is reached only if the 22-byte report's length
        // was honoured.
        await(() -> g.getBattery() == 4000);
    }

    /** A go-ahead for an install that came before the image was loaded does not block the next install. */
    @Test
    public void anInstallWithoutAnImageDoesNotBlockTheNext() throws Exception {
        Gamepad g = connectBluetooth();
        // The install starts before any image is set.
        g.installFirmware();
        // The image is ASCII text, so the pad's received firmware can be compared as a string.
        g.setFirmwareData("300020".getBytes(java.nio.charset.StandardCharsets.US_ASCII));
        g.sendCommand((byte) 0x8D);
        await(() -> "300020".equals(pad.firmware.toString()));
    }

    /** A pad out of range: its socket cannot be made. */
    @Implements(BluetoothDevice.class)
    public static class ShadowOutOfRangeDevice extends ShadowBluetoothDevice {
        @Implementation
        protected BluetoothSocket createInsecureRfcommSocketToServiceRecord(UUID uuid) throws IOException {
            throw new IOException("read failed, socket might closed or timeout");
        }
    }

    @Test
    @Config(shadows = ShadowOutOfRangeDevice.class)
    public void aPadOutOfRangeIsReportedDisconnected() {
        StandInHookup.pairBluetooth(pad, "00:1B:29:00:00:01", true);
        Gamepad g = gal.refreshAndGetGamepads()[0];
        g.listener = recorder;
        g.connect();
        // Checked with no await: connect must report the failure before it returns, and only as a
        // disconnect, never a connect.
        assertEquals(List.of("disconnected"), events);
        assertFalse(g.isConnected());
    }

    /** An unplugged default pad hands the default on to a pad still listed. */
    @Test
    public void anUnpluggedDefaultPadHandsTheDefaultOn() throws Exception {
        Gamepad g = connectBluetooth();
        UsbDevice usb = StandInHookup.plugUsb(pad, true);
        gal.refreshAndGetGamepads();
        // As in findsBondedPadsAndUsbPads, the USB pad takes the default over the connected
        // Bluetooth pad.
        assertEquals(usb.getDeviceName(), gal.getDefaultAddress());
        org.robolectric.Shadows.shadowOf(gal.getUsbManager()).removeUsbDevice(usb);
        // After the refresh, the default must move to the Bluetooth pad, which is still listed.
        gal.refreshAndGetGamepads();
        assertEquals(g, gal.getDefaultGamepad());
    }

    @Test
    public void unpairSendsRemoveHostAndDropsThePad() throws Exception {
        Gamepad g = connectBluetooth();
        g.removePair();
        await(() -> pad.hostRemoved);
        // Unpairing removes the pad from the registry's map under its address.
        assertFalse(gal.getGamepads().containsKey("00:1B:29:00:00:01"));
    }

    @Test
    public void firmwareTableReadsRemoteConfigWithFallback() {
        // (3, 4) finds the "0304" entry of the Remote Config defaults set in setUp.
        assertEquals("SHAKS S3i", GamepadBrands.getFirmwareString(3, 4, "name"));
        // (9, 9) has no entry, so the lookup falls back to the "0000" entry.
        assertEquals("Unknown", GamepadBrands.getFirmwareString(9, 9, "name"));
        assertEquals(R.raw.shaks_s3i_300017, GamepadBrands.getRawResourceId(3, 4));
        // The effective version is the entry's fwLastVersion, 300020, while the bundled image is
        // the 300017 one.
        assertEquals(300020, GamepadBrands.getEffectiveFirmwareVersion(3, 4));
        assertEquals("Select", GamepadBrands.getButtonSymbol(255));
    }

    @Test
    public void capabilitiesAndBatteryFollowTheTable() throws Exception {
        Gamepad g = connectBluetooth();
        assertTrue(g.supportsCalibration());
        assertTrue(g.isSleeptimeSupported());
        assertTrue(g.isFirmwareUpToDate());
        assertFalse(g.supportsNameChange());
        assertFalse(g.isFirmwareVersionOk());
        assertEquals("SHAKS S3i", g.getModelName());
        // Setting a raw battery value must reach the listener as a level, here 50.0 for 3550.
        g.setBattery(3550);
        assertTrue(events.contains("battery 50.0"));
        Bundle b = g.toBundle();
        // The bundle carries both the mode name and the raw battery value.
        assertEquals("Android", b.getString("mode"));
        assertEquals(3550, b.getInt("battery_raw"));
    }
}
