package macrostore

import android.view.KeyEvent
import java.util.TreeMap

/**
 * One recorded macro: its name, description and events, each a button code keyed by the uptime in
 * ms when it came in. A code is a mask of the buttons held: bits 0-7 A, B, X, Y, LB, RB, LT, RT,
 * 8-11 D-pad left, right, up, down, 12-13 L3, R3 (the layout MacroRecorderActivity packs the pad's
 * codes into), 14-15 START, SELECT. 0 means all released.
 */
class MacroData(var name: String = "", var desc: String = "") {
    val events = TreeMap<Int, Int>()

    /** Buttons held after the key events so far. */
    private var held = 0

    @Synchronized
    fun addEvent(time: Int, code: Int) {
        events[time] = code
    }

    /** A key press sets its button's bit, a release clears it; the new mask is the event. */
    @Synchronized
    fun addKeyEvent(time: Int, event: KeyEvent) {
        val bit = KEY_BITS[event.keyCode] ?: return
        held = if (event.action == KeyEvent.ACTION_DOWN) held or bit else held and bit.inv()
        events[time] = held
    }

    fun copy() = MacroData(name, desc).also { it.events.putAll(events) }

    companion object {
        val KEY_BITS = mapOf(
            KeyEvent.KEYCODE_BUTTON_A to 0x1, KeyEvent.KEYCODE_BUTTON_B to 0x2,
            KeyEvent.KEYCODE_BUTTON_X to 0x4, KeyEvent.KEYCODE_BUTTON_Y to 0x8,
            KeyEvent.KEYCODE_BUTTON_L1 to 0x10, KeyEvent.KEYCODE_BUTTON_R1 to 0x20,
            KeyEvent.KEYCODE_BUTTON_L2 to 0x40, KeyEvent.KEYCODE_BUTTON_R2 to 0x80,
            KeyEvent.KEYCODE_DPAD_LEFT to 0x100, KeyEvent.KEYCODE_DPAD_RIGHT to 0x200,
            KeyEvent.KEYCODE_DPAD_UP to 0x400, KeyEvent.KEYCODE_DPAD_DOWN to 0x800,
            KeyEvent.KEYCODE_BUTTON_THUMBL to 0x1000, KeyEvent.KEYCODE_BUTTON_THUMBR to 0x2000,
            KeyEvent.KEYCODE_BUTTON_START to 0x4000, KeyEvent.KEYCODE_BUTTON_SELECT to 0x8000
        )
    }
}
