/*
 * Opens the firmware file at the given path on the IO dispatcher and passes the stream to
 * loadFirmwareStream, returning false instead when the file is missing.
 */
package app.dispatch2

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.FileInputStream
import java.io.FileNotFoundException

/**
 * パスからファームファイル読み込み
 */
suspend fun readFirmwareFile(path: String): Any = withContext(Dispatchers.IO) {
    return@withContext try {
        val dat = FileInputStream(path)
        withContext<Unit>(Dispatchers.IO) { loadFirmwareStream(dat) }
    } catch (e: FileNotFoundException) {
        e.printStackTrace()
        false
    }
}
