/*
 * Records a gamepad macro: button input arrives as packed codes from the default gamepad's
 * callbacks and as Android key events, and each input is stored in macroData under an
 * elapsed-realtime millisecond timestamp. onCreate binds the views and loads macroData for
 * macroId. onStart rebuilds the record button and overlay from whether macroData already holds
 * events, then registers this activity as the gamepad's listener. The key handlers light the
 * on-screen gamepad overlay and fill keyLog only while macroEmpty and recording are both true.
 * setRecording closes the event list and, when passed true, fills the description from keyLog;
 * onPause and onResume call it whenever recording is set.
 */
package com.tellaren.shaksapp.macro

import gamepad.GamepadCore
import gamepad2.Gamepad

import app.listeners.AppLogger
import common.BackHandler
import common.ClickHandler

import gamepad.GamepadCallbacks
import gamepad2.GamepadAdminList

import macrostore.MacroData
import macrostore.MacroStore
import macrostore.MacroTextWatcher

import android.content.res.Configuration
import android.os.Bundle
import android.os.SystemClock
import android.util.Log
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.Spinner
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat

import com.tellaren.shaksapp.R
import com.google.android.material.chip.ChipGroup
import com.google.android.material.textfield.TextInputEditText

/**
 * Records gamepad input into macroData. Key codes come in through onBatteryLevel, key reports through
 * onData and key events through onKeyDown/onKeyUp.
 */
class MacroRecorderActivity : AppCompatActivity(), Gamepad.TouchListener, GamepadCallbacks {

    
    lateinit var textGamepad: TextView
    lateinit var imageBattery: ImageView
    lateinit var editMacroName: TextInputEditText
    lateinit var editMacroDesc: TextInputEditText

    lateinit var cardButtonCancel: CardView
    lateinit var cardButtonSave: CardView
    lateinit var cardButtonRemove: CardView

    lateinit var gButtonA: ImageView
    lateinit var gButtonB: ImageView
    lateinit var gButtonX: ImageView
    lateinit var gButtonY: ImageView
    lateinit var gButtonLB: ImageView
    lateinit var gButtonRB: ImageView
    lateinit var gButtonLT: ImageView
    lateinit var gButtonRT: ImageView
    lateinit var gDpadLeft: ImageView
    lateinit var gDpadRight: ImageView
    lateinit var gDpadUp: ImageView
    lateinit var gDpadDown: ImageView
    lateinit var gButtonL3: ImageView
    lateinit var gButtonR3: ImageView
    lateinit var gButtonStart: ImageView
    lateinit var gButtonSelect: ImageView

    lateinit var cardRecordMacro: CardView
    lateinit var imageRecordButton: ImageView
    lateinit var textRecordButton: TextView

    lateinit var textGuide: TextView
    lateinit var layoutGamepadView: View
    
    /**
     * Recomputed in onStart from whether macroData has events, and cleared by setRecording(true);
     * the key handlers act only while it is true, so a macro that already holds events gets no
     * overlay updates or key log.
     */
    var macroEmpty = true
    @JvmField var recording = false

    /**
     * Filled in onCreate, either from the "macroId" intent extra or from AppLogger.newId(), and
     * used as the key for MacroStore.load.
     */
    var macroId = ""
    /**
     * Set in onCreate from the stored macro, with a generated fallback when blank, and copied into
     * the edit fields in onStart.
     */
    var macroName = ""
    var macroDesc = ""

    lateinit var macroData: MacroData

    /**
     * Collects space-separated button names on key-up; pressing A and then LEFT gives "A LEFT ".
     * setRecording(true) appends to it and shows the result as the description.
     */
    val keyLog = StringBuilder()

    companion object { const val VERSION = 0 }

    /**
     * A blank tag is replaced by the default gamepad's device name; with no default gamepad, the
     * interpolation prints "MRA@null".
     */
    override fun onLog(priority: Int, tag: String, message: String) {
        val tags = if (tag.isBlank()) GamepadAdminList.defaultGamepad?.deviceName else tag
        Log.println(priority, "MRA@$tags", message)
    }

    /**
     * Returning false without calling super reports the key as unhandled and skips the normal
     * dispatch, so BACK, DPAD_CENTER, SPACE and DEL reach neither the focused view nor
     * onKeyDown/onKeyUp, and they are not recorded.
     */
    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        // While recording, these keys are not passed on to the views
        if (recording) {
            val keyCode = event.keyCode
            if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_DPAD_CENTER ||
                keyCode == KeyEvent.KEYCODE_SPACE || keyCode == KeyEvent.KEYCODE_DEL) {
                return false
            }
        }
        return super.dispatchKeyEvent(event)
    }

    /**
     * Bits 0-7 and 12-13 pass through unchanged, and bits 14 and up are dropped by the mask. For
     * example, code 0x0100 (bit 8) becomes 0x0400, and 0x0400 becomes 0x0100. toInt keeps the low
     * 32 bits of the uptime in milliseconds.
     */
    override fun onBatteryLevel(code: Int) {
        // Swap the two 2-bit groups at bits 8-9 and 10-11
        val macroCode = (code and 0b0011_0000_1111_1111) +
                ((code and 0b0000_0011_0000_0000) shl 2) +
                ((code and 0b0000_1100_0000_0000) shr 2)
        macroData.addEvent(SystemClock.elapsedRealtime().toInt(), macroCode)
    }

    /**
     * data needs at least three bytes, or indexing throws. Bit layout of the result: data[1] fills
     * bits 0-7, data[0] bits 2-3 go to bits 8-9, data[0] bits 0-1 go to bits 10-11, data[0] bits
     * 4-5 go to bits 12-13, and data[2] bits 0-1 go to bits 14-15. For example, [0x01, 0x00, 0x00]
     * gives 0x0400.
     */
    override fun onData(data: ByteArray) {
        AppLogger.logDebug("MacroRecorderActivity", "KEY EVENT: ${AppLogger.toHex(data)}")

        // Pack the report bytes into a single macro event code
        val raw = ((AppLogger.unsigned(data[0]) and 0b0011_0000) shl 8) +
                AppLogger.unsigned(data[1]) +
                ((AppLogger.unsigned(data[0]) and 0b0000_0011) shl 10) +
                ((AppLogger.unsigned(data[0]) and 0b0000_1100) shl 6) +
                ((AppLogger.unsigned(data[2]) and 0b0000_0011) shl 14)
        macroData.addEvent(SystemClock.elapsedRealtime().toInt(), raw)
    }

    /**
     * Touch reports and the connect, battery and raw-data callbacks are accepted but do nothing;
     * recorded input comes only through onBatteryLevel, onData and the key handlers.
     */
    override fun onTouchData(report: ByteArray) {

    }

    override fun onConnected(gamepadCore: GamepadCore) {

    }

    override fun onBatteryChanged(gamepadCore: GamepadCore, data: Float) {

    }

    override fun onDataReceived(gamepadCore: GamepadCore, data: ByteArray) {

    }

    /**
     * Only logs. The listener fields on the gamepad are cleared in onStop, not here.
     */
    override fun onDisconnected(gamepadCore: GamepadCore) {
        AppLogger.logDebug("MacroRecorderActivity", getString(2132017779))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The save card starts disabled, and onStart or setRecording enables it once the macro has
        // events.
        setContentView(2131558436)
        AppLogger.trackScreen("MacroRecorderActivity")

        textGamepad = findViewById(R.id.textConnectedGamepad)
        imageBattery = findViewById(R.id.imageBatteryInfo)

        editMacroName = findViewById(R.id.editMacroName)
        editMacroName.addTextChangedListener(MacroTextWatcher(this, 0))

        editMacroDesc = findViewById(R.id.editMacroDesc)
        editMacroDesc.addTextChangedListener(MacroTextWatcher(this, 1))

        cardButtonCancel = findViewById(R.id.cardButtonCancel)
        cardButtonCancel.setOnClickListener(clickListener)

        cardButtonSave = findViewById(R.id.cardButtonSave)
        cardButtonSave.isEnabled = false
        cardButtonSave.setOnClickListener(clickListener)

        cardButtonRemove = findViewById(R.id.cardButtonRemove)
        cardButtonRemove.setOnClickListener(clickListener)

        val gamepadView = findViewById<View>(R.id.layoutGamepadView)
        gButtonA = gamepadView.findViewById(R.id.gButtonA)
        gButtonB = gamepadView.findViewById(R.id.gButtonB)
        gButtonX = gamepadView.findViewById(R.id.gButtonX)
        gButtonY = gamepadView.findViewById(R.id.gButtonY)
        gButtonLB = gamepadView.findViewById(R.id.gButtonLB)
        gButtonRB = gamepadView.findViewById(R.id.gButtonRB)
        gButtonLT = gamepadView.findViewById(R.id.gButtonLT)
        gButtonRT = gamepadView.findViewById(R.id.gButtonRT)
        gDpadLeft = gamepadView.findViewById(R.id.gDpadLeft)
        gDpadRight = gamepadView.findViewById(R.id.gDpadRight)
        gDpadUp = gamepadView.findViewById(R.id.gDpadUp)
        gDpadDown = gamepadView.findViewById(R.id.gDpadDown)
        gButtonL3 = gamepadView.findViewById(R.id.gButtonL3)
        gButtonR3 = gamepadView.findViewById(R.id.gButtonR3)
        gButtonStart = gamepadView.findViewById(R.id.gButtonStart)
        gButtonSelect = gamepadView.findViewById(R.id.gButtonSelect)

        layoutGamepadView = gamepadView

        cardRecordMacro = findViewById(R.id.cardRecordMacro)
        cardRecordMacro.setOnClickListener(clickListener)

        val spinnerOperation = findViewById<Spinner>(R.id.spinnerRemapOperation)
        val chipMode = findViewById<ChipGroup>(R.id.chipModeOperation)

        imageRecordButton = findViewById(R.id.imageRecordButton)
        textRecordButton = findViewById(R.id.textRecordButton)
        textGuide = findViewById(R.id.textGuide)

        // An extra that is present but null also falls back to a freshly generated id.
        if (intent.hasExtra("macroId")) {
            macroId = intent.getStringExtra("macroId") ?: AppLogger.newId()
            macroData = MacroStore.load(macroId)
        } else {
            macroId = AppLogger.newId()
            Log.i("MacroRecorderActivity", "onCreate: NEW MACRO ID = ${macroId}")

            macroData = MacroStore.load(macroId)
        }
        // A blank stored name becomes "macro_" plus the id, so id "abc" gives "macro_abc". A blank
        // description becomes "recorded " plus the month and day.
        macroName = macroData.name.ifBlank { "macro_" + macroId }
        macroDesc = macroData.desc.ifBlank { "recorded ${AppLogger.getMonthDay()}" }
    }

    /**
     * The overlay image for the pressed button is shown here and hidden again in onKeyUp. Keys
     * outside the when are still stored through addKeyEvent, and super always runs so default
     * handling continues.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (macroEmpty && recording) {
            when (keyCode) {
                KeyEvent.KEYCODE_BUTTON_A -> gButtonA.visibility = View.VISIBLE
                KeyEvent.KEYCODE_BUTTON_B -> gButtonB.visibility = View.VISIBLE
                KeyEvent.KEYCODE_BUTTON_X -> gButtonX.visibility = View.VISIBLE
                KeyEvent.KEYCODE_BUTTON_Y -> gButtonY.visibility = View.VISIBLE
                KeyEvent.KEYCODE_BUTTON_L1 -> gButtonLB.visibility = View.VISIBLE
                KeyEvent.KEYCODE_BUTTON_R1 -> gButtonRB.visibility = View.VISIBLE
                KeyEvent.KEYCODE_BUTTON_L2 -> gButtonLT.visibility = View.VISIBLE
                KeyEvent.KEYCODE_BUTTON_R2 -> gButtonRT.visibility = View.VISIBLE
                KeyEvent.KEYCODE_BUTTON_THUMBL -> gButtonL3.visibility = View.VISIBLE
                KeyEvent.KEYCODE_BUTTON_THUMBR -> gButtonR3.visibility = View.VISIBLE
                KeyEvent.KEYCODE_BUTTON_START -> gButtonStart.visibility = View.VISIBLE
                KeyEvent.KEYCODE_BUTTON_SELECT -> gButtonSelect.visibility = View.VISIBLE
                KeyEvent.KEYCODE_DPAD_UP -> gDpadUp.visibility = View.VISIBLE
                KeyEvent.KEYCODE_DPAD_DOWN -> gDpadDown.visibility = View.VISIBLE
                KeyEvent.KEYCODE_DPAD_LEFT -> gDpadLeft.visibility = View.VISIBLE
                KeyEvent.KEYCODE_DPAD_RIGHT -> gDpadRight.visibility = View.VISIBLE
            }

            event?.let { macroData.addKeyEvent(SystemClock.elapsedRealtime().toInt(), it) }
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * Mirrors onKeyDown: it hides the overlay image and stores the release event, and it also
     * appends the button's name to keyLog. Unlisted keys append an empty string.
     */
    override fun onKeyUp(keyCode: Int, event: KeyEvent?): Boolean {
        if (macroEmpty && recording) {
            when (keyCode) {
                KeyEvent.KEYCODE_BUTTON_A -> gButtonA.visibility = View.GONE
                KeyEvent.KEYCODE_BUTTON_B -> gButtonB.visibility = View.GONE
                KeyEvent.KEYCODE_BUTTON_X -> gButtonX.visibility = View.GONE
                KeyEvent.KEYCODE_BUTTON_Y -> gButtonY.visibility = View.GONE
                KeyEvent.KEYCODE_BUTTON_L1 -> gButtonLB.visibility = View.GONE
                KeyEvent.KEYCODE_BUTTON_R1 -> gButtonRB.visibility = View.GONE
                KeyEvent.KEYCODE_BUTTON_L2 -> gButtonLT.visibility = View.GONE
                KeyEvent.KEYCODE_BUTTON_R2 -> gButtonRT.visibility = View.GONE
                KeyEvent.KEYCODE_BUTTON_THUMBL -> gButtonL3.visibility = View.GONE
                KeyEvent.KEYCODE_BUTTON_THUMBR -> gButtonR3.visibility = View.GONE
                KeyEvent.KEYCODE_BUTTON_START -> gButtonStart.visibility = View.GONE
                KeyEvent.KEYCODE_BUTTON_SELECT -> gButtonSelect.visibility = View.GONE
                KeyEvent.KEYCODE_DPAD_UP -> gDpadUp.visibility = View.GONE
                KeyEvent.KEYCODE_DPAD_DOWN -> gDpadDown.visibility = View.GONE
                KeyEvent.KEYCODE_DPAD_LEFT -> gDpadLeft.visibility = View.GONE
                KeyEvent.KEYCODE_DPAD_RIGHT -> gDpadRight.visibility = View.GONE
            }

            if (macroEmpty) {
                keyLog.append(when (keyCode) {
                    KeyEvent.KEYCODE_BUTTON_A -> "A "
                    KeyEvent.KEYCODE_BUTTON_B -> "B "
                    KeyEvent.KEYCODE_BUTTON_X -> "X "
                    KeyEvent.KEYCODE_BUTTON_Y -> "Y "
                    KeyEvent.KEYCODE_BUTTON_L1 -> "LB "
                    KeyEvent.KEYCODE_BUTTON_R1 -> "RB "
                    KeyEvent.KEYCODE_BUTTON_L2 -> "LT "
                    KeyEvent.KEYCODE_BUTTON_R2 -> "RT "
                    KeyEvent.KEYCODE_BUTTON_THUMBL -> "L3 "
                    KeyEvent.KEYCODE_BUTTON_THUMBR -> "R3 "
                    KeyEvent.KEYCODE_BUTTON_START -> "START "
                    KeyEvent.KEYCODE_BUTTON_SELECT -> "SELECT "
                    KeyEvent.KEYCODE_DPAD_UP -> "UP "
                    KeyEvent.KEYCODE_DPAD_DOWN -> "DOWN "
                    KeyEvent.KEYCODE_DPAD_LEFT -> "LEFT "
                    KeyEvent.KEYCODE_DPAD_RIGHT -> "RIGHT "
                    else -> ""
                })
            }

            event?.let { macroData.addKeyEvent(SystemClock.elapsedRealtime().toInt(), it) }
        }
        return super.onKeyUp(keyCode, event)
    }

    /**
     * Stopping before super.onPause closes the event list while the views are still in their
     * paused-from state.
     */
    override fun onPause() {
        if (recording) setRecording(false)
        super.onPause()
    }

    /**
     * Removing the callback before adding it again keeps exactly one registration across repeated
     * resumes. addCallback with this as owner ties the callback to the activity's lifecycle.
     */
    override fun onResume() {
        super.onResume()
        if (recording) setRecording(true)
        backPressedCallback.remove()
        onBackPressedDispatcher.addCallback(this, backPressedCallback)
    }

    /**
     * The identity checks clear only listeners that still point at this activity, so a listener
     * another screen set in the meantime is left in place.
     */
    override fun onStop() {
        GamepadAdminList.defaultGamepad?.let {
            if (it.listener === this) it.listener = null
            if (it.touchListener === this) it.touchListener = null
        }
        super.onStop()
    }

    /**
     * macroEmpty is re-derived here on every start, so returning to the screen after events were
     * stored switches it to the non-empty layout.
     */
    override fun onStart() {
        super.onStart()
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
        macroEmpty = macroData.events.isEmpty()
        editMacroName.setText(macroName)
        if (macroEmpty) {
            layoutGamepadView.visibility = View.VISIBLE
            imageRecordButton.setImageResource(2131231126)
            imageRecordButton.contentDescription = getString(2132017994)
            textRecordButton.setText(2132017994)
            textRecordButton.setTextColor(ContextCompat.getColor(this, 2131099649))
            textGuide.visibility = View.VISIBLE
            textGuide.setText(2132017837)
        } else {
            // With an existing macro, the gamepad overlay is shown only in landscape orientation.
            layoutGamepadView.visibility = if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) View.VISIBLE else View.GONE
            imageRecordButton.setImageResource(2131231125)
            imageRecordButton.contentDescription = getString(2132017579)
            textRecordButton.setText(2132017579)
            textRecordButton.setTextColor(ContextCompat.getColor(this, 2131100491))
            textGuide.visibility = View.GONE
        }
        editMacroDesc.setText(macroDesc)

        // Save and Remove are offered only when there are events to keep or delete.
        cardButtonSave.isEnabled = !macroEmpty
        cardButtonRemove.visibility = if (!macroEmpty) View.VISIBLE else View.GONE

        // The listener is set on every start and cleared in onStop, so callbacks arrive only while
        // this activity is started and a default gamepad exists.
        GamepadAdminList.defaultGamepad?.let {
            textGamepad.text = it.deviceName
            imageBattery.setImageResource(Gamepad.batteryIcon(it.battery))
            it.listener = this
            // Only state bytes 1 and 5 do anything here. With 5, this activity becomes the macro
            // sink before send(1), so codes sent back reach onBatteryLevel.
            if (it.status == 1.toByte()) {
                it.connect()
            } else if (it.status == 5.toByte()) {
                it.touchListener = this@MacroRecorderActivity
                it.sendMode(1.toByte())
            }
        }

    }

    /**
     * Touches that reach the activity, rather than being consumed by a view, drop focus from the
     * focused field and hide the soft keyboard.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        currentFocus?.let {
            it.clearFocus()
            val imm = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(it.windowToken, 0)
        }
        return super.onTouchEvent(event)
    }

    /**
     * Property initializers run during construction, before onCreate, so both handlers exist by
     * the time onCreate and onResume attach them.
     */
    val clickListener = ClickHandler(this, 2)

    val backPressedCallback = BackHandler(this, 2)

    /**
     * events is keyed by timestamp and read in key order through lastKey. If the last value is
     * non-zero, a 0 is stored one millisecond later, so {5000: 0x0400} gains {5001: 0}; a list
     * that already ends in 0 is left alone. This runs for both true and false.
     */
    fun setRecording(record: Boolean) {
        // Close the recorded events with a zero entry
        if (macroData.events.isNotEmpty() && macroData.events[macroData.events.lastKey()] != 0) macroData.events[macroData.events.lastKey() + 1] = 0
        layoutGamepadView.visibility = if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) View.VISIBLE else View.GONE

        cardRecordMacro.setCardBackgroundColor(ContextCompat.getColor(this, 2131100499))

        // Passing true moves the screen into its finished state: the name, description, Save and
        // Cancel are enabled and the record button shows its other image and label.
        if (record) {
            recording = false
            macroEmpty = false
            editMacroName.isEnabled = true

            cardButtonSave.isEnabled = true
            cardButtonCancel.isEnabled = true

            imageRecordButton.setImageResource(2131231125)
            imageRecordButton.contentDescription = getString(2132017579)

            textRecordButton.setText(2132017579)
            textRecordButton.setTextColor(
                ContextCompat.getColor(
                    this, 2131100491
                )
            )

            textGuide.visibility = View.GONE
            // append changes keyLog itself, so the newline and the date line stay in keyLog after
            // this call.
            editMacroDesc.setText(keyLog.append("\n").append("recorded ${AppLogger.getMonthDay()}").toString())
            editMacroDesc.isEnabled = true
        }
    }


}
