/*
 * Returns a coroutine body that walks the given ids, skips placeholder ids, and downloads each
 * id's firmware information unless today's copy is already present. Each download goes to a .part
 * file first and is then renamed over the result, so a failed transfer leaves the earlier file in
 * place. Saved paths go through one preferences editor, which is applied after every id.
 */
package firmware

import app.listeners.AppLogger
import app.listeners.ErrorLogger
import com.tellaren.shaksapp.ui.home.HomeFragment
import com.dordavel.channel.plugin.android.ChannelIO
import com.google.firebase.crashlytics.ktx.crashlytics
import com.google.firebase.ktx.Firebase
import com.google.firebase.perf.network.FirebasePerfUrlConnection
import gamepad2.GamepadBrands
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.OutputStream
import java.net.URL
import javax.net.ssl.HttpsURLConnection

/**
 * The coroutine body that HomeFragment launches over a CoroutineScope: fetches the firmware
 * information of each pad id into <downloadDir>/fw_result_<id>.txt.
 */
fun FirmwareCheckCoroutine(
    combinedKeysAddresses: Set<String>,
    context: HomeFragment,
    downloadDir: String
): suspend CoroutineScope.() -> Unit = {
    val scope = this
    if (combinedKeysAddresses.isEmpty()) {
        // cancel() marks the scope cancelled but does not return; with an empty set the loop below
        // simply has nothing to do.
        scope.cancel()
    }
    val firmwareFilesPreferences = context.preferences.edit()
    for (vendorProductId in combinedKeysAddresses) {
        if ((vendorProductId.isBlank() || vendorProductId == "0000") || vendorProductId == "SUSB")
            continue
        // The id needs at least four hex digits: "0b04" gives vendor 0x0B and product 4.
        // Shorter or non-hex ids throw here, outside the try below.
        val vendorId = vendorProductId.substring(0, 2).toInt(16)
        val productId = vendorProductId.substring(2, 4).toInt(16)
        val firmwareString = GamepadBrands.getFirmwareString(
            vendorId,
            productId,
            "fwAddress"
        )
        AppLogger.logDebug("checkFirmwareFromWeb", firmwareString)
        val firmwareFile = File("$downloadDir/fw_result_$vendorProductId.txt")
        // The download is skipped only when the stored date for this id matches
        // AppLogger.getMonthDay() and the result file exists.
        if (context.preferences.getString("b${vendorProductId}_date", "") == AppLogger.getMonthDay() && firmwareFile.exists()) {
            AppLogger.logInfo("HomeFragment", "checkFirmwareFromWeb: Latest updated file. = $firmwareString")
            firmwareFilesPreferences.apply()
            continue
        }
        try {
            val url =
                FirebasePerfUrlConnection.instrument(URL(firmwareString).openConnection()) as HttpsURLConnection
            url.connectTimeout = 20000 // 20 seconds
            url.connect()
            val partFile = File(firmwareFile.path + ".part")
            // Bytes are copied in 256-byte chunks until read returns -1; use closes both streams
            // even when copying throws.
            url.inputStream.use { downloadStream ->
                FileOutputStream(partFile).use { writeStream: OutputStream ->
                    val buffer = ByteArray(0x100)
                    var bytesRead: Int
                    while (downloadStream.read(buffer).also { bytesRead = it } != -1)
                        writeStream.write(buffer, 0, bytesRead)

                    writeStream.flush()
                }
            }

            // The old file is removed first because renameTo can fail onto an existing target; a
            // failed rename becomes an IOException that the catch below handles.
            if (firmwareFile.exists())
                firmwareFile.delete()
            if (!partFile.renameTo(firmwareFile))
                throw IOException("Cannot move downloaded firmware file into place")
            Firebase.crashlytics.log("INFO: HomeFragment: run: Download Success!")

            // The path is recorded only after the rename has succeeded.
            firmwareFilesPreferences.putString("b${vendorProductId}_filetext", firmwareFile.absolutePath)
        } catch (e: java.lang.Exception) {
            // Any Exception from connecting, copying or renaming is logged and tracked, and the
            // loop goes on to the next id.
            val errMsg = ErrorLogger.logWarning(e, "Cannot Download Firmware - ", "msg", "HomeFragment")
            Firebase.crashlytics.log("WARN: HomeFragment: $errMsg")
            ChannelIO.track("Cannot Download Firmware", mapOf("DownloadAddress" to firmwareString))
        }
        // apply() runs for each id, so paths saved so far persist even if a later id throws while
        // its hex digits are parsed outside the try.
        firmwareFilesPreferences.apply()
    }
}
