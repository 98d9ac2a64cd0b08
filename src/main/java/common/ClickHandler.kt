package common

import android.view.View
import androidx.core.content.ContextCompat
import com.tellaren.shaksapp.R
import com.tellaren.shaksapp.macro.MacroRecorderActivity
import macrostore.MacroStore

/** Click listener of the macro recorder's cards (kind 2), chosen by the clicked view. */
class ClickHandler(val activity: MacroRecorderActivity, val kind: Int) : View.OnClickListener {
    override fun onClick(view: View) {
        if (kind != 2) return
        when (view.id) {
            R.id.cardButtonCancel -> activity.finish()
            // Save stores the name and description as typed with the recorded events.
            R.id.cardButtonSave -> {
                activity.macroData.name = activity.macroName
                activity.macroData.desc = activity.macroDesc
                MacroStore.save(activity.macroId, activity.macroData)
                activity.finish()
            }
            R.id.cardButtonRemove -> {
                MacroStore.remove(activity.macroId)
                activity.finish()
            }
            // An empty macro starts recording; a second click stops it (setRecording(true)).
            R.id.cardRecordMacro -> if (activity.recording) {
                activity.setRecording(true)
            } else if (activity.macroEmpty) {
                activity.recording = true
                activity.cardRecordMacro.setCardBackgroundColor(ContextCompat.getColor(activity, R.color.macro_card_recording))
            }
        }
    }
}
