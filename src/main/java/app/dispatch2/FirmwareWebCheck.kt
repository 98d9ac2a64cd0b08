/*
 * Downloads a firmware file over HTTPS into the app cache, records its path in shared preferences
 * and then loads it through readFirmwareFile. The download is written to a .part file and moved
 * onto the cache file only after the stream ends, so a transfer that breaks midway leaves the
 * previous copy in place. On any IOException, the path last stored under the brand's key is read
 * instead. If that also throws, the activity shows an error, the cached file is deleted and the
 * stored path is blanked.
 */
package app.dispatch2

import androidx.core.content.edit
import com.google.firebase.crashlytics.ktx.crashlytics
import com.google.firebase.ktx.Firebase
import com.tellaren.shaksapp.R
import com.tellaren.shaksapp.firmware.FirmwareUpdateActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.net.URL
import javax.net.ssl.HttpsURLConnection

/**
 * Webからのファームファイルチェック
 */
suspend fun checkFirmwareFromWebAsync(url: String, activity: FirmwareUpdateActivity): Any = withContext(Dispatchers.IO) {
        Firebase.crashlytics.log(
            "INFO: "
                    + "FWUpdate"
                    + ": checkFirmwareFromWebAsync: $url")
        return@withContext try {
            /* ダウンロード Start */
            val connection = URL(url).openConnection() as HttpsURLConnection
            // The cache file name includes the gamepad's brand name, so each brand keeps its own
            // cached firmware.
            val file = File(StringBuilder("${activity.cacheDir}")
                .append("/")
                .append("fw_update_")
                .append("${activity.gamepad.brandName}")
                .append(".dat")
                .toString())
            val partFile = File(file.absolutePath + ".part")
            try {
                connection.connect()
                // Copies in 256-byte chunks until read returns -1 at the end of the stream.
                connection.inputStream.use { input ->
                    FileOutputStream(partFile).use { fos ->
                        val data = ByteArray(256)
                        while (true) {
                            val byteCount = input.read(data)
                            if (byteCount != -1) {
                                fos.write(data, 0, byteCount)
                            } else {
                                break
                            }
                        }
                        fos.flush()
                    }
                }
            } finally {
                // disconnect sits in finally so the connection is released even when the copy
                // throws, and the exception still reaches the outer catch.
                connection.disconnect()
            }
            // The old file is removed first to make room for the rename of the finished .part
            // file.
            if (file.exists()) {
                file.delete()
            }
            partFile.renameTo(file)
            /* ダウンロード End */

            activity.sharedPreferences.edit {
                // Both keys get the same path, and the brand-specific key is the one the fallback
                // below reads.
                putString("b${activity.gamepad.brandName}_filedata",
                    file.absolutePath)
                putString("fwFilePath",
                    file.absolutePath)
            }
            // This call's value becomes the function's result: Unit after loading, or false when
            // the file is missing.
            readFirmwareFile(file.absolutePath)
        } catch (e: IOException) { // ローカルデータ読み込み
            // readFirmwareFile handles a missing file itself by returning false, so the inner
            // catch only sees other exceptions.
            try {
                val localPath = activity
                    .sharedPreferences
                    .getString("b${activity.gamepad.brandName}_filedata", "") ?: ""
                Firebase.crashlytics.log(
                    "INFO: " + "FWUpdate" +
                            ": checkFirmwareFromWebAsync: Failed. but checking Local Data. -> " + localPath)
                readFirmwareFile(localPath)
            } catch (e: Exception) { // 読み込みエラー
                Firebase.crashlytics.log(
                    "INFO: " + "FWUpdate" + ": checkFirmwareFromWebAsync: Failed. No File Data or crashed.")
                e.printStackTrace()
                activity.showError(activity.getString(R.string.error_not_download_fw_retry_plz))
                // The cache path is rebuilt here because the earlier file value is scoped to the
                // outer try block.
                val file = File(StringBuilder("${activity.cacheDir}")
                    .append("/")
                    .append("fw_update_")
                    .append("${activity.gamepad.brandName}")
                    .append(".dat")
                    .toString())
                if (file.exists()) {
                    file.delete()
                }
                // Blanking the brand key keeps a later fallback from retrying the path that just
                // failed.
                activity.sharedPreferences.edit {
                    putString("b${activity.gamepad.brandName}_filedata",
                        "")
                }
            }
        }
}
