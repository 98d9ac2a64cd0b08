/*
 * Holds bounds and byte-range checks shared by the byte string code, plus a UTF-8 Charset
 * constant.
 */
package bytes;

import java.nio.charset.Charset;

public final class Util {
    public static final Charset UTF8 = Charset.forName("UTF-8");


    public static void checkOffsetAndCount(long arrayLength, long offset, long count) {
        // OR-ing offset and count catches either being negative in one test, and comparing
        // arrayLength - offset with count avoids the overflow offset + count could hit.
        if ((offset | count) < 0 || offset > arrayLength || arrayLength - offset < count) {
            throw new ArrayIndexOutOfBoundsException(
                String.format("size=%s offset=%s byteCount=%s", arrayLength, offset, count));
        }
    }

    public static boolean arrayRangeEquals(byte[] a, int aOffset, byte[] b, int bOffset, int byteCount) {
        for (int i = 0; i < byteCount; i++) {
            if (a[i + aOffset] != b[i + bOffset]) return false;
        }
        return true;
    }
}
