/*
 * Returns the first display reported by a DisplayManager; str is the message used if getDisplays()
 * returns null.
 */
package gamepad2;

import android.hardware.display.DisplayManager;
import android.view.Display;

import kotlin.collections.ArraysKt;
import kotlin.jvm.internal.Intrinsics;

public final class DisplayUtils {
    public static Object getFirstDisplay(DisplayManager displayManager, String str) {
        Display[] displays = displayManager.getDisplays();
        Intrinsics.checkNotNullExpressionValue(displays, str);
        // Throws NoSuchElementException when the array is empty.
        return ArraysKt.first(displays);
    }
}
