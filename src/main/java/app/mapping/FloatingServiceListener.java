/*
 * Streams touch-mapping entries, stored as hex strings, to a gamepad one entry per reply.
 * onConnected resets the shared index to 0 and sends the first entry whose first byte is one of
 * two marker values, with the marker stripped; each later "CMD_SET_TOUCH" "completed" log sends
 * the next such entry. A log tag containing "FIRMWARE" instead sends the whole list joined into
 * one byte array. Any message containing "SET_TOUCH" restarts the service's five-second timeout.
 * The same hex decoding is repeated in each path.
 */
package app.mapping;

import android.os.SystemClock;
import android.util.Log;

import app.listeners.AppLogger;
import com.tellaren.shaksapp.services.FloatingActivityService;
import gamepad.GamepadCallbacks;
import gamepad.GamepadCore;
import gamepad2.Gamepad;

import java.util.ArrayList;

import kotlin.collections.ArraysKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;
import kotlin.ranges.RangesKt;
import kotlin.text.StringsKt;

/**
 * Sends hex-string mapping entries to the gamepad one at a time. counterHolder.element is the index of
 * the next entry and is shared with the caller.
 */
public final class FloatingServiceListener implements GamepadCallbacks {
    public final Ref.IntRef counterHolder;
    /**
     * Its isReady() gates sending on connect, and its busy flag gates the joined firmware send.
     */
    public final Gamepad sender;
    public final ArrayList<String> sendMappingList;
    public final FloatingActivityService floatingService;

    public FloatingServiceListener(Gamepad sender, Ref.IntRef counter, ArrayList<String> mappingList, FloatingActivityService service) {
        this.sender = sender;
        this.counterHolder = counter;
        this.sendMappingList = mappingList;
        this.floatingService = service;
    }

    @Override // gamepad.GamepadCallbacks
    public void onConnected(GamepadCore gamepadCore) {
        Intrinsics.checkNotNullParameter(gamepadCore, "gamepadCore");
        Log.i("FAService", Intrinsics.stringPlus("connected: ", gamepadCore.deviceName));
        // Resetting to 0 on every connect means a reconnection starts the list over from the first
        // entry.
        if (this.sender.isReady()) {
            this.counterHolder.element = 0;
            byte[] bytes = new byte[0];
            // 送れるエントリ (0xA5 か 0xAE で始まる) が見つかるまでリストを進める
            while ((bytes.length == 0 || (bytes[0] != -91 && bytes[0] != -82)) && this.counterHolder.element < this.sendMappingList.size()) {
                String entry = this.sendMappingList.get(this.counterHolder.element);
                Intrinsics.checkNotNullExpressionValue(entry, "sendMappingList[sendCounter]");
                String hex = entry;
                // Two hex characters make one byte, high digit first; an odd length puts the last
                // digit in the high nibble with zero below it. For example, "A5C81" becomes {0xA5,
                // 0xC8, 0x10}.
                bytes = new byte[(hex.length() / 2) + (hex.length() % 2)];
                int length = hex.length();
                int i = 0;
                while (i < length) {
                    bytes[i / 2] = (byte) (Character.digit(hex.charAt(i), 16) << 4);
                    int i2 = i + 1;
                    if (i2 < length) {
                        bytes[i / 2] = (byte) (Character.digit(hex.charAt(i2), 16) + (Character.digit(hex.charAt(i), 16) << 4));
                    }
                    i = i2 + 1;
                }
                // Example: for ["", "00FF", "A5AB"] the loop decodes entries 0, 1 and 2 and leaves
                // the index at 3, and the block below sends {0xAB}.
                this.counterHolder.element++;
            }
            // An empty entry sends nothing. The loop above has already moved the index past the
            // entry sent (a second step here skipped the next slot).
            if (!(bytes.length == 0)) {
                // The 0xA5 form drops one leading byte and the 0xAE form drops two. If no entry
                // had a marker, bytes holds the last entry decoded and neither branch sends
                // anything.
                if (bytes[0] == -91) {
                    this.sender.sendRawBytes(ArraysKt.sliceArray(bytes, RangesKt.until(1, bytes.length)));
                } else if (bytes[0] == -82) {
                    this.sender.sendRawBytes(ArraysKt.sliceArray(bytes, RangesKt.until(2, bytes.length)));
                }
            }
        }
    }

    @Override // gamepad.GamepadCallbacks
    public void onDisconnected(GamepadCore gamepadCore) {
        // The index is not reset here; only onConnected restarts it.
        Log.i("FAService", Intrinsics.stringPlus("disconnected: ", gamepadCore.deviceName));
    }

    @Override // gamepad.GamepadCallbacks
    public void onBatteryChanged(GamepadCore gamepadCore, float level) {
    }

    @Override // gamepad.GamepadCallbacks
    public void onLog(int priority, String tag, String message) {
        Intrinsics.checkNotNullParameter(tag, "tag");
        Intrinsics.checkNotNullParameter(message, "message");
        AppLogger.logByPriority(priority, Intrinsics.stringPlus("FAService@", tag), message);
        // The match is case-sensitive. SystemClock.sleep blocks the calling thread for one second
        // before the busy check.
        if (StringsKt.contains(tag, "FIRMWARE", false)) {
            SystemClock.sleep(1000);
            if (!this.sender.busy) {
                StringBuilder sb = new StringBuilder();
                int size = this.sendMappingList.size();
                int i2 = 0;
                while (i2 < size) {
                    int i3 = i2 + 1;
                    // Entries are joined with their marker bytes kept and decoded as one string,
                    // so an odd-length entry would shift the digits of every entry after it.
                    sb.append(this.sendMappingList.get(i2));
                    i2 = i3;
                }
                Log.i("FAService", Intrinsics.stringPlus("regist: ", sb));
                Gamepad gamepad = this.sender;
                String joined = sb.toString();
                Intrinsics.checkNotNullExpressionValue(joined, "send.toString()");
                String hex = joined;
                byte[] bytes = new byte[(hex.length() / 2) + (hex.length() % 2)];
                int length = hex.length();
                int i4 = 0;
                while (i4 < length) {
                    bytes[i4 / 2] = (byte) (Character.digit(hex.charAt(i4), 16) << 4);
                    int i5 = i4 + 1;
                    if (i5 < length) {
                        bytes[i4 / 2] = (byte) (Character.digit(hex.charAt(i5), 16) + (Character.digit(hex.charAt(i4), 16) << 4));
                    }
                    i4 = i5 + 1;
                }
                gamepad.sendRawBytes(bytes);
            }
        }
        // Each completed CMD_SET_TOUCH sends the next entry; an empty entry, or one starting with
        // another byte, is passed over, since no answer would follow it. Sending stops once the
        // index reaches the list size.
        boolean sent = false;
        while (!sent && Intrinsics.areEqual(tag, "CMD_SET_TOUCH") && Intrinsics.areEqual(message, "completed") && this.counterHolder.element < this.sendMappingList.size()) {
            String entry = this.sendMappingList.get(this.counterHolder.element);
            Intrinsics.checkNotNullExpressionValue(entry, "sendMappingList[sendCounter]");
            String hex = entry;
            byte[] bytes = new byte[(hex.length() / 2) + (hex.length() % 2)];
            int length = hex.length();
            int i6 = 0;
            while (i6 < length) {
                bytes[i6 / 2] = (byte) (Character.digit(hex.charAt(i6), 16) << 4);
                int i7 = i6 + 1;
                if (i7 < length) {
                    bytes[i6 / 2] = (byte) (Character.digit(hex.charAt(i7), 16) + (Character.digit(hex.charAt(i6), 16) << 4));
                }
                i6 = i7 + 1;
            }
            if (!(bytes.length == 0)) {
                if (bytes[0] == -91) {
                    this.sender.sendRawBytes(ArraysKt.sliceArray(bytes, RangesKt.until(1, bytes.length)));
                    sent = true;
                } else if (bytes[0] == -82) {
                    this.sender.sendRawBytes(ArraysKt.sliceArray(bytes, RangesKt.until(2, bytes.length)));
                    sent = true;
                }
            }
            // Incrementing after the send leaves the index on the following entry for the next
            // completed reply; once sent is set, one reply sends at most one entry.
            this.counterHolder.element++;
        }
        // This test is on the message, not the tag, so both the completed reply above and other
        // SET_TOUCH messages qualify; removing before posting keeps a single pending
        // timeoutRunnable from this path.
        if (StringsKt.contains(message, "SET_TOUCH", false)) {
            this.floatingService.handler.removeCallbacks(this.floatingService.timeoutRunnable);
            this.floatingService.handler.postDelayed(this.floatingService.timeoutRunnable, 5000L);
        }
    }

    @Override // gamepad.GamepadCallbacks
    public void onDataReceived(GamepadCore gamepadCore, byte[] data) {
        GamepadCallbacks.CallbacksDefaults.checkArguments(this, gamepadCore, data);
    }
}
