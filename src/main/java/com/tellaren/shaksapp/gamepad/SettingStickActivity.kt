/*
 * Runs a timed calibration of one stick or trigger on the pad whose address came in the intent.
 * onCreate adds one button per StickTarget, and a confirmed pick calls setTarget, which sends the
 * start command and moves to WAIT. In WAIT, waitRunnable calls onWaitTick every WAIT_TICK_MS until
 * the gauge is full; a dialog that cannot be cancelled then hands finish, abort or retry to
 * CalibrationDialogClickListener. isWaiting is the shared flag: it keeps the ticks going, makes
 * onStart post them again after onStop removed them, and makes onDestroy send the abort command.
 * Live motion events meanwhile move the test widgets for the chosen axis.
 */
package com.tellaren.shaksapp.gamepad

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity

import com.tellaren.shaksapp.R

import app.listeners.DismissListener
import app.listeners.NotMappingDialogListener

import gamepad.GamepadCallbacks
import gamepad.GamepadCore

import gamepad2.CalibrationDialogClickListener
import gamepad2.DialogClickListener
import gamepad2.Gamepad
import gamepad2.GamepadAdminList
import gamepad2.SettingStickClickListener
import gamepad2.SettingStickRunnable

/**
 * Calibrates one stick or trigger of the pad at extra "intent_address": pick a target, move it
 * while the gauge fills, then finish ({0xAB, axis, 2}), abort ({0xAB, axis, 3}) or retry.
 */
class SettingStickActivity : AppCompatActivity(), GamepadCallbacks {
    /** The screen's steps; [count] is how far into a calibration the step is. */
    enum class Step(@JvmField val count: Int) { START(0), WAIT(1) }

    /** What can be calibrated: its first axis index and its label. */
    enum class StickTarget(@JvmField val axis: Byte, @JvmField val label: Int) {
        /**
         * axis is the first index of the target: sticks take 0-1 and 2-3, triggers 4 and 6.
         * moveToStep treats anything below 4 as a stick, and onGenericMotionEvent picks motion
         * axes from these values.
         */
        LEFT_STICK(0, R.string.text_left_stick),
        RIGHT_STICK(2, R.string.text_right_stick),
        LEFT_TRIGGER(4, R.string.text_left_trigger),
        RIGHT_TRIGGER(6, R.string.text_right_trigger)
    }

    /**
     * Null when the address matches no pad; every send goes through ?., so nothing is sent then.
     */
    @JvmField var gamepad: Gamepad? = null
    @JvmField var stepCounter = Step.START
    /**
     * True from entering WAIT until the gauge fills or the pad disconnects; while set, ticks
     * continue and onDestroy sends an abort.
     */
    @JvmField var isWaiting = false
    /**
     * The axis of the last target, reused as the middle byte of the start and abort commands.
     */
    @JvmField var axisIndex: Byte = 0
    /**
     * Bound to the main looper, so the runnables below may touch views.
     */
    @JvmField val handler = Handler(Looper.getMainLooper())
    /**
     * Each runnable is made once, so removeCallbacks can find the very instance that was posted;
     * kind 1 is the wait tick and kind 0 is posted on disconnect.
     */
    @JvmField val waitRunnable: Runnable = SettingStickRunnable(this, 1)
    @JvmField val timeoutRunnable: Runnable = SettingStickRunnable(this, 0)
    @JvmField val updateRunnable: Runnable = SettingStickRunnable(this, 2)
    lateinit var textMessage: TextView
    lateinit var imageView: ImageView
    lateinit var testStickBG: ImageView
    lateinit var testStickPoint: ImageView
    lateinit var testTriggerGauge: ProgressBar
    lateinit var waitTimeGauge: ProgressBar
    lateinit var buttonRetry: Button
    private lateinit var targets: LinearLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_setting_stick)
        textMessage = findViewById<TextView>(R.id.text_message)!!
        imageView = findViewById<ImageView>(R.id.image_calibration)!!
        testStickBG = findViewById<ImageView>(R.id.image_test_stick_bg)!!
        testStickPoint = findViewById<ImageView>(R.id.image_test_stick_point)!!
        testTriggerGauge = findViewById<ProgressBar>(R.id.progress_test_trigger)!!
        waitTimeGauge = findViewById<ProgressBar>(R.id.progress_wait_time)!!
        buttonRetry = findViewById<Button>(R.id.button_retry)!!
        buttonRetry.setOnClickListener(SettingStickClickListener(this, 0))
        findViewById<View>(R.id.button_back)!!.setOnClickListener(SettingStickClickListener(this, 1))
        targets = findViewById<LinearLayout>(R.id.layout_targets)!!
        for (target in StickTarget.values()) {
            val button = Button(this)
            button.setText(target.label)
            button.setOnClickListener { askTarget(target) }
            targets.addView(button)
        }
        // The pad is looked up by the address in the intent; a null result leads to the error
        // dialog below.
        gamepad = GamepadAdminList.getGamepad(intent.getStringExtra("intent_address"))
        // START is shown first, so the views are in a known state even when the error dialog
        // follows.
        moveToStep(Step.START)
        if (gamepad == null) {
            AlertDialog.Builder(this).setTitle(R.string.title_calibration)
                .setMessage(R.string.text_error_not_availabe_service)
                .setPositiveButton(android.R.string.ok, NotMappingDialogListener.DISMISS_SETTING_STICK)
                .setOnDismissListener(DismissListener(this))
                .create().show()
        }
    }

    override fun onStart() {
        super.onStart()
        // Ticks removed by onStop are posted again here, so the wait carries on from the gauge's
        // current progress.
        gamepad?.listener = this
        if (isWaiting) handler.postDelayed(waitRunnable, WAIT_TICK_MS)
    }

    override fun onStop() {
        super.onStop()
        // The listener is cleared only if it is still this screen, so another owner is left alone.
        gamepad?.let { if (it.listener === this) it.listener = null }
        handler.removeCallbacks(waitRunnable)
    }

    override fun onDestroy() {
        // Still waiting means the pad was told to start calibrating and was never given an answer,
        // so it is sent abort ({0xAB, axis, 3}) before the screen is destroyed.
        if (isWaiting) gamepad?.sendData(byteArrayOf(0xAB.toByte(), axisIndex, 3))
        super.onDestroy()
    }

    /** Asks to calibrate [target]; OK starts it (DialogClickListener kind 1). */
    private fun askTarget(target: StickTarget) {
        AlertDialog.Builder(this).setTitle(R.string.title_calibration)
            .setMessage(getString(R.string.text_calibration_request, getString(target.label)))
            .setPositiveButton(android.R.string.ok, DialogClickListener(this, target))
            .setNegativeButton(android.R.string.cancel, NotMappingDialogListener.DISMISS_SETTING_STICK)
            .create().show()
    }

    /** Starts calibrating [target] on the pad ({0xAB, axis, 1}) and waits while it is moved. */
    fun setTarget(target: StickTarget) {
        axisIndex = target.axis
        // Command byte 1 starts calibration of the chosen axis, for example {0xAB, 2, 1} for the
        // right stick.
        gamepad?.sendData(byteArrayOf(0xAB.toByte(), axisIndex, 1))
        textMessage.text = getString(R.string.text_calibration_waiting, getString(target.label))
        moveToStep(Step.WAIT)
    }

    fun moveToStep(step: Step) {
        stepCounter = step
        // Any pending tick is removed first, so entering WAIT twice never leaves two tick chains
        // running.
        handler.removeCallbacks(waitRunnable)
        targets.visibility = if (step == Step.START) View.VISIBLE else View.GONE
        waitTimeGauge.visibility = if (step == Step.START) View.INVISIBLE else View.VISIBLE
        if (step == Step.START) {
            textMessage.setText(R.string.text_calibration_start)
            imageView.visibility = View.VISIBLE
            testStickBG.visibility = View.INVISIBLE
            testStickPoint.visibility = View.INVISIBLE
            testTriggerGauge.visibility = View.INVISIBLE
            buttonRetry.visibility = View.GONE
        } else {
            isWaiting = true
            // For example, axis 2 (right stick) shows the stick point, and axis 6 (right trigger)
            // shows the trigger gauge.
            val isStick = axisIndex < 4
            testStickBG.visibility = if (isStick) View.VISIBLE else View.INVISIBLE
            testStickPoint.visibility = if (isStick) View.VISIBLE else View.INVISIBLE
            testTriggerGauge.visibility = if (isStick) View.INVISIBLE else View.VISIBLE
            // During the wait, the retry button is labelled as cancel.
            buttonRetry.setText(android.R.string.cancel)
            buttonRetry.visibility = View.VISIBLE
            // The gauge restarts from zero and the first tick is scheduled; each later tick
            // schedules the next one.
            waitTimeGauge.progress = 0
            handler.postDelayed(waitRunnable, WAIT_TICK_MS)
        }
    }

    /** One tick of the wait: the gauge fills; when full, asks to finish, abort or retry. */
    fun onWaitTick() {
        // Stops a tick that was already queued when a disconnect or the dialog cleared the flag.
        if (!isWaiting) return
        waitTimeGauge.incrementProgressBy(1)
        // The wait lasts max ticks of WAIT_TICK_MS each; a gauge max of 50, for instance, takes
        // about five seconds.
        if (waitTimeGauge.progress < waitTimeGauge.max) {
            handler.postDelayed(waitRunnable, WAIT_TICK_MS)
            return
        }
        // Cleared before the dialog opens, so from here onDestroy sends nothing and the dialog's
        // buttons decide the outcome.
        isWaiting = false
        AlertDialog.Builder(this).setTitle(R.string.title_calibration)
            .setMessage(R.string.text_calibration_done)
            .setPositiveButton(R.string.text_finish, CalibrationDialogClickListener(this, 0))
            .setNegativeButton(R.string.text_calibration_abort, CalibrationDialogClickListener(this, 1))
            .setNeutralButton(R.string.text_calibration_retry, CalibrationDialogClickListener(this, 2))
            .setCancelable(false)
            .create().show()
    }

    /** The test widgets follow the calibrated stick or trigger. */
    override fun onGenericMotionEvent(event: MotionEvent): Boolean {
        // The stick pairs use AXIS_X/Y and AXIS_Z/RZ; axis 4 reads BRAKE and 6 reads GAS, scaled
        // by 1000, so a half-pulled trigger (0.5) gives progress 500.
        when (axisIndex.toInt()) {
            0, 1 -> movePoint(event.getAxisValue(MotionEvent.AXIS_X), event.getAxisValue(MotionEvent.AXIS_Y))
            2, 3 -> movePoint(event.getAxisValue(MotionEvent.AXIS_Z), event.getAxisValue(MotionEvent.AXIS_RZ))
            4, 5 -> testTriggerGauge.progress = (event.getAxisValue(MotionEvent.AXIS_BRAKE) * 1000).toInt()
            else -> testTriggerGauge.progress = (event.getAxisValue(MotionEvent.AXIS_GAS) * 1000).toInt()
        }
        // The event is passed on to the superclass rather than consumed here.
        return super.onGenericMotionEvent(event)
    }

    private fun movePoint(x: Float, y: Float) {
        // Half the room left around the point: a 200 px background with a 40 px point gives a
        // range of 80, so x = 1 moves the point 80 px right of centre.
        val range = (testStickBG.width - testStickPoint.width) / 2f
        testStickPoint.translationX = x * range
        testStickPoint.translationY = y * range
    }

    override fun onConnected(gamepadCore: GamepadCore) {}

    /** A lost pad ends the calibration: back to START. */
    override fun onDisconnected(gamepadCore: GamepadCore) {
        // The flag is cleared first so any queued tick returns at once; the reset itself is posted
        // to the main thread.
        isWaiting = false
        handler.post(timeoutRunnable)
    }

    override fun onDataReceived(gamepadCore: GamepadCore, options: ByteArray) {}

    override fun onBatteryChanged(gamepadCore: GamepadCore, batteryLevel: Float) {}

    override fun onLog(priority: Int, tag: String, message: String) {}

    companion object {
        /**
         * The interval between wait ticks, in milliseconds.
         */
        const val WAIT_TICK_MS = 100L
    }
}
