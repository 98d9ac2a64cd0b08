@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package firmware

import app.listeners.AppLogger
import app.listeners.ErrorLogger
import com.tellaren.shaksapp.ui.home.HomeFragment
import com.google.firebase.perf.network.FirebasePerfUrlConnection
import com.dordavel.channel.plugin.android.ChannelIO
import e.i_2
import gamepad2.GamepadFirmwareInfo
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel
import java.io.File
import java.io.FileOutputStream
import java.io.OutputStream
import java.net.URL
import javax.net.ssl.HttpsURLConnection
import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.SuspendLambda

/**
 * Runs as a coroutine body over a CoroutineScope; create copies the captured fields and keeps the
 * scope for invokeSuspend.
 */
class FirmwareCheckCoroutine(
    val combinedKeysAddresses: Set<String>,
    val context: HomeFragment,
    val downloadDir: String,
    completion: Continuation<Any?>?
): SuspendLambda(2, completion), (CoroutineScope, Continuation<Unit>) -> Any? {
    var scope: Any? = null
    override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> {
        val instance = FirmwareCheckCoroutine(combinedKeysAddresses, context, downloadDir, completion as Continuation<Any?>)
        instance.scope = value
        return instance as Continuation<Unit>
    }

    override fun invoke(coroutineScope: CoroutineScope, continuation: Continuation<Unit>): Any? {
        return (create(coroutineScope, continuation) as FirmwareCheckCoroutine).invokeSuspend(Result.success(Unit))
    }

    override fun invokeSuspend(value: Result<Any?>): Any? {
        val scope = this.scope as CoroutineScope
        // For an empty set the loop below has no work, so the scope is cancelled.
        if (combinedKeysAddresses.isEmpty()) {
            scope.cancel()
        }
        val firmwareFilesPreferences = context.preferences.edit()
        for (vendorProductId in combinedKeysAddresses) {
            // Blank ids and the "0000" and "SUSB" ids have no firmware to fetch.
            if ((vendorProductId.isBlank() || vendorProductId == "0000") || vendorProductId == "SUSB")
                continue
            // The id needs at least four decimal digits: "0312" gives vendor 3 and product 12.
            // Shorter or non-numeric ids throw here, outside the try below.
            val vendorId = vendorProductId.substring(0, 2).toInt()
            val productId = vendorProductId.substring(2, 4).toInt()
            val firmwareString = GamepadFirmwareInfo.getFirmwareString(
                vendorId,
                productId,
                "fwAddress"
            )
            AppLogger.logDebug("checkFirmwareFromWeb", firmwareString)
            val firmwareFile = File("$downloadDir/fw_result_$vendorProductId.txt")
            // A file that exists and is stamped with today's month-day is not downloaded again,
            // which limits each id to one download per day.
            if (context.preferences.getString("b${vendorProductId}_date", "") == AppLogger.getMonthDay() && firmwareFile.exists()) {
                AppLogger.logInfo("HomeFragment", "checkFirmwareFromWeb: Latest updated file. = $firmwareString")
                firmwareFilesPreferences.apply()
                continue
            }
            try {
                // The cast to HttpsURLConnection throws for a non-HTTPS address; the catch below
                // handles that failure like any other.
                val url =
                    FirebasePerfUrlConnection.instrument(URL(firmwareString).openConnection()) as HttpsURLConnection
                // Only connecting is limited; reads keep the connection's default timeout.
                url.connectTimeout = 20000 // 20 seconds
                url.connect()
                val downloadStream = url.inputStream

                if (firmwareFile.exists())
                    firmwareFile.delete()
                val writeStream: OutputStream = FileOutputStream(firmwareFile)
                val buffer = ByteArray(0x100)
                var bytesRead: Int
                while (downloadStream.read(buffer).also { bytesRead = it } != -1)
                    writeStream.write(buffer, 0, bytesRead)

                writeStream.flush()
                writeStream.close()
                downloadStream.close()
                i_2.a(f9.a_2.a).a("INFO: HomeFragment: run: Download Success!")

                // The path is recorded only after the whole body has been written and both streams
                // are closed.
                firmwareFilesPreferences.putString("b${vendorProductId}_filetext", firmwareFile.absolutePath)
            } catch (e: java.lang.Exception) {
                val errMsg = ErrorLogger.logWarning(e, "Cannot Download Firmware - ", "msg", "HomeFragment")
                i_2.a(f9.a_2.a).a("WARN: HomeFragment: $errMsg")
                ChannelIO.track("Cannot Download Firmware", mapOf("DownloadAddress" to firmwareString))
            }
            // Applied on each pass, so results for earlier ids are kept when a later one fails.
            firmwareFilesPreferences.apply()
        }
        return Unit
    }
}
