/*
 * Creates a new StringBuilder holding only the given character, ready for appending.
 */
package app.dispatch2;

public final class StringBuilderUtil {
    public static StringBuilder charToBuilder(char c) {
        return new StringBuilder().append(c);
    }
}
