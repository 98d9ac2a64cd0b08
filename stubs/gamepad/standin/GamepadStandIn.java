// Stand-in for the gamepad itself (a device, not a library): answers the command protocol that
// gamepad2.Gamepad (Bluetooth RFCOMM stream) and gamepad2.UsbGamepadThread (USB bulk packets)
// speak, from the state it holds. Tests and runs hook it to Robolectric's Bluetooth socket streams
// (serveBluetooth) and to a UsbDeviceConnection shadow (usbOut/usbIn).
package gamepad.standin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class GamepadStandIn {
    public String name = "SHAKS S3i";
    public int batteryMv = 3850;
    public int firmwareVersion = 300017;
    public int mode = 1;
    public int channel = 3;
    public int voltage = 4;
    public int sleeptime = 5;
    public int ledBrightness = 15;
    public byte[] config = {1, 2, 3, 4};
    public byte[] touchData = {0, 0x10, 0x20};
    /** Answers to 0xB3 (custom buttons: A..Select) and 0xB2 (haptic buttons: A..RB levels, LT, RT). */
    public byte[] customButtons = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9};
    public byte[] hapticButtons = {0, 0, 0, 0, 0, 0, -1, -1};
    /** Every command the pad received, one array per command (BT) or packet (USB). */
    public final List<byte[]> received = new ArrayList<>();
    /** Firmware bytes received after CMD_ENABLE_UPDATE_MODE (0x8D). */
    public final ByteArrayOutputStream firmware = new ByteArrayOutputStream();
    public boolean hostRemoved;

    private OutputStream toApp;
    private boolean firmwareMode;
    /** A touch write (0xA5) goes on: the app sends it in 16-byte pieces, the last one shorter. */
    private boolean touchWrite;
    private final LinkedBlockingQueue<byte[]> usbReports = new LinkedBlockingQueue<>();

    // ---- Bluetooth: a byte stream, replies framed [cmd, 0, len, payload] ----

    /** Reads the app's commands from fromApp on a daemon thread and writes replies to toApp. */
    public void serveBluetooth(InputStream fromApp, OutputStream toApp) {
        this.toApp = toApp;
        Thread t = new Thread(() -> {
            byte[] buf = new byte[2048];
            try {
                int n;
                while ((n = fromApp.read(buf)) > 0) {
                    onBluetoothBytes(buf, n);
                }
            } catch (IOException ignored) {
                // the app closed the socket
            }
        }, "GamepadStandIn-BT");
        t.setDaemon(true);
        t.start();
    }

    synchronized void onBluetoothBytes(byte[] buf, int n) throws IOException {
        int i = 0;
        while (i < n) {
            if (firmwareMode) {
                firmware.write(buf, i, n - i);
                return;
            }
            if (touchWrite) {
                received.add(java.util.Arrays.copyOf(buf, n));
                touchWrite = n % 16 == 0;
                return;
            }
            int cmd = buf[i] & 0xFF;
            int len = cmd == 0xA5 ? n - i : cmd == 0x91 || cmd == 0xAB ? 3 : (cmd == 0xA1 || cmd == 0xA3 || cmd == 0xA8 || cmd == 0xC2) ? 2 : 1;
            if (i + 1 < n) len = cmd == 0x9C ? (buf[i + 1] == 3 || buf[i + 1] == 5 ? 3 : 2) : cmd == 0xB1 ? 4 : (cmd == 0xAF || cmd == 0xAD) ? 2 + buf[i + 1] : len;
            len = Math.min(len, n - i);
            touchWrite = cmd == 0xA5 && len % 16 == 0;
            byte[] packet = new byte[len];
            System.arraycopy(buf, i, packet, 0, len);
            i += len;
            received.add(packet);
            byte[] reply = answer(cmd, packet.length > 1 ? packet[1] : 0, packet);
            if (reply != null) {
                sendBluetooth(cmd, reply);
            }
        }
    }

    private byte[] answer(int cmd, byte value, byte[] packet) {
        switch (cmd) {
            case 0x84: return String.format("%06d", firmwareVersion).getBytes(StandardCharsets.US_ASCII);
            case 0x93: return new byte[]{(byte) (batteryMv >> 8), (byte) batteryMv};
            case 0xFF: return new byte[]{(byte) channel, (byte) voltage};
            case 0x9F: return new byte[]{(byte) mode};
            case 0xA2: return config;
            case 0xA6: return touchData;
            case 0xB3: return customButtons;
            case 0xB2: return hapticButtons;
            case 0xA1: sleeptime = value & 0xFF; return new byte[0];
            case 0xA3: ledBrightness = value & 0xFF; return new byte[0];
            case 0xA8: case 0xC2: mode = value; return new byte[0];
            case 0xAC: hostRemoved = true; return new byte[0];
            case 0x8D: firmwareMode = true; return new byte[0];
            case 0x91: return null;
            default: return new byte[0];
        }
    }

    /** Writes one report [cmd, 0, len, payload] to the app. */
    public synchronized void sendBluetooth(int cmd, byte[] payload) throws IOException {
        byte[] out = new byte[payload.length + 3];
        out[0] = (byte) cmd;
        out[2] = (byte) payload.length;
        System.arraycopy(payload, 0, out, 3, payload.length);
        toApp.write(out);
        toApp.flush();
    }

    /** A key event (0xA9) with 7 key bytes; over USB it carries the battery level instead. */
    public void pressKeys(byte[] keys) throws IOException {
        if (toApp != null) {
            sendBluetooth(0xA9, keys);
        } else {
            usbReports.add(usbReport(0xA9, (byte) 2, (byte) (batteryMv >> 8), (byte) batteryMv));
        }
    }

    /** A short key event (0xA9) carrying the battery level in bytes 3-4. */
    public void reportBatteryEvent() throws IOException {
        sendBluetooth(0xA9, new byte[]{(byte) (batteryMv >> 8), (byte) batteryMv});
    }

    // ---- USB: packets [12|0x0A, header, cmd, len, ...] in, reports [0x0B, header, cmd, ...] out ----

    /** A packet the app wrote to the OUT endpoint. */
    public synchronized void usbOut(byte[] packet) {
        received.add(packet.clone());
        int cmd = packet[2] & 0xFF;
        if (packet[0] == 0x0A) {
            // long packet: [0x0A, hdr, cmd, len, seqHi, seqLo, 40 B]; echo the sequence number
            int len = packet[3] & 0xFF;
            if (cmd == 0xC1) {
                firmware.write(packet, 6, len);
            }
            usbReports.add(usbReport(cmd, (byte) len, packet[4], packet[5]));
            return;
        }
        byte value = packet[4];
        switch (cmd) {
            case 0x84: {
                byte[] v = String.format("%06d", firmwareVersion).getBytes(StandardCharsets.US_ASCII);
                byte[] r = usbReport(cmd, (byte) v.length);
                byte[] out = new byte[r.length + v.length];
                System.arraycopy(r, 0, out, 0, r.length);
                System.arraycopy(v, 0, out, 4, v.length);
                usbReports.add(out);
                break;
            }
            case 0x9F: usbReports.add(usbReport(cmd, (byte) 1, (byte) mode)); break;
            case 0xC2: mode = value; usbReports.add(usbReport(cmd, (byte) 0)); break;
            case 0x8D: firmwareMode = true; usbReports.add(usbReport(cmd, (byte) 1, (byte) 0)); break;
            case 0xA3: ledBrightness = value & 0xFF; usbReports.add(usbReport(cmd, (byte) 1, (byte) 0)); break;
            case 0xA1: sleeptime = value & 0xFF; usbReports.add(usbReport(cmd, (byte) 0)); break;
            case 0xA2: {
                byte[] r = usbReport(cmd, (byte) config.length);
                byte[] out = new byte[4 + config.length];
                System.arraycopy(r, 0, out, 0, 4);
                System.arraycopy(config, 0, out, 4, config.length);
                usbReports.add(out);
                break;
            }
            case 0x91: break;
            default: usbReports.add(usbReport(cmd, (byte) 0));
        }
    }

    private static byte[] usbReport(int cmd, byte... rest) {
        byte[] out = new byte[3 + rest.length];
        out[0] = 0x0B;
        out[1] = (byte) 0xF2;
        out[2] = (byte) cmd;
        System.arraycopy(rest, 0, out, 3, rest.length);
        return out;
    }

    /** The next report for the app's IN endpoint, copied into buf; -1 after timeoutMs with none. */
    public int usbIn(byte[] buf, int length, int timeoutMs) {
        try {
            byte[] r = usbReports.poll(timeoutMs, TimeUnit.MILLISECONDS);
            if (r == null) {
                return -1;
            }
            java.util.Arrays.fill(buf, 0, length, (byte) 0);
            int n = Math.min(length, r.length);
            System.arraycopy(r, 0, buf, 0, n);
            return n;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return -1;
        }
    }
}
