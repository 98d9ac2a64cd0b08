/*
 * Fetches firmware metadata for one gamepad, then asks DashboardFragment.checkFirmwareJson to
 * evaluate it. The download runs on the IO dispatcher and writes the response to a per-brand file
 * in the cache directory. A failed download is only logged, so the JSON check still runs on
 * whatever is already there. If anything else throws, the outer handler falls back to firmware
 * data saved in appPreferences, then to a raw resource bundled for the gamepad's channel and
 * voltage, or else posts an error.
 */
package app.dashboard

import android.util.Log
import app.dispatch2.DispatchTask
import com.tellaren.shaksapp.R
import com.tellaren.shaksapp.ui.dashboard.DashboardFragment
import com.google.firebase.perf.network.FirebasePerfUrlConnection
import com.dordavel.channel.plugin.android.ChannelIO
import com.google.firebase.crashlytics.ktx.crashlytics
import com.google.firebase.ktx.Firebase
import gamepad2.Gamepad
import gamepad2.GamepadBrands
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.File
import java.io.FileOutputStream
import java.net.URL
import javax.net.ssl.HttpsURLConnection

// Сначала загрузка с веб-сервера, затем проверка json; при ошибке используются сохранённые или встроенные данные прошивки
class FirmwareUpdateCheck(private val fragment: DashboardFragment, private val gamepad: Gamepad) {

    /**
     * Suspends while the download runs on Dispatchers.IO, then resumes on the caller's context for
     * the JSON check.
     */
    suspend fun checkFirmwareUpdates() {

        try {

            Firebase.crashlytics.log("INFO: DashboardFragment: checkFirmwareUpdates: Try downloading from web.")


            with(fragment) {
                if (isAdded && !isRemoving) {

                    withContext(Dispatchers.IO) {

                        // Obtained outside the inner try, so a failure here skips the download
                        // handling and lands in the outer catch with its local fallback.
                        val downloadAddress = gamepad.getFirmwareAddress()

                        // Each brand has one result file, so brand X gives
                        // cacheDir/fw_result_X.txt and each download replaces that brand's
                        // previous copy.
                        val nameResult =
                            requireActivity().cacheDir.toString() + "/fw_result_" + gamepad.brandName + ".txt"


                        Firebase.crashlytics.log("DEBG: " + "checkFirmwareFromWeb" + ": " + (downloadAddress.toString()))



                        try {
                            val url = URL(downloadAddress)
                            // The cast requires an HTTPS connection. Any other kind throws and is
                            // handled like a failed download by the catch below.
                            val connection = FirebasePerfUrlConnection.instrument(url.openConnection()) as HttpsURLConnection
                            connection.connectTimeout = 10000
                            connection.connect()
                            // The inner finally disconnects even when reading or writing fails,
                            // before the exception reaches the catch below.
                            try {
                                connection.inputStream.use { input ->
                                    configFile = File(nameResult)

                                    if (configFile.exists()) configFile.delete()
                                    FileOutputStream(configFile).use { fos ->
                                        val data = ByteArray(256)
                                        var count: Int

                                        // Copies the body in 256-byte chunks, writing only the
                                        // count actually read. A 600-byte body takes reads of 256,
                                        // 256 and 88 bytes before read returns -1.
                                        while (input.read(data).also { count = it } != -1) {
                                            fos.write(data, 0, count)
                                        }

                                        fos.flush()
                                    }
                                }
                            } finally {
                                connection.disconnect()
                            }

                            Firebase.crashlytics.log("INFO: DashboardFragment: run: Download Success!")


                        } catch (e: Exception) {
                            // Download errors are absorbed here after logging to Logcat,
                            // Crashlytics and a ChannelIO event carrying the address, so execution
                            // continues to the JSON check.
                            Log.wtf("DashboardFragment", "Cannot Download Firmware", e)
                            Firebase.crashlytics.log("WTF_: DashboardFragment: Cannot Download Firmware")
                            Firebase.crashlytics.recordException(e)

                            ChannelIO.track(
                                "Cannot Download Firmware",
                                mapOf(Pair("DownloadAddress", downloadAddress))
                            )

                            // The message only records in the log whether an earlier download for
                            // this brand is still cached; nothing is read from that file here.
                            val message = if (File(nameResult).exists()) {
                                "Available Saved File. $nameResult"
                            } else {
                                "Maybe works on Local File."
                            }

                            Firebase.crashlytics.log("INFO: DashboardFragment: $message")
                        }

                    }
                }

                Firebase.crashlytics.log("INFO: DashboardFragment: checkFirmwareUpdates: Try checking json data.")


                // Checked again because the fragment may have been detached while the download was
                // suspended.
                if (isAdded && !isRemoving) {


                    DashboardFragment.checkFirmwareJson(fragment, gamepad)
                }
            }
        } catch (e: Exception) {
            Firebase.crashlytics.log("INFO: " + "DashboardFragment" + ": " + "checkFirmwareUpdates: update data checking failed.")


            with(fragment) {
                if (isAdded && !isRemoving) {

                    Firebase.crashlytics.log("INFO: " + "DashboardFragment" + ": " + "checkFirmwareUpdates: Try checking local firmware file data.")

                    // Saved data and version use keys built from the brand, so brand X reads
                    // bX_filedata and bX_version, with an empty string and 0 as defaults.
                    val dataDownload = appPreferences.getString(
                        StringBuilder().append('b')
                            .append(gamepad.brandName).append("_filedata").toString(), ""
                    )

                    if (dataDownload != null) {
                        val version = appPreferences.getInt(
                            StringBuilder().append('b')
                                .append(gamepad.brandName).append("_version").toString(), 0
                        )

                        // Saved data is used only when it is non-blank and its version is below
                        // 100000. The last argument tells handleFirmwareData whether the gamepad
                        // already runs that version.
                        if (!dataDownload.isBlank() && (version < 100000)) {
                            handleFirmwareData(
                                gamepad, dataDownload, version, (gamepad.getFirmwareVersion() == version)
                            )
                        } else {


                            // Otherwise the firmware bundled for the gamepad's channel and voltage
                            // is offered, again flagging whether its version matches the installed
                            // one. When nothing is bundled, an error is posted.
                            if (GamepadBrands.hasFirmware(gamepad.channel, gamepad.voltage)) {
                                val remoteFirmVersion =
                                    GamepadBrands.getLatestFirmware(
                                        gamepad.channel, gamepad.voltage
                                    )
                                startLocalFirmwareActivity(
                                    gamepad,
                                    GamepadBrands.getRawResourceId(gamepad.channel, gamepad.voltage),
                                    remoteFirmVersion,
                                    (gamepad.getFirmwareVersion() == remoteFirmVersion),
                                )
                            } else {
                                handler.post(
                                    DispatchTask(fragment,
                                        getString(R.string.text_error_no_available_fw_file)
                                    )
                                )
                            }
                        }
                    }
                } else {
                    // When the fragment is gone, only a warning is logged and no fallback or
                    // message is attempted.
                    Log.w("DashboardFragment", "checkFirmwareUpdates: closed fragment.")
                    Firebase.crashlytics.log("WARN: " + "DashboardFragment" + ": " + "checkFirmwareUpdates: closed fragment.")
                }
            }
        }
    }
}
