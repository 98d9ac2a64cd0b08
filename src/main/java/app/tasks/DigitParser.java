/*
 * Returns the value of one character in the given radix plus offset; Character.digit gives -1 for
 * a non-digit, so the result is then offset - 1.
 */
package app.tasks;

public final class DigitParser {
    public static int digitAt(String str, int index, int radix, int offset) {
        return Character.digit(str.charAt(index), radix) + offset;
    }
}
