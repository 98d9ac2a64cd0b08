/*
 * Routes a dialog button press to one of eleven behaviours chosen by the private kind code, which
 * each public constructor fixes together with the types of target and arg. onClick casts target
 * and arg back to those types without checks, so the pairing set by the constructors is what keeps
 * each cast valid. Most branches dismiss the dialog and then update the owning screen, shared
 * preferences, the GamepadAdminList state, a Firestore transaction or the navigation graph. Branch
 * 9 builds a second input dialog whose positive button is itself a kind-10 listener, so those two
 * branches run one after the other.
 */
package gamepad2

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.SystemClock
import android.text.InputFilter
import android.util.Log
import android.view.InputDevice
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.navigation.fragment.NavHostFragment

import com.tellaren.shaksapp.R
import com.tellaren.shaksapp.gamepad.GamepadOptionActivity
import com.tellaren.shaksapp.gamepad.SettingStickActivity
import com.tellaren.shaksapp.services.KeyMappingActivity
import com.tellaren.shaksapp.test.TestGamepadActivity
import com.tellaren.shaksapp.ui.home.HomeFragment
import com.tellaren.shaksapp.ui.hub.navigation_hub
import com.dordavel.channel.plugin.android.ChannelIO
import com.google.firebase.auth.ktx.auth
import com.google.firebase.crashlytics.ktx.crashlytics
import com.google.firebase.firestore.ktx.firestore
import com.google.firebase.ktx.Firebase

import app.listeners.ClearDataDialogListener
import app.listeners.DismissDialogListener
import app.mapping.MappingUpdateTransaction
import app.mapping2.DialogTextWatcher
import app.mapping2.MappingItemDialogFragment
import app.mapping2.MappingTaskCallback

import java.util.Locale

// Dialog button handler shared by several screens; [kind] selects which one.
class DialogClickListener private constructor(@JvmField val kind: Int, @JvmField val target: Any?, @JvmField val arg: Any) : DialogInterface.OnClickListener {

    /**
     * Each constructor binds one kind code to a fixed pair of target and arg types. The
     * navigation_hub overloads differ by parameter order or by putting the hub in arg, which is
     * what keeps their signatures distinct.
     */
    constructor(target: GamepadOptionActivity, arg: Array<String>) : this(0, target, arg)
    constructor(target: SettingStickActivity, arg: SettingStickActivity.StickTarget) : this(1, target, arg)
    constructor(target: KeyMappingActivity, arg: ImageView) : this(2, target, arg)
    constructor(target: TestGamepadActivity, arg: String) : this(3, target, arg)
    constructor(target: HomeFragment, arg: Context) : this(4, target, arg)
    constructor(target: MappingItemDialogFragment, arg: EditText) : this(5, target, arg)
    constructor(target: navigation_hub, arg: CheckBox) : this(6, target, arg)
    /**
     * Only kind 7 accepts a null target; its branch then just logs and dismisses.
     */
    constructor(target: Runnable?, arg: navigation_hub) : this(7, target, arg)
    constructor(target: navigation_hub, arg: String) : this(8, target, arg)
    constructor(arg: Array<String>, target: navigation_hub) : this(9, target, arg)
    constructor(target: EditText, arg: navigation_hub) : this(10, target, arg)

    /**
     * which is the index of the chosen list item for the list dialogs (kinds 0, 3 and 9) and is
     * not read by any other branch.
     */
    override fun onClick(dialog: DialogInterface?, which: Int) {
        when (kind) {
            0 -> { // GamepadOptionActivity
                val activity = target as GamepadOptionActivity
                val nameArray = arg as Array<String>
                dialog!!.dismiss()
                val selectedName: String
                // Index 0 builds a name from the default gamepad, the last index opens a rename
                // dialog instead, and any other index uses nameArray[which] unchanged.
                if (which == 0) {
                    // Device names starting with one of three prefixes are shortened to that
                    // prefix; otherwise the model name is used, and a missing default gamepad
                    // gives null, which the string template prints as the text null.
                    val gamepadName: String? = if (GamepadAdminList.defaultGamepad?.deviceName?.startsWith("Gaming Miracle") == true) {
                        "Gaming Miracle"
                    } else if (GamepadAdminList.defaultGamepad?.deviceName?.startsWith("tG Wizard") == true) {
                        "tG Wizard"
                    } else if (GamepadAdminList.defaultGamepad?.deviceName?.startsWith("tG Medusa") == true) {
                        "tG Medusa"
                    } else {
                        GamepadAdminList.defaultGamepad?.modelName
                    }
                    // Takes the characters at indexes 12 and 13, then everything from index 15,
                    // lower-cased, skipping index 14. For example "abcdefghijklMN-XYZ" gives "mn"
                    // and "xyz". A non-null description shorter than 15 characters throws at one
                    // of these substring calls.
                    val descriptionMiddle = GamepadAdminList.defaultGamepad?.description?.substring(12, 14)?.lowercase(Locale.ROOT)
                    val descriptionTail = GamepadAdminList.defaultGamepad?.description?.substring(15)?.lowercase(Locale.ROOT)
                    // Status codes 1, 2, 3 and 5 add a suffix with a leading space; any other
                    // value, or null, adds nothing.
                    val platform = when (GamepadAdminList.defaultGamepad?.status?.toInt()) {
                        1 -> " Android"
                        2 -> " Win-MAC"
                        3 -> " iOS"
                        5 -> " mapping"
                        else -> ""
                    }
                    // For example, model name X, middle "ab", tail "cd" and status 1 give "X abcd
                    // Android".
                    selectedName = "$gamepadName $descriptionMiddle$descriptionTail$platform"
                } else {
                    // The last entry acts as a rename action: it shows a second dialog and
                    // returns, so setGamepadName is not called here, and the OK press goes to
                    // GamepadOptionClickListener with code 3.
                    if (which == nameArray.size - 1) {
                        val currentName = GamepadAdminList.defaultGamepad?.deviceName
                        val builder = AlertDialog.Builder(activity)
                        builder.setTitle(R.string.title_gamepad_name_change)
                        builder.setIcon(R.drawable.ic_baseline_edit_24)
                        // The inflated layout and its edit field are stored in the activity's
                        // popupLayout and input fields, which stay set after this branch returns.
                        activity.popupLayout = (activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater)
                            .inflate(R.layout.text_input_with_limit, activity.findViewById<ViewGroup>(R.id.text_input_with_limit))
                        activity.popupLayout.findViewById<TextView>(R.id.textView)!!.setText(R.string.text_gamepad_name_change_desc)
                        activity.popupLayout.findViewById<TextView>(R.id.textView_Accent)!!.visibility = View.GONE
                        activity.input = activity.popupLayout.findViewById(R.id.editText)!!
                        activity.input.inputType = 145
                        activity.input.privateImeOptions = "defaultInputmode=english;"
                        activity.input.hint = "ex) Xbox Wireless Controller"
                        activity.input.setText(currentName)
                        // Input is capped at 30 characters. ByteCounterTextWatcher is attached
                        // after setText, so filling in the current name does not trigger it.
                        activity.input.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(30))
                        activity.input.addTextChangedListener(ByteCounterTextWatcher(activity))
                        builder.setView(activity.popupLayout)
                        builder.setPositiveButton(android.R.string.ok, GamepadOptionClickListener(activity, 3))
                        builder.setNegativeButton(android.R.string.cancel, DismissDialogListener.DISMISS_GAMEPAD)
                        // Not cancelable, so the dialog can only be closed through its OK or
                        // Cancel button.
                        builder.setCancelable(false)
                        builder.create().show()
                        return
                    }
                    selectedName = nameArray[which]
                }
                activity.setGamepadName(selectedName)
            }
            1 -> { // SettingStickActivity
                val activity = target as SettingStickActivity
                val stickTarget = arg as SettingStickActivity.StickTarget
                dialog!!.dismiss()
                // Once a stick target is chosen, the retry button is shown and relabelled with the
                // cancel text.
                activity.setTarget(stickTarget)
                activity.buttonRetry.visibility = View.VISIBLE
                activity.buttonRetry.setText(android.R.string.cancel)
            }
            2 -> { // KeyMappingActivity
                val activity = target as KeyMappingActivity
                val imageView = arg as ImageView
                // Clears the activity's selection first, then hides the image view passed in as
                // arg.
                activity.clearSelection()
                dialog!!.dismiss()
                imageView.visibility = View.INVISIBLE
            }
            3 -> { // TestGamepadActivity
                val activity = target as TestGamepadActivity
                // arg holds the address that was selected when the dialog opened; it is compared
                // below to tell whether the choice changed.
                val previousDevice = arg as String
                activity.resetState()
                // Here which indexes the address list, so the dialog items must be listed in the
                // same order as addressList.
                val selectedDevice = GamepadAdminList.addressList[which]
                GamepadAdminList.selectGamepad(selectedDevice)
                dialog!!.dismiss()
                // Blocks the calling thread for 800 ms before the input devices are scanned.
                SystemClock.sleep(800)
                var foundDevice = false
                // Looks for an input device whose name equals the new default address string.
                for (id in InputDevice.getDeviceIds()) {
                    if (InputDevice.getDevice(id)?.name == GamepadAdminList.getDefaultAddress2()) {
                        foundDevice = true
                        break
                    }
                }
                // If the address changed and the device is present, the activity restarts itself.
                // If it changed but was not found, an error dialog is shown. If it is unchanged,
                // nothing happens after the state reset.
                if (previousDevice != GamepadAdminList.getDefaultAddress2() && foundDevice) {
                    activity.finish()
                    activity.startActivity(Intent(activity, TestGamepadActivity::class.java))
                } else if (previousDevice != GamepadAdminList.getDefaultAddress2()) {
                    AlertDialog.Builder(activity)
                        .setTitle(R.string.menu_gamepad_test)
                        .setMessage(R.string.text_error_gamepad_turn_off)
                        .setPositiveButton(android.R.string.ok, DismissClickListener.testGamepadDismiss)
                        .create().show()
                }
            }
            4 -> { // HomeFragment
                val fragment = target as HomeFragment
                val context = arg as Context
                dialog!!.dismiss()
                // Clears the updateAppNews flag with apply(), an asynchronous write, then opens
                // the store listing built from this app's package name.
                val checker = fragment.preferences
                val editor = checker.edit()
                editor.putBoolean("updateAppNews", false)
                editor.apply()
                fragment.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=${context.packageName}")))
            }
            5 -> { // MappingItemDialogFragment
                val fragment = target as MappingItemDialogFragment
                val commentEditText = arg as EditText
                dialog!!.dismiss()
                // The comment is copied into the fragment before the fields are read back, so the
                // transaction receives the text exactly as typed.
                fragment.comment = commentEditText.text.toString()
                val mappingID = fragment.mappingID
                val pkg = fragment.packageName
                val nickname = fragment.nickname
                val comment = fragment.comment
                val callback = MappingTaskCallback<Any?>(fragment, 2)
                // The stored ID carries a one-character prefix
                val mappingKey = mappingID.substring(1)
                // A signed-out user gives an empty uid, but notAnonymous is then null and nothing
                // is written; anonymous users are skipped the same way.
                val uid = Firebase.auth.currentUser?.uid ?: ""
                val notAnonymous = Firebase.auth.currentUser?.let { !it.isAnonymous }
                if (notAnonymous == true) {
                    // The transaction covers the mapping document, this user's download record
                    // under it and the user's per-device mapping collection keyed by Build.MODEL.
                    // Its completion goes to MappingTaskCallback with code 2.
                    val mappingDocument = Firebase.firestore.document("mapping_list/$mappingKey")
                    val downloadDocument = Firebase.firestore.document("mapping_list/$mappingKey/downloads/$uid")
                    val modelMappings = Firebase.firestore.collection("/user_list/$uid/models/${Build.MODEL}/mapping")
                    // Line breaks are stripped from the comment before it is stored as commentary.
                    val data = mapOf(
                        "commentary" to comment.replace("\n", ""),
                        "username" to nickname
                    )
                    Firebase.firestore.runTransaction(MappingUpdateTransaction(mappingDocument, uid, data, downloadDocument, modelMappings, pkg)).addOnCompleteListener(callback)
                }
            }
            6 -> { // navigation_hub
                val hub = target as navigation_hub
                val toCurrentMonitorCheck = arg as CheckBox
                val displays = hub.displayManager.displays
                // Reports the first display returned by the display manager; first() throws if
                // that array is empty.
                val physical_display = displays.first()
                ChannelIO.track("Set Monitor", mapOf(
                    "TargetScreen" to physical_display.name,
                    "ScreenIndex" to physical_display.displayId,
                    "TargetWidth" to physical_display.mode.physicalWidth,
                    "TargetHeight" to physical_display.mode.physicalHeight,
                    "SavedLimitIndex" to hub.lastDisplayId
                ))
                Log.i("NavigationHub", "onCreateView: lastInternal: ${hub.lastDisplayId}")
                val editor = hub.preferences.edit()
                editor.putInt("internalMonitor", hub.lastDisplayId)
                editor.putBoolean("needLetterbox", toCurrentMonitorCheck.isChecked)
                // commit() writes synchronously and returns whether it succeeded; dismiss() is
                // called only on success.
                if (editor.commit()) {
                    dialog!!.dismiss()
                }
            }
            7 -> { // Runnable
                val runnable = target as Runnable?
                val hub = arg as navigation_hub
                Firebase.crashlytics.log("INFO: NavigationHub: openPopupFirstMapping: no")
                dialog!!.dismiss()
                // The runnable is posted to the UI thread of the hub's activity; requireActivity
                // throws if the fragment is not attached.
                if (runnable != null) {
                    hub.requireActivity().runOnUiThread(runnable)
                }
            }
            8 -> { // navigation_hub
                val hub = target as navigation_hub
                val link = arg as String
                dialog!!.dismiss()
                // The dialog is dismissed in every case, but the link is opened only when
                // canShowDialog returns true.
                if (hub.canShowDialog()) {
                    hub.requireActivity().startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(link)))
                }
            }
            9 -> { // navigation_hub
                val selectedItem = arg as Array<String>
                val targetKt = target as navigation_hub
                dialog!!.dismiss()
                val selection = selectedItem[which]
                // The chosen item is matched against string resources rather than by index, so the
                // order of the list does not matter here. An entry that matches none of the three
                // does nothing beyond the dismiss.
                if (selection == targetKt.getString(R.string.popup_search_to_code)) {
                    val builder = android.app.AlertDialog.Builder(targetKt.context)
                    builder.setTitle(R.string.popup_search_to_code)
                    builder.setIcon(R.drawable.ic_baseline_edit_24)
                    val dialogView = (targetKt.context?.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater)
                        .inflate(R.layout.text_input_with_limit, targetKt.requireActivity().findViewById<ViewGroup>(R.id.text_input_with_limit))
                    dialogView.findViewById<TextView>(R.id.textView)!!.setText(R.string.popup_input_mapping_id_desc)
                    val warning = dialogView.findViewById<TextView>(R.id.textView_Accent)!!
                    warning.setText(R.string.popup_input_mapping_id_warning)
                    // The warning text is set but hidden, and DialogTextWatcher receives it
                    // together with the dialog.
                    warning.visibility = View.GONE
                    val input = dialogView.findViewById<EditText>(R.id.editText)!!
                    dialogView.findViewById<TextView>(R.id.text_counter)!!.setText(R.string.popup_input_mapping_id_attention)
                    builder.setView(dialogView)
                    // The search button is a kind-10 listener with this EditText as its target.
                    builder.setPositiveButton(android.R.string.search_go, DialogClickListener(input, targetKt))
                    builder.setNegativeButton(android.R.string.cancel, ClearDataDialogListener.DISMISS_NAVIGATION_HUB)
                    builder.setCancelable(false)
                    val popupDialog = builder.create()
                    popupDialog.show()
                    // getButton returns the button only after show(). It starts hidden, and the
                    // DialogTextWatcher added next is given the dialog.
                    popupDialog.getButton(DialogInterface.BUTTON_POSITIVE).visibility = View.GONE
                    input.addTextChangedListener(DialogTextWatcher(popupDialog, warning))
                } else if (selection == targetKt.getString(R.string.popup_search_uploaded_data)) {
                    NavHostFragment.findNavController(targetKt).navigate(R.id.action_navigation_hub_to_mappingListFragment, null, null)
                } else if (selection == targetKt.getString(R.string.popup_search_game)) {
                    NavHostFragment.findNavController(targetKt).navigate(R.id.action_navigation_hub_to_gameListFragment, null, null)
                }
            }
            10 -> { // EditText
                val input = target as EditText
                val hub = arg as navigation_hub
                // Text of five characters or fewer leads to no navigation. For example, a
                // 6-character ID dismisses the dialog and opens the mapping list with that text in
                // the mappingID argument.
                if (input.text.length > 5) {
                    dialog!!.dismiss()
                    val bundle = Bundle()
                    bundle.putString("mappingID", input.text.toString())
                    NavHostFragment.findNavController(hub).navigate(R.id.action_navigation_hub_to_mappingListFragment, bundle, null)
                }
            }
        }
    }
}
