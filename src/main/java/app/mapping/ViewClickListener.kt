/*
 * Handles clicks on the key-mapping screen, with the kind given at construction choosing the
 * branch that runs against the shared KeyMappingActivity. The branches read and change the
 * activity's state directly: the mapping byte buffer, the current data slot, preferences and the
 * visibility of its buttons and views. The slot-switching branch fills the buffer from either the
 * edited hex string for that slot or a MappingDatabase record. It then decodes the hex to bytes
 * and has the activity redraw the mapping views.
 */
package app.mapping

import android.app.AlertDialog
import android.view.View
import android.widget.ImageView

import com.tellaren.shaksapp.R
import com.tellaren.shaksapp.services.KeyMappingActivity
import gamepad2.GamepadAdminList
import gamepad2.GamepadBrands
import com.google.firebase.crashlytics.ktx.crashlytics
import com.google.firebase.ktx.Firebase
import com.google.firebase.perf.FirebasePerformance

class ViewClickListener : View.OnClickListener {
    val kind: Int
    val activity: KeyMappingActivity

    constructor(_activity: KeyMappingActivity, _kind: Int) {
        kind = _kind
        activity = _activity
    }

    override fun onClick(view: View) {
        when(kind) {
            0 -> {
                    Firebase.crashlytics.log("INFO: KeyMappingActivity: buttonOK: OnClicked!")

                    // saveCurrentData runs only when mappingBytes has at least four elements,
                    // since lastIndex - 1 > 1 means lastIndex > 2.
                    if (1 < activity.mappingBytes.lastIndex - 1) {
                        activity.saveCurrentData()
                    }
                    // The saveAction trace is stored on the activity before it starts, and
                    // saveMapping then receives a DeferredAction of kind 12.
                    val trace = FirebasePerformance.getInstance().newTrace("saveAction")
                    activity.saveTrace = trace
                    trace.start()
                    val task = DeferredAction(activity, 12)
                    activity.saveMapping(task)
            }
            1 -> KeyMappingActivity.onMappingViewClick(activity, view)
            2 -> {
                // The channel falls back to 0 without a gamepad or channel, so each channel gets
                // its own multiple2_ key.
                val channel = GamepadAdminList.defaultGamepad?.channel?.toInt() ?: 0
                val key = "multiple2_$channel"
                val chanel = GamepadAdminList.defaultGamepad?.channel?.toInt() ?: 0
                val symbol: String = GamepadBrands.getButtonSymbol(chanel)

                // The help dialog appears until its key is stored as true. It is skipped for
                // channel 0, but a null channel counts as non-zero here.
                if (!(activity.preferences.getBoolean(key, false)) &&
                    GamepadAdminList.defaultGamepad?.channel?.toInt() != 0) {
                    val builder = AlertDialog.Builder(activity)
                    builder.setTitle(R.string.text_how_to_multi_mapping)
                    val desc = activity.getString(R.string.text_how_to_multi_mapping_desc)
                    builder.setMessage(String.format(desc, symbol, symbol, symbol, symbol))
                    // This builds DialogClickListener kind 1, which stores the key as true.
                    builder.setPositiveButton(R.string.yes, DialogClickListener(activity, key))
                    builder.setOnDismissListener(KeyMappingDismissListener(activity, 3))
                    val dialog = builder.create()
                    activity.alertDialog = dialog
                    dialog?.show()
                }
                // The current slot is saved before the index advances. The index wraps to 0 past
                // maxDataIndex; for example, with a maximum of 3, slot 3 goes to 0.
                activity.saveCurrentData()
                activity.dataIndex++
                if (activity.dataIndex > activity.maxDataIndex) {
                    activity.dataIndex = 0
                }
                (view as ImageView).setImageResource(when (activity.dataIndex) {
                    1 -> R.drawable.ic_mapping_data_b
                    2 -> R.drawable.ic_mapping_data_x
                    3 -> R.drawable.ic_mapping_data_y
                    else -> R.drawable.ic_mapping_data_a
                })
                // The database is used only when there is no edited string for this slot or that
                // string is blank.
                var init: Boolean = activity.editedDataString.size <= activity.dataIndex || activity.editedDataString[activity.dataIndex].isBlank()
                val data: String = when (init) {
                    true -> {
                        val packageName = activity.targetPackageName
                        val cIdx = activity.dataIndex
                        var result = String()
                        for (obj in MappingDatabase.mappingRecords) {
                            // i == 2 が Package Name
                            if (obj[2] == packageName) {
                                // Slot data sits at index 4 + 2 * slot, and the code falls back to
                                // index 4. For example, slot 2 reads index 8 if the record has at
                                // least 9 fields and index 4 otherwise.
                                result = if (obj.size - 1 >= (4 + (2 * cIdx))) obj[4 + (2 * cIdx)] else obj[4]
                                break
                            }
                        }
                        result
                    }
                    false -> activity.editedDataString[activity.dataIndex]
                }
                // This decodes hex in pairs, and an odd last digit fills the high nibble. For
                // example, "1A3" has length 3, giving 2 bytes: 0x1A and 0x30.
                val l = data.length
                val d = ByteArray(l / 2 + l % 2)

                var s = 0
                while (s < l) {
                    d[s / 2] = (Character.digit(data[s], 16) shl 4).toByte()
                    if (s + 1 < l) {
                        d[s / 2] = (d[s / 2].toInt() + Character.digit(data[s + 1], 16)).toByte()
                    }
                    s += 2
                }

                // The buffer is cleared, then the first d.size bytes are overwritten.
                // If d is longer than mappingBytes, arraycopy throws.
                activity.mappingBytes.fill(0)
                System.arraycopy(d, 0, activity.mappingBytes, 0, d.size)
                activity.updateMappingViews()
            }
            3 -> {
                // Kind 3 opens a game list for the target package, and HexMappingDataListener
                // receives the chosen item.
                val dialog = GameListDialogFragment()
                dialog.packageName = activity.targetPackageName
                dialog.selectionListener = HexMappingDataListener(activity)
                dialog.show(activity.supportFragmentManager, "KeyMappingActivity")
            }
            4 -> {
                // Kind 4 hides every marker view, using GONE so they take no space.
                for (marker in activity.markerViews) {
                    marker.visibility = View.GONE
                }
            }
            5 -> {
                // Kind 5 sets the activity's picking flag before it launches the picker for any
                // image MIME type.
                activity.isPickingImage = true
                activity.imagePicker.launch("image/*", null)
            }
            // Kind 6 toggles the background view and swaps the toggle button's icon to match its
            // new state.
            6 -> if (activity.backgroundView.visibility == View.VISIBLE) {
                activity.backgroundView.visibility = View.GONE
                activity.buttonVisible.setImageResource(R.drawable.ic_baseline_hide_image_24)
            } else {
                activity.backgroundView.visibility = View.VISIBLE
                activity.buttonVisible.setImageResource(R.drawable.ic_baseline_image_24)
            }
            else -> {
                // Any other kind hides the reconnect button, shows the edit buttons and then
                // starts a reconnect.
                activity.buttonReconnect.visibility = View.INVISIBLE
                activity.buttonCancel.visibility = View.VISIBLE
                activity.buttonLoad.visibility = View.VISIBLE
                activity.buttonClear.visibility = View.VISIBLE
                activity.buttonOK.visibility = View.VISIBLE
                activity.reconnect()
            }
        }
    }
}
