/*
 * Each edit copies the full text into the recorder activity, where ClickHandler's Save moves
 * macroName and macroDesc into the macro. Other kinds ignore edits, and the two before and on
 * callbacks do nothing.
 */
package macrostore

import android.text.Editable
import android.text.TextWatcher
import com.tellaren.shaksapp.macro.MacroRecorderActivity

/** Keeps the recorder's macro name (kind 0) or description (kind 1) as typed. */
class MacroTextWatcher(val activity: MacroRecorderActivity, val kind: Int) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

    override fun afterTextChanged(s: Editable?) {
        when (kind) {
            0 -> activity.macroName = s.toString()
            1 -> activity.macroDesc = s.toString()
        }
    }
}
