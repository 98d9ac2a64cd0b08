package gamepad2

import android.content.Context
import android.util.Log
import androidx.appcompat.widget.g1_2
import appcore.AppContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import logging.Logger2

internal suspend fun Gamepad.GamepadBindSuspend(holder: GamepadListAdapter.GamepadViewHolder) {
    Log.i("AdapterGamepadList", "bind: " + address)

    // Bind waits 100 ms, then connects so the update check and any cancel command can reach the
    // gamepad.
    delay(100)
    connect()

    // a pending firmware update for this gamepad is cancelled on bind
    val pref = holder.itemView.context.getSharedPreferences("AppOptions", Context.MODE_PRIVATE)
    val targetAddress = pref.getString("targetAddress", "") ?: ""
    // Both the availability check and the cancel step run on the main dispatcher. Error text is
    // still posted through the item view's handler.
    withContext(Dispatchers.Main) {
        if (!available) holder.itemView.handler.post(ErrorTextRunnable(holder, 0))
        // Only the gamepad whose address matches the stored target is cancelled. A missing or null
        // value falls back to an empty string.
        if (targetAddress == address) {
            sendCommand(0x90.toByte()) // cancel firmware flag

            val msg = "Gamepad $address Update Cancelled."
            g1_2.a("INFO: ", "AdapterGamepadList", ": ", msg, Logger2.of(AppContext))
            // All four update keys are removed in one edit, so no partial update state is left
            // behind.
            pref.edit().remove("FWUpdate").remove("targetAddress").remove("fwFilePath").remove("fwFileLocal").apply()
            holder.itemView.handler.post(ErrorTextRunnable(holder, 1))
            available = false
        } else startSimpleCheck(Job())
    }
    // Disconnect runs after either branch, before the holder binds this gamepad.
    disconnect()
    holder.bindGamepad(this)
}
