package util

import android.content.res.Resources

/** Size helpers for the list rows. */
object ListUtils {
    /** dp to pixels with the screen's density, e.g. 8.0 dp at density 2 gives 16 px. */
    @JvmStatic
    fun toPx(dp: Double): Int = (dp * Resources.getSystem().displayMetrics.density).toInt()
}
