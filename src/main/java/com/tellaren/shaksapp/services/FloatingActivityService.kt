/*
 * Pushes a stored mapping's four slots to a pad in the background. onStartCommand picks the pad,
 * builds sendMappingList from columns 4, 6, 8 and 10 of the mapping record, installs a
 * FloatingServiceListener that works through the list, and arms a five-second stopSelf timer.
 * onDestroy cancels the timer and gives the pad back its earlier listener, provided the pad still
 * has a FloatingServiceListener.
 */
package com.tellaren.shaksapp.services

import android.app.Service
import android.content.Intent
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.util.Log
import app.mapping.FloatingServiceListener
import app.mapping.MappingDatabase
import gamepad.GamepadCallbacks
import gamepad2.GamepadAdminList
import kotlin.jvm.internal.Ref

/**
 * Sends the slots of the game's mapping (pref `service_mapping_id`) to the pad (pref
 * `service_address`, else the default pad) one entry per completed CMD_SET_TOUCH, through
 * FloatingServiceListener. Five seconds without a SET_TOUCH answer ends it.
 */
class FloatingActivityService : Service() {
    @JvmField val handler = Handler(Looper.getMainLooper())
    /**
     * Stops the service once the five-second timer posted below runs out.
     */
    @JvmField val timeoutRunnable = Runnable { stopSelf() }
    @JvmField val sendMappingList = ArrayList<String>()
    private var previousListener: GamepadCallbacks? = null
    private var restoreListener: (() -> Unit)? = null

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val prefs = getSharedPreferences("AppOptions", MODE_PRIVATE)
        val address = prefs.getString("service_address", null)
        // An address with no pad behind it, or no address at all, falls back to the default pad.
        val gamepad = GamepadAdminList.getGamepad(address) ?: GamepadAdminList.defaultGamepad
        if (gamepad == null) {
            Log.i("FAService", "onStartCommand: no gamepad.")
            stopSelf()
            return START_NOT_STICKY
        }
        // A missing id is looked up as the empty string.
        val record = MappingDatabase.findMappingRecord(prefs.getString("service_mapping_id", "") ?: "")
        sendMappingList.clear()
        // slot is 0-3 and column its record column, so slot 2 reads column 8; a record too short
        // for a column yields a blank slot.
        for ((slot, column) in intArrayOf(4, 6, 8, 10).withIndex()) {
            val line = if (record.size > column) record[column] else ""
            // An empty slot is sent as a generated blank header, as the editor does
            sendMappingList.add(if (line.isBlank()) MappingDatabase.buildMappingHeader(slot) else line)
        }
        // A repeated start leaves previousListener alone when the pad already has a
        // FloatingServiceListener, so the listener saved earlier is not lost.
        if (gamepad.listener !is FloatingServiceListener) previousListener = gamepad.listener
        restoreListener = { if (gamepad.listener is FloatingServiceListener) gamepad.listener = previousListener }
        val listener = FloatingServiceListener(gamepad, Ref.IntRef(), sendMappingList, this)
        gamepad.listener = listener
        // Each start removes the old timer before posting a new one, so only one five-second
        // timeout is ever pending.
        handler.removeCallbacks(timeoutRunnable)
        handler.postDelayed(timeoutRunnable, 5000L)
        // A connected pad starts the transfer at once; otherwise the listener starts it when the
        // connect completes.
        if (gamepad.connected) listener.onConnected(gamepad) else gamepad.connect()
        return START_NOT_STICKY
    }

    override fun onDestroy() {
        handler.removeCallbacks(timeoutRunnable)
        restoreListener?.invoke()
        super.onDestroy()
    }
}
