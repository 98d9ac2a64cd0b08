/*
 * Turns a hex string picked from a game list into bytes and stores them on the activity as
 * mappingBytes. It then logs the string and asks the activity to apply the bytes.
 */
package app.mapping;

import android.util.Log;

import com.tellaren.shaksapp.services.KeyMappingActivity;

import app.tasks.DigitParser;
import kotlin.jvm.internal.Intrinsics;

public final class HexMappingDataListener implements GameListDialogFragment.SelectionListener {
    public final KeyMappingActivity activity;

    public HexMappingDataListener(KeyMappingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSelected(final String byteString) {
        Intrinsics.checkNotNullParameter(byteString, "byteString");
        final KeyMappingActivity activity = this.activity;
        // Decodes the hex string, two digits per byte
        final int length = byteString.length();
        final int half = length / 2;
        // An odd length adds one byte: length 5 gives 2 plus 1, so 3 bytes, and the last byte gets
        // only its single digit shifted into the high four bits.
        byte[] bytes = new byte[length % 2 + half];
        for (int index = 0; index < length; index += 2) {
            int byteIndex = index / 2;
            bytes[byteIndex] = (byte) (Character.digit(byteString.charAt(index), 16) << 4);
            int next = index + 1;
            if (next < length) {
                // The byte is overwritten with DigitParser.digitAt's result, given the string, the
                // second digit's index, radix 16 and the already shifted first digit.
                bytes[byteIndex] = (byte) DigitParser.digitAt(byteString, next, 16, Character.digit(byteString.charAt(index), 16) << 4);
            }
        }
        activity.mappingBytes = bytes;
        Log.i("KeyMappingActivity", Intrinsics.stringPlus("onLoadMappingData: ", byteString));
        this.activity.applyMappingBytes();
    }
}
