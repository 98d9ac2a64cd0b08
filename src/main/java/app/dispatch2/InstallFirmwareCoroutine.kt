/*
 * Pushes the firmware image held in FirmwareState to the activity's gamepad from inside a
 * coroutine. When FirmwareState.progress is zero, it first reloads the firmware from saved
 * preferences on the IO dispatcher and copies FirmwareState.statusCode into activity.fwVersion. It
 * then hands over the buffer and sends the command. Failures either just reset the install status
 * or are reported through a message, Crashlytics, Firebase Analytics and, when tracking is on,
 * ChannelIO.
 */
package app.dispatch2

import android.os.Bundle
import app.listeners.AppLogger
import com.tellaren.shaksapp.R
import com.tellaren.shaksapp.firmware.FirmwareUpdateActivity
import com.dordavel.channel.plugin.android.ChannelIO
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.crashlytics.ktx.crashlytics
import com.google.firebase.ktx.Firebase
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.util.HashMap

/**
 * Implements the suspend function type, so an instance can be passed wherever a suspend
 * (CoroutineScope) -> Unit block is expected; the scope argument is not used.
 */
class InstallFirmwareCoroutine(private val activity: FirmwareUpdateActivity) :
    suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        if (FirmwareState.progress == 0) {
            // Firmware not ready: restore the firmware file from the saved preferences
            Firebase.crashlytics.log("INFO: FWUpdate: installFirmware: " + "Not " +
                    "Ready Firmware. " + "Re-setting " + "Firmware File.")
            val sharedpref = activity.sharedPreferences
            // A saved file path wins over a local resource id, and an empty path counts as unset.
            // If neither is saved, nothing is reloaded and whatever buffer FirmwareState holds is
            // sent.
            if (sharedpref.contains("fwFilePath") && !sharedpref.getString(
                    "fwFilePath",
                    ""
                )
                    .isNullOrEmpty()
            ) {
                val fwfileToSet = sharedpref.getString("fwFilePath", "") ?: ""
                // withContext suspends until the read finishes, so fwVersion is copied only after
                // the load has run.
                withContext(Dispatchers.IO) { readFirmwareFile(fwfileToSet) }
                activity.fwVersion = FirmwareState.statusCode
            } else if (sharedpref.contains("fwFileLocal") && sharedpref.getInt(
                    "fwFileLocal",
                    0
                ) != 0
            ) {
                // Zero is the default and means no resource id was saved, matching the check
                // above.
                val fwfileResIdToSet = sharedpref.getInt("fwFileLocal", 0)
                withContext(Dispatchers.IO) { setFirmwareFile(fwfileResIdToSet, activity) }
                activity.fwVersion = FirmwareState.statusCode
            }
        }
        try {
            // Hand the firmware image to the gamepad and send command 0x8D
            activity.gamepad.firmwareData = FirmwareState.buffer
            activity.gamepad.sendCommand(0x8d.toByte())
        } catch (e: Exception) {
            // A gamepad-related failure with a non-blank targetAddress only resets the
            // install status, with no message or analytics.
            if (e.message?.contains("gamepad") == true &&
                !activity.targetAddress.isBlank()
            ) {
                activity.setInstallStatus(0)
            } else {
                // The exception is recorded only when progress is non-zero.
                if (FirmwareState.progress != 0) {
                    Firebase.crashlytics.recordException(e)
                }
                FirmwareUpdateActivity.showResourceMessage(
                    activity,
                    R.string.text_error_update_problem_other
                )
                val analytics = Bundle().apply {
                    putString("TargetFirmware", activity.fwVersion.toString())
                    putString("InstallResult", "Failure")
                    putString("FailureReason", "Update Problem Others")
                    // Gamepad fields are merged last, so any key they share replaces the value set
                    // above.
                    putAll(activity.gamepad.toBundle())
                }
                Firebase.analytics.logEvent("FirmwareResult", analytics)
                if (AppLogger.trackingEnabled) {
                    val map = HashMap<String, Any?>()
                    // Copies the same event parameters into a map for ChannelIO.track.
                    for (key in analytics.keySet()) {
                        map[key] = analytics.get(key)
                    }
                    ChannelIO.track("FirmwareResult", map)
                }
            }
        }
    }
}
