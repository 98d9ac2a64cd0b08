/*
 * Drives a USB link to a gamepad on its own thread. The constructor checks the vendor and
 * permission, then opens interface 2 with one OUT and one IN endpoint. run() claims the interface,
 * polls the IN endpoint and passes answers to handleResponse, which dispatches on the command byte
 * at index 2. Outgoing commands use 16-byte short packets, or 46-byte long packets that carry
 * longData in 40-byte chunks. sendLongEvent sends chunk 0 and each chunk's answer triggers the
 * next. gamepad.busy is set on every send and cleared on every handled answer.
 */
package gamepad2;

import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import gamepad.GamepadCallbacks;
import gamepad.GamepadCore;
import kotlin.ExceptionsKt;
import kotlin.Unit;
import kotlin.collections.ArraysKt;
import kotlin.concurrent.ThreadsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.text.Charsets;
import app.listeners.AppLogger;
import app.listeners.StringFormatter;

import java.util.Arrays;

public final class UsbGamepadThread extends Thread {
    public final Gamepad gamepad; // Current Gamepad(Parent)
    public final UsbManager usbManager;

    public UsbDevice device;
    public UsbDeviceConnection connection;
    public UsbInterface dataInterface;
    public UsbEndpoint outEndpoint, inEndpoint;
    public int maxPacketSize;

    /**
     * started gates both start() and the receive loop. sending is set by a retry task so that only
     * one resend is pending, and it is cleared by the next successful transfer.
     */
    public boolean started, sending;

    public final byte[] sendBuffer;
    /**
     * pendingData, when set, supplies the new status byte in the -62 answer. longData holds the
     * payload of the current long transfer and starts empty.
     */
    public byte[] pendingData, longData = new byte[0];

    /**
     * A long packet is a 6-byte header (marker, header byte, command, chunk length, 16-bit
     * sequence number) followed by packetLength - 6 = 40 data bytes.
     */
    public final int packetLength;

    /**
     * Command bytes are compared as signed Java bytes. These four commands get 0x12 and every
     * other command gets 0xF2, which goes into byte 1 of each outgoing packet.
     */
    public final byte getHeaderFor(byte command) {
        if (command == -115 || command == -124 || command == -113 || command == -63) {
            return (byte) 0x12;
        } else {
            return (byte) 0xF2;
        }
    }

    /**
     * Each early exit leaves connection null, so run() stops at its null check. A missing device
     * or an unlisted vendor marks the gamepad unavailable. Missing permission only logs a warning.
     * An exception while opening also marks the gamepad unavailable.
     */
    public UsbGamepadThread(
            UsbManager usbManager,
            Gamepad gamepad
    ) {
        this.usbManager = usbManager;
        this.gamepad = gamepad;
        packetLength = 46;

        sendBuffer = new byte[packetLength];

        setName(Intrinsics.stringPlus("UCThread", getId()));
        device = gamepad.usbDevice;

        if (gamepad.usbDevice == null) {
            gamepad.available = false;
            gamepad.logInfoTagged(getName(), "Not Available in " + gamepad.deviceName + " - " + gamepad.description);
            return;
        }

        // 지원하는 Gamepad 만 가용 처리한다.
        switch (gamepad.usbDevice.getVendorId()) {
            case 0xa12:
            case 0x1234:
                break;
            default:
                gamepad.available = false;
                gamepad.logInfoTagged(getName(), "Not Available in " + gamepad.deviceName + " - " + gamepad.description);
                return;
        }

        if (!isPermissionGranted()) {
            logWarning("permission", device.getProductName() + " needs USB Permission.");
            return;
        }

        gamepad.logInfoTagged("permission", device.getProductName() + " Permission Granted.");
        try {
            // Any exception from the interface index through openDevice is caught below. Fields
            // assigned before the throw keep their values.
            UsbInterface usbInterface = gamepad.usbDevice.getInterface(2);
            connection = usbManager.openDevice(device);
            dataInterface = usbInterface;
            outEndpoint = usbInterface.getEndpoint(1);
            inEndpoint = usbInterface.getEndpoint(0);
            // This size fixes the receive buffer that run() reuses for every read.
            maxPacketSize = usbInterface.getEndpoint(0).getMaxPacketSize();
        } catch (Exception e) {
            logWarning("permission", "Not Available in " + gamepad.deviceName + '\n' + ExceptionsKt.stackTraceToString(e));
            gamepad.available = false;
        }
    }

    /**
     * Level 5 matches android.util.Log.WARN. Messages are dropped when the gamepad has no
     * listener.
     */
    public final void logWarning(String tag, String message) {
        GamepadCallbacks listener = gamepad.listener;
        if (listener != null) {
            listener.onLog(5, tag, message);
        }
    }

    /**
     * Reads the command from index 2 and most payloads from index 4. Only the -63 and -91 answers
     * break out of the switch to send chunk seqN + 1; every other case returns.
     */
    public final void handleResponse(byte[] response) {
        // progress also serves as the grouping argument to toGroupedHex and as the arraycopy
        // destination offset. It therefore stays 0 except in the two sequence cases.
        int progress = 0;
        AppLogger.logInfo(GamepadCore.commands.commandName(response[2]), getName() + " - responsed bytes: " + AppLogger.toGroupedHex(response, progress));
        gamepad.busy = false;
        // Only the long-transfer answers go on to send the next chunk.
        switch (response[2]) {
            case -63:
                // Bytes 4 and 5 form a big-endian unsigned sequence number, and adding 256 undoes
                // sign extension. For example, 0x01 and 0xFF give 256 + 255 = 511, so chunk 512 is
                // sent next.
                progress = (response[4] < 0 ? response[4] + 256 : response[4]) << 8;
                progress += (response[5] < 0 ? response[5] + 256 : response[5]);
                gamepad.logInfoTagged("receiveEvent", String.valueOf(getName())
                                + " - seqN:" + String.format("%04d", progress)
                                + " bytes: " + AppLogger.toSpacedHex(response));
                break;
            case -124:
                // This length byte is read signed, so lengths above 127 are rejected along with
                // any that overrun the bytes after index 4.
                int size = response[3];
                if (size < 0 || size > response.length - 4) {
                    logWarning(GamepadCore.commands.commandName(response[2]), getName() + " - invalid length: " + size);
                    return;
                }
                // The bytes are decoded as UTF-8 text. firmwareVersion changes only when that text
                // parses as a decimal integer; "105" becomes 105.
                String version = new String(response, 4, size, Charsets.UTF_8);
                try {
                    gamepad.firmwareVersion = Integer.parseInt(version);
                } catch (NumberFormatException e) {
                    logWarning(GamepadCore.commands.commandName(response[2]), getName() + " - non-numeric firmware version: " + version);
                }
                String msg = Intrinsics.stringPlus("Gamepad Firmware is : ", version);
                gamepad.logInfoTagged("receiveEvent", msg);
                return;
            case -97:
                gamepad.status = response[4];
                gamepad.logInfoTagged(GamepadCore.commands.commandName((byte) -97), Intrinsics.stringPlus("receiveEvent: Mode = ", gamepad.status));
                return;
            case -62:
                // A zero byte 3 takes the new status from pendingData[0] when it is set, and
                // otherwise calls checkMode(). A nonzero byte 3 only logs.
                if (response[3] == 0x00) {
                    byte[] temp = this.pendingData;
                    if (temp != null) {
                        AppLogger.logInfo(getName(), Intrinsics.stringPlus("receiveEvent: CMD_SET_MODE - temp: ", AppLogger.toHex(temp)));
                        gamepad.status = temp[0];
                    } else gamepad.checkMode();

                }
                gamepad.logInfoTagged(GamepadCore.commands.commandName(response[2]), "responsed bytes: " + AppLogger.toGroupedHex(response, progress));
                return;
            case -115:
                // installFirmware() runs only when byte 4 is zero.
                if (response[4] != 0) {
                    logWarning(GamepadCore.commands.commandName(response[2]), getName() + " - not ready for firmware update.");
                    return;
                }
                gamepad.logInfoTagged(GamepadCore.commands.commandName(response[2]), getName() + " - ready for firmware update.");
                gamepad.installFirmware();
                return;
            case -113:
                gamepad.setFirmwareInstalling(false);
                gamepad.logInfoTagged(GamepadCore.commands.commandName(response[2]), "End Install.");
                return;
            case -5:
                gamepad.logInfoTagged(getName(), "Running Factory Reset.");
                return;
            case -64:
                gamepad.logInfoTagged(getName(), "Wake-up Host");
                return;
            case -93:
                gamepad.logInfoTagged(GamepadCore.commands.commandName(response[2]), (response[4] != 0 ? "failure" : "Success") + " - " + AppLogger.toGroupedHex(response, progress));
                return;
            case -111:
                return;
            case -90:
                gamepad.logInfoTagged(GamepadCore.commands.commandName(response[2]), Intrinsics.stringPlus("Get Mapping Data == ", AppLogger.toSpacedHex(response)));
                return;
            case -87:
                if (gamepad.touchListener == null) {
                    return;
                }
                // The level is the same big-endian unsigned 16-bit value in bytes 4 and 5. It is
                // reported only when a touchListener is set.
                gamepad.touchListener.onBatteryLevel((response[4] < 0 ? response[4] + 256 : response[4]) << 8
                        | (response[5] < 0 ? response[5] + 256 : response[5]));
                return;
            case -94:
                // Here the length is read unsigned, so 0x80 means 128. It must still fit in the
                // bytes after index 4.
                size = response[3];
                size = size < 0 ? size + 256 : size;
                if (size > response.length - 4) {
                    logWarning(GamepadCore.commands.commandName(response[2]), getName() + " - invalid length: " + size);
                    return;
                }
                byte[] output = new byte[size];
                // progress is still 0 here, so output is filled from index 0.
                System.arraycopy(response, 4, output, progress, size);
                if (gamepad.listener != null) {
                    gamepad.listener.onDataReceived(gamepad, output);
                }
                gamepad.logInfoTagged(GamepadCore.commands.commandName(response[2]), Intrinsics.stringPlus("ConfigData: ", AppLogger.toSpacedHex(response)));
                return;
            case -91:
                // Decodes the sequence number like -63 but without logging, then falls through to
                // the next chunk.
                progress = (response[4] < 0 ? response[4] + 256 : response[4]) << 8;
                progress += (response[5] < 0 ? response[5] + 256 : response[5]);
                break;
            default:
                gamepad.logInfoTagged(GamepadCore.commands.commandName(response[2]), getName() + " - responsed bytes: " + AppLogger.toGroupedHex(response, progress));
                return;
        }
        sendNextLongChunk(progress + 1);
    }

    /**
     * Writes the whole array to the OUT endpoint with a 60 ms timeout and logs the result, which
     * is the byte count or -1. On -1 a new thread runs RetrySendTask; on success sending is
     * cleared. Without permission or an OUT endpoint it only logs, and a null connection returns
     * silently. busy is set before any of these checks.
     */
    public final void sendPacket(byte[] byteArray) {
        gamepad.busy = true;
        if (isPermissionGranted()) {
            final UsbEndpoint endpoint = outEndpoint;
            if (endpoint != null) {
                UsbDeviceConnection connection = this.connection;
                if (connection == null) {
                    return;
                }
                int status = connection.bulkTransfer(endpoint, byteArray, byteArray.length, 60);
                // Hex dump, a space after every four bytes
                String bytes = "";
                int lastIndex = ArraysKt.getLastIndex(byteArray);
                // For a 6-byte array this prints eight hex digits, a space, then four more.
                for (int index = 0, group = 0; index <= lastIndex; index++) {
                    bytes = StringFormatter.formatWithPrefix(new Object[]{byteArray[index]}, 1, "%02x", "format(format, *args)", bytes);
                    if (group == 3) {
                        bytes = Intrinsics.stringPlus(bytes, " ");
                        group = 0;
                    } else {
                        group++;
                    }
                }
                gamepad.logInfoTagged(getName(), getName() + " - size:" + String.format("%04d", status) + " bytes: " + bytes);
                if (status == -1) {
                    ThreadsKt.thread(true, false, null, null, -1, new RetrySendTask(this, status, byteArray));
                } else {
                    sending = false;
                }
                return;
            }
        }
        logWarning(getName(), "Cannot send message. | is Not Granted.");
    }

    /**
     * A short packet is 16 bytes. Byte 0 holds 16 - 4 = 12, followed by the header byte, the
     * command and the payload length, with the payload from index 4. Payloads over 16 - 6 = 10
     * bytes, or any payload without permission, go to sendLongEvent, which returns without sending
     * when permission is missing.
     */
    public final void sendShortEvent(byte command, byte[] byteArray) {
        int UCMaxSize = 16, length = byteArray.length;
        byte[] sendBytes;
        if (!isPermissionGranted() || UCMaxSize - 6 < length) {
            // Not granted or too big for a short message: send it as a long message
            logWarning(getName(), "sendShortEvent: byteArray is too big. (" + byteArray.length + ") transferring to sendLongEvent.");
            // Zeroing sendBuffer lets the all-zero check in sendLongEvent pass.
            System.arraycopy(new byte[packetLength], 0, sendBuffer, 0, packetLength);
            sendLongEvent(command, byteArray);
        } else {
            sendBytes = new byte[UCMaxSize];
            sendBytes[0] = (byte) (UCMaxSize - 4);
            sendBytes[1] = getHeaderFor(command);
            sendBytes[2] = command;
            sendBytes[3] = (byte) length;
            System.arraycopy(byteArray, 0, sendBytes, 4, length);
            sendPacket(sendBytes);
        }
    }

    /**
     * Sends only chunk 0 and leaves the later chunks to sendNextLongChunk, one for each answer. It
     * starts only while sendBuffer is entirely zero; otherwise it logs a duplicate warning.
     */
    public final void sendLongEvent(byte command, byte[] bytes) {
        final long byteSize = bytes.length;
        longData = bytes;
        int UCMaxSize = sendBuffer.length, length = 0;
        byte[] dumpBytes = new byte[UCMaxSize];
        if (Arrays.equals(sendBuffer, dumpBytes)) {
            if (!isPermissionGranted()) {
                return;
            }
            if (byteSize > 0L) {
                int i = packetLength - 6;
                int lastIndex = (int) byteSize;
                // length is still 0, so this is min(40, payload size). A 100-byte payload sends 40
                // bytes now and logs the total as 100 / 40 = 2.
                length = (int) Math.min(i, lastIndex - length);
                // Bytes 0 to 2 set here are reused by every later chunk; sendNextLongChunk
                // rewrites only bytes 3 to 5 and the data.
                sendBuffer[0] = (byte) 0x0A;
                sendBuffer[1] = getHeaderFor(command);
                sendBuffer[2] = command;
                sendBuffer[3] = (byte) length;
                sendBuffer[4] = 0; // UInt16 seqN high
                sendBuffer[5] = 0; // UInt16 seqN low
                System.arraycopy(bytes, 0,
                        sendBuffer, 6, length);
                sendPacket(sendBuffer);

                gamepad.logInfoTagged(
                        GamepadCore.commands.commandName(command),
                        "progress:0/" + (byteSize / i)
                );
            }
        } else {
            logWarning(getName(), "Duplicate Event warning!");
        }
    }

    /**
     * Chunk seqN starts at byte seqN × 40 of longData. For 100 bytes, chunk 1 covers bytes 40 to
     * 79 and chunk 2 covers bytes 80 to 99. seqN 3 starts at 120, past the end, so only
     * "completed" is logged. length can be negative past the end, but it is used only inside the
     * in-range branch.
     */
    public final void sendNextLongChunk(int seqN) {
        int i = packetLength - 6;
        final int lastIndex = seqN * i, length = Math.min(i, longData.length - lastIndex);

        if (!isPermissionGranted()) {
            logWarning(getName(), "sendNextLongEvent: Not Granted!");
            return;
        }
        if (lastIndex < longData.length) {
            sendBuffer[3] = (byte) length;
            // Writes the sequence number big-endian, the layout handleResponse decodes, so 300
            // becomes 0x01, 0x2C.
            sendBuffer[4] = (byte) (seqN >> 8);
            sendBuffer[5] = (byte) (seqN & 0xFF);

            System.arraycopy(longData, lastIndex,
                    sendBuffer, 6, length);

            // Clear the rest of a partly filled last chunk
            if (length < i) {
                System.arraycopy(new byte[i - length], 0,
                        sendBuffer, 6 + length, i - length
                );
            }
            sendPacket(sendBuffer);
            gamepad.logInfoTagged(
                    GamepadCore.commands.commandName(sendBuffer[2]),
                    "progress:" + seqN + "/" + (longData.length / i)
            );
        } else {
            gamepad.logInfoTagged(
                    GamepadCore.commands.commandName(sendBuffer[2]),
                    "completed"
            );
        }
    }

    /**
     * Claims the interface with force set, reports onConnected, then reads the IN endpoint with a
     * 60 ms timeout. It stops when permission is lost, started is false or the thread is
     * interrupted. Reads that return zero or an error loop again. The same buffer is reused, so
     * bytes beyond a short read keep values from earlier packets.
     */
    @Override
    public void run() {
        boolean permitted = isPermissionGranted();
        if (!permitted) {
            logWarning("permission", (device != null ? device.getProductName() : null)
                    + " needs USB Permission.");
            return;
        }
        gamepad.logInfoTagged(getName(), "run: Gamepad is granted!");
        if (this.connection == null) {
            logWarning(getName(), "run: connection is null!");
            // This only sets this thread's interrupt flag; the return that follows is what ends
            // run().
            interrupt();
            return;
        }
        this.connection.claimInterface(dataInterface, true);
        if (gamepad.listener != null) {
            gamepad.listener.onConnected(gamepad);
        }
        final int receivePacketSize = maxPacketSize;
        byte[] message = new byte[receivePacketSize];
        while (isPermissionGranted()
                && inEndpoint != null && started && !isInterrupted()) {
            if (this.connection.bulkTransfer(inEndpoint, message, receivePacketSize, 60) <= 0) {
                continue;
            }
            byte msgHeader = message[0];
            // Only packets whose first byte is 0x0B or 0x0D count as answers. Any other packet is
            // hex-dumped and reported at level 6, which matches android.util.Log.ERROR.
            if (msgHeader != 0xB && msgHeader != 0xD) {
                String bytes = "";
                int lastIndex = ArraysKt.getLastIndex(message);
                // group starts at 3 here, so a space follows the first byte and then every fourth
                // byte: "aa bbccddee ...".
                for (int index = 0, group = 3; index <= lastIndex; index++) {
                    bytes = StringFormatter.formatWithPrefix(new Object[]{message[index]}, 1, "%02x", "format(format, *args)", bytes);
                    if (group == 3) {
                        bytes = Intrinsics.stringPlus(bytes, " ");
                        group = 0;
                    } else {
                        group++;
                    }
                }
                final String logMsg = Intrinsics.stringPlus("** Input Device Logging Error **\n", bytes);
                GamepadCallbacks listener = gamepad.listener;
                if (listener != null) {
                    listener.onLog(6, getName(), logMsg);
                }
            } else {
                handleResponse(message);
            }
        }
    }

    /**
     * Checked on every loop pass and every send, so a revoked permission stops the receive loop
     * after the current read.
     */
    public final boolean isPermissionGranted() {
        return usbManager.hasPermission(device);
    }

    @Override
    public void start() {
        // started must be true before super.start(), because run() loops only while started holds.
        // A second call does nothing.
        if (!started) {
            started = true;
            super.start();
        }
    }

    /**
     * Runs on its own thread after a failed transfer and logs the failed status with a hex dump.
     * It then resends the same array unless a resend is already pending. If that resend fails too,
     * the new task only logs, because sending stays true until a transfer succeeds.
     */
    private static class RetrySendTask extends Lambda<Unit> implements Function0<Unit> {
        private final UsbGamepadThread owner;
        private final int status;
        private final byte[] data;

        public RetrySendTask(UsbGamepadThread owner, int status, byte[] data) {
            super(0);
            this.owner = owner;
            this.status = status;
            this.data = data;
        }

        @Override
        public Unit invoke() {
            String bytes = "";
            int lastIndex = ArraysKt.getLastIndex(data);
            for (int index = 0, group = 0; index <= lastIndex; index++) {
                bytes = StringFormatter.formatWithPrefix(new Object[]{data[index]}, 1, "%02x", "format(format, *args)", bytes);
                if (group == 3) {
                    bytes = Intrinsics.stringPlus(bytes, " ");
                    group = 0;
                } else {
                    group++;
                }
            }
            owner.logWarning(
                    owner.getName(),
                    "Cannot send message. | Status Error " + status + " | bytes: = " + bytes
            );
            // Retry only once until a transfer succeeds again
            if (!owner.sending) {
                owner.sending = true;
                owner.sendPacket(data);
            }
            return Unit.INSTANCE;
        }
    }
}
