/*
 * Formats the first count items of objArr with the format str and returns str3 with the result
 * appended, while str2 labels the non-null check; for example ({(byte) 10}, 1, "%02x", label,
 * "ab") gives ab0a.
 */
package app.listeners;

import java.util.Arrays;

import kotlin.jvm.internal.Intrinsics;

public final class StringFormatter {
	public static String formatWithPrefix(Object[] objArr, int count, String str, String str2, String str3) {
		Object[] objArrCopyOf = Arrays.copyOf(objArr, count);
		String strFormat = String.format(str, Arrays.copyOf(objArrCopyOf, objArrCopyOf.length));
		Intrinsics.checkNotNullExpressionValue(strFormat, str2);
		return Intrinsics.stringPlus(str3, strFormat);
	}
}
