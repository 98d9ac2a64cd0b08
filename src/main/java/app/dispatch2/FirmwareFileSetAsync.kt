/*
 * Opens a raw resource by id on the IO dispatcher and passes it to loadFirmwareStream, while an id
 * of 0 cancels the calling coroutine without loading.
 */
package app.dispatch2

import android.app.Activity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.withContext

/**
 * ファームファイル読み込み
 */
suspend fun setFirmwareFile(resId: Int,
                            activity: Activity) = withContext(Dispatchers.IO) {
    if (resId == 0) {
        cancel()
        return@withContext
    }

    val dat = activity.resources.openRawResource(resId)
    withContext<Unit>(Dispatchers.IO) { loadFirmwareStream(dat) }
}
