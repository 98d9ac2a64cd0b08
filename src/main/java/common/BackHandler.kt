package common

import androidx.activity.OnBackPressedCallback
import com.tellaren.shaksapp.macro.MacroRecorderActivity

/** Back on the macro recorder (kind 2) leaves it unsaved, like Cancel. While recording the activity keeps Back from coming here. */
class BackHandler(val activity: MacroRecorderActivity, val kind: Int) : OnBackPressedCallback(true) {
    override fun handleOnBackPressed() {
        if (kind == 2) activity.finish()
    }
}
