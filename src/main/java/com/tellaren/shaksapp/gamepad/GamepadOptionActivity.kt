/*
 * Shows and edits the default gamepad's options. onCreate wires each control to a
 * GamepadOptionClickListener2 mode and builds the sleep-time radio list from two parallel resource
 * arrays. From onStart to onStop the screen is the pad's listener: a connected pad is asked for
 * its configs and battery, otherwise it is connected. Every pad callback is handed to the UI
 * thread as DispatchTask, TaskRunnable, BatteryStatusUpdater or SnackbarDismissTask. onStop also
 * disconnects the pad, unless prepareGamepadChange cleared disconnectOnStop and detached the
 * listener first.
 */
package com.tellaren.shaksapp.gamepad

import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity

import com.google.android.material.snackbar.Snackbar
import com.tellaren.shaksapp.R

import app.dispatch2.DispatchTask
import app.listeners.DialogDismissClickListener
import app.tasks.TaskRunnable

import gamepad.GamepadCallbacks
import gamepad.GamepadCore

import gamepad2.BatteryStatusUpdater
import gamepad2.Gamepad
import gamepad2.GamepadAdminList
import gamepad2.GamepadOptionClickListener
import gamepad2.GamepadOptionClickListener2
import gamepad2.LongClickHandler
import gamepad2.SleepTimeCheckedListener
import gamepad2.SnackbarDismissTask

/**
 * Options of the default gamepad: change pad, rename, sleep time, calibration, reconnect, delete
 * and (long-press) factory reset. It listens to the pad while it is shown.
 */
class GamepadOptionActivity : AppCompatActivity(), GamepadCallbacks {
    lateinit var changeName: FrameLayout
    lateinit var input: EditText
    lateinit var popupLayout: View
    lateinit var snackBarDisconnect: Snackbar
    /**
     * UTF-8 bytes of the last name offered by setGamepadName; it is replaced before the confirm
     * dialog opens, so the dialog's OK listener sees the name that was asked about.
     */
    @JvmField var nameBytes = ByteArray(0)
    /**
     * A fixed one-byte buffer: the reference never changes, so anything holding it sees later
     * writes to its content.
     */
    @JvmField val sleepTime = ByteArray(1)
    /** Cleared when another screen of ours takes the pad (calibration, a pad change). */
    @JvmField var disconnectOnStop = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_gamepad_option)
        changeName = findViewById<FrameLayout>(R.id.layout_change_name)!!
        changeName.isEnabled = false
        // The numbers are listener modes: 0 clear, 1 change pad, 2 rename, 3 delete, 4 reconnect,
        // 5 calibration.
        changeName.setOnClickListener(GamepadOptionClickListener2(this, 2))
        findViewById<View>(R.id.button_change_gamepad)!!.setOnClickListener(GamepadOptionClickListener2(this, 1))
        findViewById<View>(R.id.button_delete)!!.setOnClickListener(GamepadOptionClickListener2(this, 3))
        findViewById<View>(R.id.button_reconnect)!!.setOnClickListener(GamepadOptionClickListener2(this, 4))
        findViewById<View>(R.id.button_calibration)!!.setOnClickListener(GamepadOptionClickListener2(this, 5))
        val clear = findViewById<View>(R.id.button_clear)!!
        clear.setOnClickListener(GamepadOptionClickListener2(this, 0))
        // The same view leads to two handlers: a short press goes to mode 0, a long press to
        // LongClickHandler.
        clear.setOnLongClickListener(LongClickHandler(this))
        // The snackbar's action reuses mode 4, so it does exactly what the reconnect button does.
        snackBarDisconnect = Snackbar.make(findViewById<View>(R.id.layout_gamepad_option)!!, R.string.text_device_disconnect, Snackbar.LENGTH_INDEFINITE)
            .setAction(R.string.reconnect, GamepadOptionClickListener2(this, 4))

        val gamepad = GamepadAdminList.defaultGamepad
        val radioGroup = findViewById<RadioGroup>(R.id.radio_sleep_time)!!
        // Minutes and labels are parallel arrays, and minutes[i] is read for each label, so the
        // labels array must not be longer than the minutes array.
        val minutes = resources.getIntArray(R.array.device_sleep_time)
        resources.getStringArray(R.array.device_sleep_time_labels).forEachIndexed { i, label ->
            val button = RadioButton(this)
            // A generated id is unique in the window, which radioGroup.check needs in order to
            // find this button.
            button.id = View.generateViewId()
            button.text = label
            radioGroup.addView(button)
            // The pad's current value is checked before the change listener is set below, so
            // showing it does not write a new sleep time back.
            if (gamepad != null && minutes[i] == gamepad.sleeptime) radioGroup.check(button.id)
        }
        radioGroup.setOnCheckedChangeListener(SleepTimeCheckedListener(this))
        // Without a default pad the name row says disconnected, the snackbar task runs in mode 1,
        // and DispatchTask is never posted.
        if (gamepad == null) {
            findViewById<TextView>(R.id.text_gamepad_name)!!.setText(R.string.text_device_disconnect)
            runOnUiThread(SnackbarDismissTask(this, 1))
            return
        }
        findViewById<TextView>(R.id.text_gamepad_name)!!.text = gamepad.deviceName
        // The same task is posted again from onConnected, so the screen is filled both at start
        // and after each reconnect.
        runOnUiThread(DispatchTask(this, gamepad))
    }

    override fun onStart() {
        super.onStart()
        // Reset on every start, so a flag cleared for one pad change only spares a single onStop.
        disconnectOnStop = true
        val gamepad = GamepadAdminList.defaultGamepad ?: return
        gamepad.listener = this
        // A connected pad is only refreshed; a disconnected one is connected, and onConnected then
        // asks for the configs.
        if (gamepad.connected) {
            gamepad.checkDeviceConfigs()
            gamepad.requestBattery()
        } else {
            gamepad.connect()
        }
    }

    override fun onStop() {
        super.onStop()
        val gamepad = GamepadAdminList.defaultGamepad ?: return
        // The listener is cleared only if it is still this screen, so a screen that has taken over
        // the pad is not detached.
        if (gamepad.listener === this) gamepad.listener = null
        if (disconnectOnStop) gamepad.disconnect()
    }

    /** The pad is about to change: the restarted screen takes over, so this one must not disconnect it. */
    fun prepareGamepadChange() {
        // Both steps are needed: the flag keeps onStop from disconnecting the pad, and a null
        // listener keeps callbacks from reaching this closing screen.
        disconnectOnStop = false
        GamepadAdminList.defaultGamepad?.listener = null
    }

    /** A typed name: more than 30 UTF-8 bytes is refused, otherwise it is offered for writing. */
    fun applyInput(text: String) {
        // The limit counts bytes, not characters: ten 3-byte characters (30 bytes) pass, eleven
        // (33 bytes) are refused.
        if (text.toByteArray(Charsets.UTF_8).size > 30) {
            Toast.makeText(this, R.string.text_gamepad_name_too_long, Toast.LENGTH_SHORT).show()
            return
        }
        setGamepadName(text)
    }

    /** Asks to write [name]; yes sends it (GamepadOptionClickListener 4). */
    fun setGamepadName(name: String) {
        nameBytes = name.toByteArray(Charsets.UTF_8)
        AlertDialog.Builder(this)
            .setTitle(R.string.title_gamepad_name_change)
            .setMessage(getString(R.string.text_gamepad_name_change_confirm, name))
            .setPositiveButton(android.R.string.ok, GamepadOptionClickListener(this, 4))
            .setNegativeButton(android.R.string.cancel, DialogDismissClickListener.gamepadOptionDismiss)
            .create().show()
    }

    fun setMultiMappingEnabled(enabled: Boolean) {
        findViewById<View>(R.id.text_multi_mapping)!!.isEnabled = enabled
    }

    fun setCalibrationEnabled(enabled: Boolean) {
        findViewById<View>(R.id.button_calibration)!!.isEnabled = enabled
    }

    /**
     * The callback's gamepadCore is not used; the default pad is read again and asked for its
     * configs, and their answer arrives in onDataReceived.
     */
    override fun onConnected(gamepadCore: GamepadCore) {
        val gamepad = GamepadAdminList.defaultGamepad ?: return
        runOnUiThread(DispatchTask(this, gamepad))
        gamepad.checkDeviceConfigs()
    }

    /** The 0xA2 config: the options follow the pad's table flags again. */
    override fun onDataReceived(gamepadCore: GamepadCore, options: ByteArray) {
        // The received bytes are not read here; TaskRunnable is given the pad itself.
        val gamepad = GamepadAdminList.defaultGamepad ?: return
        runOnUiThread(TaskRunnable(this, gamepad))
    }

    override fun onBatteryChanged(gamepadCore: GamepadCore, batteryLevel: Float) {
        val gamepad = GamepadAdminList.defaultGamepad ?: return
        // Both the reporting core and the default pad go to the updater along with the level.
        runOnUiThread(BatteryStatusUpdater(this, gamepadCore, gamepad, batteryLevel))
    }

    override fun onDisconnected(gamepadCore: GamepadCore) {
        // Mode 0 is the disconnect case; onCreate uses mode 1 when there is no pad at all.
        runOnUiThread(SnackbarDismissTask(this, 0))
    }

    override fun onLog(priority: Int, tag: String, message: String) {
        // Only the tag is passed on; the priority and message are dropped.
        runOnUiThread(DispatchTask(tag, this))
    }
}
