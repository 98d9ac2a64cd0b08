/*
 * Routes a view click to one of two actions fixed at construction: kind 0 opens a URL from an
 * AddGamepadFragment, and kind 1 handles a tap on a gamepad row of HomeFragment. For kind 1 the
 * row's text_gamepad_name text picks the case: the add-gamepad label, a literal S1+ label that
 * launches another package, the other-controller label, or a device whose view tag is its key in
 * GamepadAdminList. Device checks run in a fixed order: connect a Bluetooth pad whose connected
 * flag is false, ask for USB permission, and show the cancelled-update dialog. They then compare
 * the input device's sources with the pad's status and post a DispatchTask or TaskRunnable
 * carrying the pad's description and menu index to the UI thread.
 */
package app.listeners

import android.app.AlertDialog
import android.app.UiModeManager
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.net.Uri
import android.os.Bundle
import android.view.InputDevice
import android.view.View
import android.widget.TextView
import com.tellaren.shaksapp.AddGamepadFragment
import com.tellaren.shaksapp.R
import com.tellaren.shaksapp.ui.home.HomeFragment
import app.dispatch2.DialogDismissListener
import app.dispatch2.DispatchTask
import app.tasks.TaskRunnable
import com.google.firebase.crashlytics.ktx.crashlytics
import com.google.firebase.ktx.Firebase
import firmware.PermissionDialogClickListener
import firmware.UnpairDialogClickListener
import gamepad2.GamepadAdminList

/** Click listener that forwards a click to one of several targets, chosen by [kind]. */
class ClickHandler private constructor(
    val kind: Int,
    val target: Any,
    val payload: Any?
) : View.OnClickListener {
    constructor(target: AddGamepadFragment, payload: String) : this(0, target, payload)
    constructor(target: HomeFragment, payload: Context) : this(1, target, payload)

    override fun onClick(view: View) {
        // Kinds 2 to 8 (chat SDK) are in library/.
        when (kind) {
            // The payload is parsed as a URI and opened with ACTION_VIEW, so the string has to be
            // a link that some installed app can view.
            0 -> {
                val fragment = target as AddGamepadFragment
                val url = payload as String
                fragment.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
            }
            1 -> {
                val fragment = target as HomeFragment
                val context = payload as Context
                // Row types are told apart by the shown text, so the comparisons below depend on
                // the string resources and the literal S1+ label matching what the row displays.
                val text = view.findViewById<TextView>(R.id.text_gamepad_name).text
                if (text == fragment.getString(R.string.text_add_gamepad)) {
                    fragment.openAddGamepad()
                } else if (text == "SHAKS Gamepad S1+") {
                    // Any exception from getting or starting the launch intent for that package is
                    // caught and replaced by the download notice.
                    try {
                        // If the launch fails, the download dialog is shown only while the fragment
                        // is added and not hidden.
                        fragment.startActivity(context.packageManager.getLaunchIntentForPackage("com.qx.qgbox"))
                    } catch (exception: Exception) {
                        if (fragment.isAdded && !fragment.isHidden) {
                            AlertDialog.Builder(context).setTitle(R.string.text_notice_shaks_s1plus)
                                .setMessage(R.string.text_notice_shaks_s1plus_desc)
                                .setPositiveButton(R.string.text_download, PermissionDialogClickListener(fragment, 2))
                                .create().show()
                        }
                    }
                } else {
                    // The other-controller row skips the device handling entirely and goes
                    // straight to openOtherController.
                    if (text != fragment.getString(R.string.text_other_controller)) {
                        val msg = "targetDevice: " + view.tag
                        Firebase.crashlytics.log("INFO: onCreateView: $msg")
                        val adminList = GamepadAdminList
                        adminList.selectGamepad(view.tag.toString())
                        // selectGamepad has already run, so a tag with no matching device still
                        // changes the selection before the click is dropped.
                        val gamepad = adminList.getGamepad(view.tag.toString()) ?: return
                        // A pad that reports a Bluetooth connection but whose connected flag is
                        // false is only told to connect; nothing else happens on this click.
                        if (gamepad.isBluetoothConnected() && !gamepad.connected) {
                            gamepad.connect()
                            return
                        }
                        // A USB pad without permission: the system asks, and a grant connects the pad.
                        if (gamepad.isUsbConnected() && !gamepad.hasUsbPermission()) {
                            GamepadAdminList.requestUsbPermission(context, gamepad.usbDevice)
                            return
                        }
                        // A Bluetooth pad with connected set that is not ready yet skips this
                        // block and falls through to openOtherController; every path inside the
                        // block returns.
                        if (!gamepad.isBluetoothConnected() || gamepad.isReady) {
                            // Inside the block, !isReady implies the pad is not on Bluetooth; such
                            // a pad with a pending update gets the non-cancelable dialog and
                            // nothing is posted.
                            if (gamepad.hasPendingUpdate() && !gamepad.isReady) {
                                AlertDialog.Builder(fragment.requireContext()).setTitle(R.string.text_error_cancelled_update)
                                    .setIcon(R.drawable.ic_gamepad_delete)
                                    .setMessage(R.string.text_error_cancelled_update_desc)
                                    .setPositiveButton(android.R.string.ok, DialogDismissListener.homeDismiss)
                                    .setCancelable(false)
                                    .create().show()
                                return
                            }
                            try {
                                // A deviceId of 0 or below leaves sources at 0; a positive id
                                // whose device no longer exists makes the !! throw
                                // NullPointerException, which the catch turns into
                                // onInputDeviceMissing.
                                val sources = if (gamepad.deviceId > 0) {
                                    InputDevice.getDevice(gamepad.deviceId)!!.sources
                                } else {
                                    0
                                }
                                // Checks that the input device's sources fit the gamepad's mode:
                                // 0x1 is the button source class, 0x1002 the touchscreen source.
                                val modeMatches = when (gamepad.status.toInt()) {
                                    // For example, sources 0x1002 gives 0x1002 and 1 = 0, so
                                    // statuses 1, 2 and 7 fail while 5 passes; sources 0 fails
                                    // statuses 1, 2, 5 and 7 alike.
                                    1, 2, 7 -> (sources and 1) == 1
                                    5 -> (sources and 0x1002) == 0x1002
                                    else -> true
                                }
                                if (modeMatches) {
                                    val bundle = Bundle()
                                    bundle.putString("intent_address", gamepad.description)
                                    // menu is 3 only for a pad with a pending update that is not
                                    // in simple menu mode; every other pad gets 0.
                                    bundle.putInt("menu", if (!gamepad.hasPendingUpdate() || gamepad.isSimpleMenu()) 0 else 3)
                                    if (gamepad.isSimpleMenu()) {
                                        val uiModeManager =
                                            fragment.activity?.getSystemService(Context.UI_MODE_SERVICE) as UiModeManager
                                        // Only a simple-menu pad in status 5 outside television UI
                                        // mode is posted as a DispatchTask; every other matching
                                        // pad, including that case on a TV, gets a TaskRunnable.
                                        if (uiModeManager.currentModeType != Configuration.UI_MODE_TYPE_TELEVISION
                                            && gamepad.status.toInt() == 5
                                        ) {
                                            val activity = fragment.activity ?: return
                                            activity.runOnUiThread(DispatchTask(fragment, bundle))
                                            return
                                        }
                                    }
                                    // A fragment already detached from its activity drops the
                                    // click without posting anything.
                                    val activity = fragment.activity ?: return
                                    activity.runOnUiThread(TaskRunnable(fragment, bundle))
                                } else {
                                    // A source mismatch offers a disconnect through
                                    // UnpairDialogClickListener, which gets the clicked row, or a
                                    // cancel.
                                    AlertDialog.Builder(fragment.requireContext())
                                        .setTitle(R.string.text_error_gamepad_mode_different)
                                        .setIcon(R.drawable.ic_baseline_close_24)
                                        .setMessage(R.string.text_error_mismatched_gamepad_hid)
                                        .setPositiveButton(R.string.disconnect, UnpairDialogClickListener(view, fragment, 1))
                                        .setNegativeButton(android.R.string.cancel, DialogDismissListener.homeDismiss)
                                        .create().show()
                                }
                            } catch (exception: NullPointerException) {
                                fragment.onInputDeviceMissing(view)
                            }
                            return
                        }
                    }
                    // Reached for the other-controller row and for the not-ready Bluetooth
                    // fall-through above.
                    fragment.openOtherController()
                }
            }
        }
    }
}
