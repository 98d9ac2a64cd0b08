/*
 * Routes long clicks for five screens through one listener. Each public constructor pairs a kind
 * number with its screen, and onLongClick casts the target back by that kind. Kind 0 asks to
 * disconnect a gamepad, and 1 opens a save-and-close dialog with checkbox rows. Kind 2 forwards to
 * the firmware card, 3 handles home-screen gamepad tiles, and 4 stores a mapping and launches its
 * app. Unmatched kinds return false, so the long click is not consumed.
 */
package gamepad2

import android.app.AlertDialog
import android.content.Context
import android.content.res.Configuration
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.tellaren.shaksapp.R
import app.listeners.NotMappingDialogListener
import app.mapping.CheckedItemsListener
import app.mapping.KeyMappingDialogListener
import app.mapping.KeyMappingDismissListener
import app.mapping.MappingDatabase
import com.tellaren.shaksapp.gamepad.GamepadOptionActivity
import com.tellaren.shaksapp.services.KeyMappingActivity
import com.tellaren.shaksapp.ui.dashboard.DashboardFragment
import com.tellaren.shaksapp.ui.home.HomeFragment
import com.tellaren.shaksapp.ui.hub.navigation_hub
import com.google.firebase.crashlytics.ktx.crashlytics
import com.google.firebase.ktx.Firebase

/**
 * All long click interface for handling long click.
 */
class LongClickHandler private constructor(private val kind: Int, private val target: Any) :
    View.OnLongClickListener {
    /**
     * Each handled kind returns true, which marks the long click as consumed.
     */
    override fun onLongClick(p0: View): Boolean {
        return when (kind) {
            0 -> {
                // Kind 0 is set only by the GamepadOptionActivity constructor, so the cast matches
                // the target.
                val w = target as GamepadOptionActivity
                val builder = androidx.appcompat.app.AlertDialog.Builder(w)
                builder.setTitle(R.string.text_clear_gamepad)
                builder.setMessage(R.string.text_clear_gamepad_request)
                // The positive button passes code 1 to GamepadOptionClickListener, and cancel only
                // dismisses the dialog.
                builder.setPositiveButton(
                    R.string.disconnect,
                    GamepadOptionClickListener(w, 1)
                )
                builder.setNegativeButton(
                    android.R.string.cancel,
                    NotMappingDialogListener.DISMISS_GAMEPAD_OPTION
                )
                val dialog = builder.create()
                dialog.show()
                true
            }
            1 -> {
                val w = target as KeyMappingActivity
                Firebase.crashlytics.log("INFO: KeyMappingActivity: buttonOK: OnLongClicked!")

                // save the keymapping preferrences (if available)
                val builder = AlertDialog.Builder(w.context)
                builder.setTitle(R.string.save_and_close)

                val inflater = w.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
                // The layout is inflated with the activity's popup_button_items view as its
                // parent.
                val viewBtnItem =
                    inflater.inflate(
                        R.layout.popup_button_items,
                        w.findViewById(R.id.popup_button_items)
                    )

                // add popup header
                val headerMsg = viewBtnItem.findViewById<TextView>(R.id.text_messages)!!
                headerMsg.setText(R.string.text_save_and_close_add_msg)

                // add items here
                val rList = viewBtnItem.findViewById<RecyclerView>(R.id.list_items)!!
                // Landscape lays the rows out in two columns, and portrait uses one.
                val orientation = w.resources.configuration.orientation
                rList.layoutManager =
                    if (orientation == Configuration.ORIENTATION_LANDSCAPE) GridLayoutManager(
                        w,
                        2
                    ) else GridLayoutManager(w, 1)

                val onCBClick = CheckedItemsListener(w)
                // A multi-slot mapping lists five rows (slots A, B, X, Y plus end-edit), and a
                // single slot lists two.
                val iArray = if (w.isMultiSlot)
                    arrayListOf(
                        w.getString(R.string.text_data_save_slot_a),
                        w.getString(R.string.text_data_save_slot_b),
                        w.getString(R.string.text_data_save_slot_x),
                        w.getString(R.string.text_data_save_slot_y),
                        w.getString(R.string.text_end_edit_mode)
                    )
                else
                    arrayListOf(
                        w.getString(R.string.text_data_save_slot),
                        w.getString(R.string.text_end_edit_mode)
                    )

                val items = OptionListAdapter(
                    iArray,
                    R.layout.checkbox_item_multiple,
                    true,
                    onCBClick
                )
                rList.adapter = items
                // A fresh all-false array sized to iArray (5 or 2) is created on each open, so
                // every checkbox index matches a row and starts unchecked.
                w.checkedItems = BooleanArray(iArray.size)

                // set dialog
                builder.setView(viewBtnItem)

                builder.setPositiveButton(
                    R.string.yes,
                    KeyMappingDialogListener(w, 1)
                )
                // The cancel listener comes from the activity itself, while yes and dismiss both
                // pass code 1.
                builder.setNegativeButton(R.string.no, w.cancelClickListener)
                builder.setOnDismissListener(
                    KeyMappingDismissListener(
                        w,
                        1
                    )
                )
                // The dialog is kept on the activity so that other code there can reach it after
                // it is shown.
                w.alertDialog = builder.create()
                w.alertDialog?.show()

                true
            }
            2 -> {
                val w = target as DashboardFragment
                // The flag is set before performClick, so it is already true when the card's click
                // handler runs.
                w.firmwareLongClicked = true
                w.cardFirmware.performClick()
                true
            }
            3 -> {
                val w = target as HomeFragment
                val name = p0.findViewById<TextView>(R.id.text_gamepad_name)
                // The tile is chosen by its shown name. Add-gamepad opens the add screen, while
                // the S1+ and other-controller tiles do nothing. Any other tile is looked up by
                // its view tag.
                if (name.text == w.getString(R.string.text_add_gamepad))
                    w.openAddGamepad()
                else if (name.text == "SHAKS Gamepad S1+") {
                    // nothing to do!
                } else if (name.text != w.getString(R.string.text_other_controller)) {
                    val gamepad = GamepadAdminList.getGamepad(p0.tag.toString())
                    // Only a gamepad that is found and connected over Bluetooth triggers the
                    // fragment's long-click handling.
                    if (gamepad?.isBluetoothConnected() == true)
                        w.onGamepadLongClick(p0)
                }
                true
            }
            4 -> {
                val w = target as navigation_hub
                // The !! throws if the clicked view has no name TextView.
                val name = p0.findViewById<TextView>(R.id.text_gamepad_name)!!

                val cName = name.text ?: ""
                // The view's tag holds the mapping ID, which keys both the data and the package
                // lookups.
                val mappingID = p0.tag.toString()
                val data = MappingDatabase.getMappingData(mappingID)
                // finishMappingId is stored before setLaunchApp reads it back on the next lines.
                w.finishMappingId = mappingID
                w.launchPackage = MappingDatabase.getMappingPackage(mappingID)
                w.preferences.getInt("internalMonitor", w.primaryDisplayId)
                val dataString = "$cName - $mappingID - $data"
                Firebase.crashlytics.log("INFO: dataString: $dataString")
                w.setLaunchApp(w.finishMappingId, 0)
                true
            }
            // Kinds 5 to 8 (chat SDK views) are in library/.
            else -> false
        }
    }

    /**
     * The primary constructor is private, so each kind can only be paired with its own screen
     * type.
     */
    constructor(w: GamepadOptionActivity) : this(0, w)
    constructor(w: KeyMappingActivity) : this(1, w)
    constructor(w: DashboardFragment) : this(2, w)
    constructor(w: HomeFragment) : this(3, w)
    constructor(w: navigation_hub) : this(4, w)
}
