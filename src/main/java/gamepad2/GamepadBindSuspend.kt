/*
 * Binds one gamepad row after a 100 ms delay: it connects, reads the stored firmware-update
 * target, then either cancels that update or starts a simple check, and finally disconnects and
 * hands the gamepad to the holder. launchGamepadBind runs it under the given job on the main
 * thread, so cancelling that job stops a pending bind at the delay.
 */
package gamepad2

import android.content.Context
import android.util.Log
import com.google.firebase.crashlytics.ktx.crashlytics
import com.google.firebase.ktx.Firebase
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** Starts [GamepadBindSuspend] on the main thread under [job]: the adapter's deferred bind. */
fun launchGamepadBind(job: Job, gamepad: Gamepad, holder: GamepadListAdapter.GamepadViewHolder) =
    CoroutineScope(job + Dispatchers.Main.immediate).launch(Dispatchers.Main) { gamepad.GamepadBindSuspend(holder) }

internal suspend fun Gamepad.GamepadBindSuspend(holder: GamepadListAdapter.GamepadViewHolder) {
    Log.i("AdapterGamepadList", "bind: " + description)

    delay(100)
    connect()

    // a pending firmware update for this gamepad is cancelled on bind
    val pref = holder.itemView.context.getSharedPreferences("AppOptions", Context.MODE_PRIVATE)
    val targetAddress = pref.getString("targetAddress", "") ?: ""
    withContext(Dispatchers.Main) {
        // An unavailable gamepad gets error text 0 posted through the row view's handler, but
        // binding still continues.
        if (!available) holder.itemView.handler.post(ErrorTextRunnable(holder, 0))
        if (targetAddress == description) {
            sendCommand(0x90.toByte()) // cancel firmware flag

            val msg = "Gamepad $description Update Cancelled."
            Firebase.crashlytics.log("INFO: AdapterGamepadList: $msg")
            // All four update keys are removed in one edit, so no partial update state is left
            // behind.
            pref.edit().remove("FWUpdate").remove("targetAddress").remove("fwFilePath").remove("fwFileLocal").apply()
            holder.itemView.handler.post(ErrorTextRunnable(holder, 1))
            // The gamepad is marked unavailable after cancelling.
            available = false
        } else startSimpleCheck(Dispatchers.IO)
    }
    disconnect()
    // Binding happens last, so the holder sees the availability set above.
    holder.bindGamepad(this)
}
