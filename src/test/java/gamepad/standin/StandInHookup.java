package gamepad.standin;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.hardware.input.InputManager;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Parcelable;
import android.view.InputDevice;

import gamepad2.Gamepad;
import gamepad2.GamepadAdminList;

import java.io.FilterInputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.PipedInputStream;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.locks.LockSupport;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.InputDeviceBuilder;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothSocket;
import org.robolectric.util.ReflectionHelpers;

/** Joins a GamepadStandIn to the app through Robolectric's Bluetooth, input and USB shadows. */
public final class StandInHookup {
    private static final Set<BluetoothDevice> bonded = new HashSet<>();
    private static int nextInputId = 20;
    private static volatile int generation;
    public static final String BRANDS = "{\"0304\":{\"name\":\"SHAKS S3i\",\"fwLastVersion\":300020,"
            + "\"fwScreenshot\":300010,\"fwMultiMapping\":300009,\"fwSleeptime\":300001,\"fwNameChange\":300030,"
            + "\"fwCalibration\":300005,\"fwTurbo\":300001,\"fwAddress\":\"https://example.invalid/fw_s3i\"},\"0000\":{\"name\":\"Unknown\"}}";

    /** Sets up GamepadAdminList's services the way MainActivity does. */
    public static void initAdminList() {
        generation++;
        Context ctx = RuntimeEnvironment.getApplication();
        com.google.firebase.FirebaseApp.initializeApp(ctx);
        BluetoothAdapter adapter = ((BluetoothManager) ctx.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        shadowOf(adapter).setEnabled(true);
        GamepadAdminList.INSTANCE.setBluetoothAdapter(adapter);
        GamepadAdminList.INSTANCE.setUsbManager((UsbManager) ctx.getSystemService(Context.USB_SERVICE));
        // An earlier test's pads stop their reader threads, which would move Robolectric's clock on.
        for (gamepad2.Gamepad g : new java.util.ArrayList<>(GamepadAdminList.INSTANCE.getGamepads().values())) {
            g.listener = null;
            g.disconnect();
        }
        GamepadAdminList.INSTANCE.getGamepads().clear();
        GamepadAdminList.INSTANCE.setDefaultAddress(null);
        bonded.clear();
        // Remote Config "gamepad_brands": model "0304" and the fallback "0000" (read once, at class init)
        java.util.Map<String, Object> rc = new java.util.HashMap<>();
        rc.put("gamepad_brands", BRANDS);
        com.google.firebase.remoteconfig.FirebaseRemoteConfig.getInstance().setDefaultsAsync(rc);
    }

    /** A bonded Bluetooth device for the pad, plus the input device Android makes for it. */
    public static BluetoothDevice pairBluetooth(GamepadStandIn pad, String address, boolean inputDevice) {
        return pairBluetooth(pad, address, inputDevice ? InputDevice.SOURCE_GAMEPAD : 0);
    }

    /** The same, its input device (if sources is not 0) a gamepad or, as for a pad in touch mode, a touch screen. */
    public static BluetoothDevice pairBluetooth(GamepadStandIn pad, String address, int sources) {
        BluetoothDevice device = ShadowBluetoothDevice.newInstance(address);
        shadowOf(device).setName(pad.name);
        shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
        bonded.add(device);
        shadowOf(GamepadAdminList.INSTANCE.getBluetoothAdapter()).setBondedDevices(new HashSet<>(bonded));
        if (sources != 0) {
            InputManager im = RuntimeEnvironment.getApplication().getSystemService(InputManager.class);
            InputDevice input = InputDeviceBuilder.newBuilder().setId(nextInputId++).setName(pad.name)
                    .setSources(sources).setControllerNumber(1).build();
            shadowOf(im).addInputDevice(input);
        }
        return device;
    }

    /**
     * After gamepad.connect(): the pad answers on the RFCOMM socket the app opened. It reads as
     * soon as bytes arrive: a pipe's reader otherwise wakes only on a flush or once a second (the
     * app never flushes), while a connected pad's read loop moves Robolectric's clock on.
     */
    public static void attachBluetooth(Gamepad gamepad, GamepadStandIn pad) {
        BluetoothSocket socket = ReflectionHelpers.getField(gamepad.getConnectThread(), "socket");
        ShadowBluetoothSocket shadow = shadowOf(socket);
        PipedInputStream fromApp = shadow.getOutputStreamSink();
        pad.serveBluetooth(new FilterInputStream(fromApp) {
            @Override
            public int read(byte[] b) throws IOException {
                while (fromApp.available() == 0) {
                    if (!socket.isConnected()) return -1;
                    LockSupport.parkNanos(1_000_000);
                }
                return fromApp.read(b);
            }
        }, new FilterOutputStream(shadow.getInputStreamFeeder()) {
            @Override
            public void write(byte[] b, int off, int len) {
                try {
                    out.write(b, off, len);
                } catch (IOException closed) {
                    // the app closed the link: this answer is lost, the pad reads on
                }
            }
        });
    }

    /**
     * Serves each Bluetooth link the app opens to the pad at address, whichever Gamepad holds it,
     * as a paired pad answers each connect; until the next initAdminList.
     */
    public static void serveEachLink(String address, GamepadStandIn pad) {
        int run = generation;
        Thread watcher = new Thread(() -> {
            Object served = null;
            while (run == generation) {
                Gamepad gamepad = GamepadAdminList.INSTANCE.getGamepad(address);
                Object link = gamepad == null ? null : gamepad.getConnectThread();
                if (link != null && link != served) {
                    try {
                        attachBluetooth(gamepad, pad);
                        served = link;
                    } catch (RuntimeException closed) {
                        // the link closed before it was served
                    }
                }
                LockSupport.parkNanos(500_000);
            }
        });
        watcher.setDaemon(true);
        watcher.start();
    }

    /** A USB device from the pad's maker (vendor 0x0A12): interface 2 with IN endpoint 0 and OUT endpoint 1. */
    public static UsbDevice plugUsb(GamepadStandIn pad, boolean permission) {
        ShadowGamepadUsbConnection.pad = pad;
        UsbEndpoint in = new UsbEndpoint(0x81, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0);
        UsbEndpoint out = new UsbEndpoint(0x01, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0);
        UsbInterface[] interfaces = new UsbInterface[3];
        for (int i = 0; i < 3; i++) {
            interfaces[i] = new UsbInterface(i, 0, "if" + i, 0xFF, 0, 0);
            interfaces[i].setEndpoints(new Parcelable[]{in, out});
        }
        UsbConfiguration config = new UsbConfiguration(1, "c", 0, 0);
        config.setInterfaces(interfaces);
        UsbDevice.Builder builder = new UsbDevice.Builder("/dev/bus/usb/001/002", 0x0A12, 1, 0, 0, 0, "tellaren",
                pad.name, "1.0", new UsbConfiguration[]{config}, "1", false, false, false, false, false);
        UsbDevice device = builder.build(new android.hardware.usb.IUsbSerialReader.Stub() {
            @Override
            public String getSerial(String packageName) {
                return "1";
            }
        });
        shadowOf(GamepadAdminList.INSTANCE.getUsbManager()).addOrUpdateUsbDevice(device, permission);
        return device;
    }
}
