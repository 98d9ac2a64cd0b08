/*
 * Runs the main hub screen. It shows the selected gamepad's status and battery, the stored and
 * recently played games, and whether touch data targets the phone or an external monitor. It also
 * receives the default gamepad's callbacks. onViewCreated loads preferences and the mapping store
 * before onResume registers the Bluetooth receiver and display listener and calls connectGamepad;
 * onPause undoes that registration. A launch goes through setLaunchApp, which checks the gamepad
 * and display state before posting the final runnable. The pending id and event are kept in fields
 * so onLog can re-enter setLaunchApp after a mode reply. sendTouchData turns stored hex rows into
 * packets and sends them in one burst over Bluetooth, or one at a time over USB, where onLog
 * advances touchIndex on each reply.
 */
package com.tellaren.shaksapp.ui.hub

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.bluetooth.BluetoothDevice
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.graphics.drawable.Drawable
import android.hardware.display.DisplayManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.provider.Settings
import android.util.Log
import android.view.LayoutInflater
import android.view.Surface
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.dispatch2.DialogDismissListener
import app.dispatch2.DispatchTask
import app.listeners.AppLogger
import app.listeners.ConfirmActionListener
import app.listeners.DialogClickListener as CancelClickListener
import app.listeners.DismissDialogListener
import app.mapping.MappingDatabase
import app.mapping2.AppIconAdapter
import app.mapping2.DeferredTask
import app.mapping2.DeleteCheckListener
import app.mapping2.DialogClickListener2
import app.mapping2.DismissActionListener
import app.mapping2.GamepadActionClickListener
import app.mapping2.GamepadListAdapter
import app.mapping2.HubActionRunnable
import app.mapping2.HubButtonClickListener
import app.mapping2.HubDialogClickListener
import app.mapping2.HubLoadRunnable
import app.mapping2.HubRunnable
import app.mapping2.HubSaveRunnable
import app.mapping2.LetterboxCheckListener
import app.mapping2.LikeMappingDialogListener
import app.mapping2.MappingItemDialogFragment
import app.mapping2.NavigationDismissListener
import app.tasks.TaskRunnable
import com.tellaren.shaksapp.R
import com.tellaren.shaksapp.services.KeyMappingActivity
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.analytics.ktx.logEvent
import com.google.firebase.auth.ktx.auth
import com.google.firebase.crashlytics.ktx.crashlytics
import com.google.firebase.ktx.Firebase
import com.google.firebase.remoteconfig.ktx.get
import com.google.firebase.remoteconfig.ktx.remoteConfig
import com.dordavel.channel.plugin.android.ChannelIO
import gamepad.GamepadCallbacks
import gamepad.GamepadCore
import gamepad2.CancelDismissListener
import gamepad2.ControllerCardClickListener
import gamepad2.DismissClickListener
import gamepad2.DismissDialogListener as CloseClickListener
import gamepad2.GamepadAdminList
import gamepad2.LongClickHandler
import java.io.File
import org.json.JSONObject
import app.mapping.DialogClickListener as HubConfirmListener
import gamepad2.DialogClickListener as HubDialogListener

/**
 * Acts as the GamepadCallbacks listener of the default gamepad. connectGamepad and sendTouchData
 * attach it, and onPause and an ACL disconnect detach it.
 */
class navigation_hub : Fragment(), GamepadCallbacks {
    lateinit var recyclerViewLatestGame: RecyclerView
    lateinit var recyclerViewGameList: RecyclerView
    lateinit var textGamepad: TextView
    lateinit var imageBattery: ImageView
    lateinit var layoutDisconnectGamepad: View
    lateinit var layoutLatestApp: View
    lateinit var textStatus: TextView
    /**
     * A new receiver is built on each onResume and set to null in onPause, so the null check there
     * unregisters each instance once.
     */
    var bluetoothReceiver: BroadcastReceiver? = null
    lateinit var displayManager: DisplayManager
    lateinit var preferences: SharedPreferences
    /**
     * Path of the game data file under filesDir, set in onViewCreated. bundleReceiver reloads from
     * it after the recent list is saved.
     */
    lateinit var targetpath: String
    /**
     * When true, onBatteryChanged and onDisconnected skip their UI updates. onViewCreated resets
     * it to false.
     */
    @JvmField var callbacksMuted = false
    lateinit var root: View

    lateinit var cardAddGamepad: CardView
    lateinit var cardTouchInformation: View
    lateinit var cardReconnect: CardView

    /**
     * Snapshot of the display list: its size, the id of the first display and the id of the last.
     * onViewCreated, onResume and checkMonitorOption refresh it, and the ids are compared with the
     * stored "internalMonitor" id.
     */
    @JvmField var displayCount = 0
    @JvmField var primaryDisplayId = -1
    @JvmField var lastDisplayId = -1

    /**
     * Set in onAttach only when the host context is an Activity. launchGame uses it before falling
     * back to context and then requireActivity().
     */
    @JvmField var activityContext: Context? = null

    /**
     * Dispatches on the tag and text of each gamepad log line, so the exact strings matched here
     * must stay in step with what the gamepad code emits.
     */
    override fun onLog(priority: Int, tag: String, message: String) {
        AppLogger.logByPriority(priority, "NavigationHub@$tag", message)
        // Any line tagged FIRMWARE forces a battery refresh on the default gamepad.
        if (tag == "FIRMWARE") GamepadAdminList.defaultGamepad?.refreshBattery(true)
        // The !! assumes a default gamepad exists whenever this message arrives; without one it
        // throws instead of calling onConnected.
        if (message.contains("continue connect.")) {
            onConnected(GamepadAdminList.defaultGamepad!!)
        }

        // After a mode-check reply, the UI runnable with code 5 is posted. A launch stored by
        // setLaunchApp (non-blank id and nonzero event) is then resumed with the same id and
        // event, which is how a launch that stopped for a status command continues.
        if (message.startsWith("CMD_CHECK_MODE")) {
            requireActivity().runOnUiThread(HubActionRunnable(this, 5))
            Log.i(
                "NavigationHub", "log: finishMappingID: $finishMappingId " + "- event: $finishEvent"
            )
            if (!finishMappingId.isBlank() && finishEvent != 0) setLaunchApp(
                finishMappingId, finishEvent
            )
        }

        if (tag == "CMD_SET_MODE") {
            // Restarts the USB packet index. The pending launch, if any, is resumed the same way
            // as for the mode-check reply.
            touchIndex = 0
            Log.i(
                "NavigationHub", "log: finishMappingID: $finishMappingId " + "- event: $finishEvent"
            )
            if (!finishMappingId.isBlank() && finishEvent != 0) setLaunchApp(
                finishMappingId, finishEvent
            )
        }

        // A SET_TOUCH byte report starts the 500 ms delayed runnable through scheduleTouchSend.
        if (message.startsWith("receivedByte: SET_TOUCH")) {
            scheduleTouchSend()
        }

        // The tag for the touch packet command is looked up from the command byte 0xA5. Each
        // "completed" for it moves to the next queued packet. Example: with 3 queued packets,
        // sendTouchData sends index 0, the first completion sends 1, the second sends 2, and the
        // third makes index 3 equal to the size, so scheduleTouchSend runs.
        val validCmd = GamepadCore.commands.commandName(0xA5.toByte())
        if (tag == validCmd && message == "completed") {
            touchIndex++

            if (touchIndex < touchDataQueue.size) {
                val sendBytes = touchDataQueue[touchIndex]
                Log.i(
                    "NavigationHub",
                    "CMD_SET_TOUCH: available: ${GamepadAdminList.defaultGamepad != null} "
                            + "Index: $touchIndex" + " - array: ${AppLogger.toGroupedHex(sendBytes, 0)}"
                )
                GamepadAdminList.defaultGamepad?.sendRawBytes(sendBytes)
            } else {
                scheduleTouchSend()
            }
        }
    }

    /**
     * Picks the default gamepad, attaches this fragment as its listener and posts the matching
     * status UI. The code-8 runnable is posted whenever no connection is found, including when
     * there is no gamepad at all.
     */
    fun connectGamepad() {
        // An address passed in the fragment arguments selects that gamepad once. It is then
        // removed so later resumes do not select it again.
        arguments?.let {
            it.getString("intent_address")?.let { address ->
                GamepadAdminList.selectGamepad(address)
                requireArguments().remove("intent_address")
            }
        }
        // Refreshes the gamepad list only when nothing is selected, which may set a default
        // gamepad for the lines below.
        if (GamepadAdminList.defaultGamepad == null) {
            GamepadAdminList.refreshAndGetGamepads()
        }
        val gamepad = GamepadAdminList.defaultGamepad
        if (gamepad != null) {
            gamepad.listener = this
            if (gamepad.isReady) {
                var isConnected = false
                // A Bluetooth link counts as connected only when findDevice returns a positive
                // value. A weak battery triggers a reconnect before the DispatchTask is posted.
                if (gamepad.isBluetoothConnected() && gamepad.findDevice() > 0) {
                    if (!gamepad.isBatteryOk) gamepad.reconnect()
                    activity?.runOnUiThread(DispatchTask(this, gamepad))
                    isConnected = true
                } else if (gamepad.isUsbConnected()) {
                    activity?.runOnUiThread(TaskRunnable(this, gamepad))
                    isConnected = true
                }
                // requireActivity throws when the fragment is detached, unlike the activity?.
                // calls around it, which do nothing in that case.
                requireActivity().runOnUiThread(HubActionRunnable(this, 5))
                if (!isConnected) activity?.runOnUiThread(HubActionRunnable(this, 8))
            } else {
                // A gamepad that is not ready gets the cancelled-update dialog over Bluetooth, the
                // unsupported dialog over USB, and no dialog otherwise.
                if (gamepad.isBluetoothConnected()) showUpdateCancelledDialog() else if (gamepad.isUsbConnected()) showUnsupportedGamepadDialog()
            }
        } else {
            activity?.runOnUiThread(HubActionRunnable(this, 8))
        }
    }

    /**
     * Not cancelable, so only the OK button closes it.
     */
    fun showUpdateCancelledDialog() {
        AlertDialog.Builder(requireContext()).setTitle(R.string.text_error_cancelled_update)
            .setIcon(R.drawable.ic_gamepad_delete).setMessage(R.string.text_error_cancelled_update_desc)
            .setPositiveButton(android.R.string.ok, DialogDismissListener.hubDismiss)
            .setCancelable(false).create().show()
    }

    fun showUnsupportedGamepadDialog() {
        AlertDialog.Builder(requireContext()).setTitle(R.string.text_unsupport_gamepad)
            .setMessage(R.string.text_unsupport_gamepad_desc)
            .setPositiveButton(R.string.text_close, CloseClickListener.HUB).create().show()
    }

    /**
     * Asks about liking a mapping. finishMappingId is stored before the canShowDialog check, so it
     * is kept even when no dialog appears. Each of the three button listeners is given positiveFun
     * along with the mapping data.
     */
    fun openFirstLikePopup(
        title: CharSequence, mappingId: String, d: Drawable?, positiveFun: Runnable
    ) {
        finishMappingId = mappingId
        Firebase.crashlytics.log("DEBG: TAG: openPopupFirstLikeMap: ")
        if (!canShowDialog()) return
        with(AlertDialog.Builder(requireContext())) {
            setTitle(title)
            setIcon(d)
            setMessage(R.string.request_first_like_mapping_data)
            setPositiveButton(R.string.yes, DialogClickListener2(this@navigation_hub, mappingId, positiveFun))
            setNegativeButton(R.string.text_later, HubDialogListener(positiveFun, this@navigation_hub))
            setNeutralButton(
                R.string.text_not_liked, LikeMappingDialogListener(this@navigation_hub, mappingId, title, d, positiveFun)
            )
            create().show()
        }
    }

    /**
     * Asks whether an external monitor is in use. The text depends on whether more than one
     * display was counted, and the checkbox edits the "needLetterbox" preference through
     * LetterboxCheckListener.
     */
    fun showExternalMonitorDialog(positiveFun: Runnable?) {
        if (!canShowDialog()) return
        val builder = with(AlertDialog.Builder(context ?: requireContext())) {
            setTitle(R.string.text_detect_external_monitor)
            setIcon(R.drawable.ic_baseline_aspect_ratio_24)

            val inflater = requireActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            val popupLayout = inflater.inflate(
                R.layout.popup_message_checkbox,
                requireActivity().findViewById<ViewGroup>(R.id.popup_message_checkbox)
            )

            val textLabel = popupLayout.findViewById<TextView>(R.id.text)!!
            textLabel.setText(
                if (displayCount > 1) R.string.text_detect_external_monitor_desc
                else R.string.text_force_external_monitor_desc
            )
            val checkBox = popupLayout.findViewById<CheckBox>(R.id.checkBox)!!
            // The box starts from the stored "needLetterbox" value, which defaults to true. Its
            // label is chosen from that starting state only.
            checkBox.isChecked = preferences.getBoolean("needLetterbox", true)
            checkBox.setText(
                if (checkBox.isChecked) R.string.text_check_need_letterbox
                else R.string.text_check_no_need_letterbox
            )
            checkBox.setOnCheckedChangeListener(LetterboxCheckListener.INSTANCE)

            popupLayout.findViewById<TextView>(R.id.textCheckbox)!!.apply {
                visibility = View.VISIBLE
                setText(R.string.text_check_need_letterbox_desc)
            }

            setView(popupLayout)
            setPositiveButton(
                R.string.yes_connected_external_monitor, HubConfirmListener(this@navigation_hub, checkBox)
            )
            setNegativeButton(
                R.string.no_just_use_mobile, HubDialogListener(this@navigation_hub, checkBox)
            )
            // With no follow-up runnable, the dialog stays cancelable and dismissal goes to
            // NavigationDismissListener with code 0.
            setOnDismissListener(NavigationDismissListener(this@navigation_hub, 0))
            // Returning early keeps the builder as configured so far.
            if (positiveFun == null) return@with this
            setCancelable(false)
            // A builder holds one dismiss listener, so this call replaces the one set above. The
            // dialog can then only be closed by its buttons.
            setOnDismissListener(DismissActionListener(this@navigation_hub, positiveFun, 0))
            this
        }
        builder.create().show()
    }

    /**
     * Shown by setLaunchApp when no default gamepad is selected. The neutral button hands the
     * mapping id, name and icon to ConfirmActionListener.
     */
    fun showGamepadOffDialog(
        appName: CharSequence, mappingId: String, drawable: Drawable?
    ) {
        val builder = with(AlertDialog.Builder(context)) {
            setTitle(appName)
            setIcon(drawable)
            setMessage(R.string.text_error_gamepad_turn_off)
            setPositiveButton(R.string.yes, CancelDismissListener.navigationHubDismiss)
            setNeutralButton(
                R.string.delete_list, ConfirmActionListener(
                    this@navigation_hub, mappingId, appName, drawable
                )
            )
            // create() is the last expression of the with block, so builder actually holds the
            // AlertDialog and show() is called on that dialog.
            create()
        }
        builder.show()
    }

    /**
     * Confirms removal of a mapping. The message differs when the mapping has a non-blank package
     * entry in the store.
     */
    fun showDeleteMappingDialog(
        mappingId: String, title: CharSequence, appName: CharSequence, drawable: Drawable?
    ) {
        val builder = AlertDialog.Builder(context)

        val inflater = requireActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val popupLayout = inflater.inflate(
            R.layout.popup_message_checkbox,
            requireActivity().findViewById<ViewGroup>(R.id.popup_message_checkbox)
        )

        val textLabel = popupLayout.findViewById<TextView>(R.id.text)!!
        val isLocal = !MappingDatabase.getMappingPackage(mappingId).isBlank()
        val messageResId =
            if (isLocal) R.string.request_delete_mapping_data else R.string.request_delete_from_list
        textLabel.setText(messageResId)
        val checkBox = popupLayout.findViewById<CheckBox>(R.id.checkBox)!!
            .apply {
                isChecked = false
                // The comparison with false holds only for a signed-in, non-anonymous user,
                // because a null user yields null. Only such users see the checkbox, and only for
                // extended ids; for everyone else it is GONE.
                if ((Firebase.auth.currentUser?.isAnonymous == false) && MappingDatabase.isExtendedId(mappingId)) {
                    setText(R.string.text_delete_mapping_without_server)
                    setOnCheckedChangeListener(DeleteCheckListener.INSTANCE)
                } else visibility = View.GONE
            }

        with(builder) {
            setView(popupLayout)
            setTitle(title)
            setIcon(drawable)
            // The positive button cancels and the negative button confirms, passing the id, name
            // and checkbox to ConfirmActionListener.
            setPositiveButton(android.R.string.cancel, CancelClickListener.hubDismiss)
            setNegativeButton(
                android.R.string.ok, ConfirmActionListener(this@navigation_hub, mappingId, appName, checkBox)
            )
            // Uses dismiss code 1, where the monitor dialog uses code 0.
            setOnDismissListener(NavigationDismissListener(this@navigation_hub, 1))
        }
        builder.create().show()
    }

    /**
     * Shows the touch-mode panel with the info card and hides the add and reconnect cards. It then
     * offers a troubleshooting dialog whose listener gets a link read from remote config.
     */
    fun showTouchModeMismatch() {
        layoutDisconnectGamepad.visibility = View.VISIBLE
        textStatus.setText(R.string.text_not_match_touch_mode)
        cardAddGamepad.visibility = View.GONE
        cardReconnect.visibility = View.GONE
        cardTouchInformation.visibility = View.VISIBLE
        val link = Firebase.remoteConfig.getString("manual_mapping_services_trouble")
        // Any exception while building or showing the dialog is only logged, so the panel change
        // above still stands.
        try {
            AlertDialog.Builder(context).setTitle(R.string.title_hub)
                .setIcon(R.drawable.ic_shaks_gamepad_logo)
                .setMessage(R.string.text_error_not_touch_mode)
                .setPositiveButton(R.string.text_troubleshoot, HubDialogListener(this, link)).create()
                .show()
        } catch (e: Exception) {
            val errorMessage = "openMappingManual: Cannot Open web - $link"
            Log.w("NavigationHub", errorMessage)
            Firebase.crashlytics.log("WARN: NavigationHub: $errorMessage")
        }
    }

    /**
     * Gatekeeper for launching a mapped game. It records the request, builds a tracking payload,
     * then runs the checks in order and stops at the first one that fails. Only when all pass is
     * HubSaveRunnable posted on the UI thread.
     */
    fun setLaunchApp(mappingId: String, finishEvent: Int) {
        // These fields let onLog call back here later with the same id and event.
        finishMappingId = mappingId
        this.launchPackage = MappingDatabase.getMappingField(finishMappingId, 2)
        this.finishEvent = finishEvent
        AppLogger.logInfo(
            "NavigationHub", "setLaunchApp: ${this@navigation_hub.launchPackage} " +
                    "| overlay = $overlayAllowed"
        )

        val packageName = launchPackage
        // A blank package ends the call before any tracking, dialog or gamepad check.
        if (packageName.isBlank()) return

        // Event 1, reported as "With Edit Mode" below, needs overlay permission. Without it, a
        // DispatchTask built with the activity is posted instead.
        if (this.finishEvent == 1 && !overlayAllowed) {
            activity?.let { it.runOnUiThread(DispatchTask(this, it)) }
            return
        }

        // The bytes collected here only feed the SavedData tracking value. They come from a fixed
        // constant for default mappings, from the stored hex rows when the gamepad supports
        // calibration, and otherwise from the package field.
        val data = ArrayList<Byte>()
        if (MappingDatabase.isDefaultMapping(mappingId)) {
            val dummyAction = AppLogger.hexToBytes(
                "a564803EC8C044C840382C813E000000000000000000000000000000000000000000000000000000000000C8800C5802320F0800000000"
            )
            data.addAll(dummyAction.toList())
        } else if (GamepadAdminList.defaultGamepad?.supportsCalibration() == true) {
            MappingDatabase.getMappingDataItems(mappingId).forEach { hex ->
                val len = hex.length
                // An odd-length string gets one extra byte holding only the high nibble. Example:
                // "a51" has length 3, giving 2 bytes: i=0 sets 0xa5, then i=2 sets 0x10 because
                // index 3 is past the end.
                val byteArray = ByteArray((len / 2) + (len % 2))
                for (i in 0 until len step 2) {
                    byteArray[i / 2] = (Character.digit(hex[i], 16) shl 4).toByte()
                    if (i + 1 < len) byteArray[i / 2] =
                        ((Character.digit(hex[i], 16) shl 4) + Character.digit(hex[i + 1], 16)).toByte()
                }
                // Empty rows and rows starting with the fixed placeholder prefix are left out.
                if (byteArray.isNotEmpty() && !hex.startsWith(
                        "a5000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000"
                    )
                ) data.addAll(byteArray.toList())
            }
        } else {
            data.addAll(AppLogger.hexToBytes(MappingDatabase.getMappingPackage(mappingId)).toList())
        }

        val text = MappingDatabase.getMappingField(mappingId, 1)
        val iconPath = MappingDatabase.getMappingField(mappingId, 3)
        val icon = Drawable.createFromPath(iconPath)
        // The last step, posted directly at the end or passed into the monitor and like flows.
        val positiveFun = HubSaveRunnable(this, mappingId, 0)

        // The status is read once before the checks and is 0 when no gamepad is selected.
        val gamepadStatus: Byte = GamepadAdminList.defaultGamepad?.status ?: 0
        val message = if (this.finishEvent == 1) "With Edit Mode" else "Just Launch"
        val data1 = launchPackage
        // Two lowercase hex digits per byte, for example bytes 0xA5 0x01 give "a501".
        val data2 = data.toByteArray().joinToString("") { String.format("%02x", it) }
        val pairs = arrayOf<Pair<String, Any>>(
            "mappingID" to mappingId, "MappingOpenType" to message,
            "AppName" to text, "Package" to data1, "SavedData" to data2
        )
        // The gamepad's info map is added last, so any of its keys that match the ones above
        // overwrite them.
        val properties = mutableMapOf(*pairs).also {
            it.putAll((GamepadAdminList.defaultGamepad)?.toInfoMap() ?: mapOf<String, String>())
        }

        if (AppLogger.trackingEnabled) ChannelIO.track("setLaunchApp", properties)

        // A negative event skips every gamepad check and posts HubLoadRunnable instead.
        if (finishEvent < 0) {
            requireActivity().runOnUiThread(HubLoadRunnable(this, mappingId, 0))
            return
        }

        if (GamepadAdminList.defaultGamepad == null) {
            showGamepadOffDialog(text, mappingId, icon)
            return
        }

        if (GamepadAdminList.defaultGamepad?.isReady == false) {
            requireActivity().runOnUiThread(HubActionRunnable(this, 2))
            return
        }

        // A USB gamepad with status 1 is sent status command 5 and the launch stops here. It
        // resumes only when onLog sees the mode reply while finishMappingId is still set.
        if (GamepadAdminList.defaultGamepad?.isUsbConnected() == true && gamepadStatus == 1.toByte()) {
            GamepadAdminList.defaultGamepad?.sendStatusCommand(5.toByte())
            return
        }

        // A Bluetooth link that findDevice cannot locate (-1) defers to DeferredTask with the
        // name, id and icon.
        if (GamepadAdminList.defaultGamepad?.isBluetoothConnected() == true &&
            GamepadAdminList.defaultGamepad?.findDevice() == -1) {
            requireActivity().runOnUiThread(DeferredTask(this, text, mappingId, icon))
            return
        }

        // Any status other than 5 at this point posts the code-3 runnable.
        if (gamepadStatus != 5.toByte()) {
            requireActivity().runOnUiThread(HubActionRunnable(this, 3))
            return
        }

        // Until an "internalMonitor" id is stored, the monitor dialog runs first, with the launch
        // wrapped in HubRunnable as its follow-up.
        if (!preferences.contains("internalMonitor")) {
            showExternalMonitorDialog(HubRunnable(mappingId, this, positiveFun, text, icon))
            return
        }

        // Applies only to a signed-in, non-anonymous user launching a secondary id that matches
        // the stored "service_mapping_id" and is not yet in the liked set. The empty-set default
        // makes the contains check false when nothing is stored.
        if ((Firebase.auth.currentUser?.isAnonymous == false) && MappingDatabase.isSecondaryId(mappingId) &&
            preferences.getString("service_mapping_id", "") == mappingId &&
            preferences.getStringSet("liked_mapping_id", emptySet())?.contains(mappingId) == false
        ) {
            requireActivity().runOnUiThread(
                HubRunnable(
                    this, text, mappingId, icon, positiveFun,
                    0
                )
            ); return
        }

        requireActivity().runOnUiThread(positiveFun)
    }

    /**
     * True only while the fragment is attached and not hidden. The dialog methods that check it
     * return quietly otherwise.
     */
    fun canShowDialog(): Boolean = isAdded && !isHidden

    /**
     * Logs the launch, starts the game, then starts KeyMappingActivity with finishEvent as
     * "close", and finishes the host activity. Any failure shows a dialog offering a download.
     */
    fun launchGame(packageName: CharSequence) {
        Firebase.analytics.logEvent("select_item") {
            param("package_name", packageName.toString())
            param("model", Build.MODEL)
            param("version", Build.VERSION.RELEASE)
            param(
                "gamepad",
                GamepadAdminList.defaultGamepad?.brandName ?: "Unknown Brand"
            )
        }

        val customParams = mutableMapOf<String, Any>(
            "package_name" to packageName, "model" to Build.MODEL,
            "version" to Build.VERSION.RELEASE
        ).also {
            it.putAll((GamepadAdminList.defaultGamepad)?.toInfoMap() ?: mapOf<String, String>())
        }

        if (AppLogger.trackingEnabled) ChannelIO.track("launch_app", customParams)

        // Prefers the Activity captured in onAttach, then the current context, then
        // requireActivity().
        val currentActivity = activityContext ?: context ?: requireActivity()
        try {
            // getLaunchIntentForPackage returns null for a package with no launcher entry. The !!
            // then throws, and the catch below shows the dialog.
            val intent = currentActivity.packageManager.getLaunchIntentForPackage(packageName.toString())
            startActivity(intent!!)

            Firebase.crashlytics.log("INFO: NavigationHub: launchApp: start application > $packageName")
            startActivity(
                Intent(currentActivity, KeyMappingActivity::class.java).putExtra("close", finishEvent)
            )
            requireActivity().finish()
        } catch (e: Exception) {
            val errorMessage = "launchApp: cannot start application > $packageName - reason: ${e.message}"
            Firebase.crashlytics.log("INFO: NavigationHub: $errorMessage")
            // Once detached, a failure is only logged.
            if (!isAdded) return

            val dialog = AlertDialog.Builder(currentActivity).apply {
                setTitle(getString(R.string.text_error_launch_app))
                setMessage(getString(R.string.text_error_launch_app_desc))
                setPositiveButton(R.string.text_download, HubConfirmListener(this@navigation_hub, packageName))
                setNegativeButton(android.R.string.cancel, DismissClickListener.navigationHubDismiss)
            }.create()
            dialog.show()
        }
    }

    /**
     * USB send state shared with onLog: the queue holds one packet per mapping row, and the index
     * points at the packet last sent.
     */
    var touchIndex = 0
    val touchDataQueue = ArrayList<ByteArray>()

    /**
     * Builds one packet per stored hex row of the mapping, adjusts its touch points for the chosen
     * screen, and sends the packets. It first attaches the listener and calls setModeTwo.
     */
    fun sendTouchData(mappingId: String) {
        GamepadAdminList.defaultGamepad?.listener = this
        GamepadAdminList.defaultGamepad?.setModeTwo()

        val tasks =
            MappingDatabase.getMappingDataItems(mappingId).mapIndexed { index: Int, hex: String ->
                val len = hex.length
                // Same nibble parsing as in setLaunchApp; an odd length leaves a high-nibble-only
                // final byte.
                var parsed = ByteArray((len / 2) + (len % 2))
                for (i in 0 until len step 2) {
                    parsed[i / 2] = (Character.digit(hex[i], 16) shl 4).toByte()
                    if (i + 1 < len) parsed[i / 2] =
                        ((Character.digit(hex[i], 16) shl 4) + Character.digit(hex[i + 1], 16)).toByte()
                }
                // Empty or placeholder rows are replaced by createMappingBytes for the row's
                // index.
                if (parsed.isEmpty() || hex.startsWith(
                        "a5000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000"
                    )
                ) parsed = MappingDatabase.createMappingBytes(index)
                // Skip the 0xA5 header byte, otherwise the first two bytes
                val start = if (parsed[0] == 0xA5.toByte()) 1 else 2
                val currentData = parsed.slice(start until parsed.size).toByteArray()
                val realData = ByteArray(currentData.size)

                // The stored monitor id defaults to the first display. The target is the last
                // display when its id is greater. Example: displays 0 and 2 with stored 0 pick
                // display 2; with one display, first and last are the same.
                val monitorNum =
                    preferences.getInt("internalMonitor", primaryDisplayId)
                val targetScreen = if (lastDisplayId > monitorNum) {
                    displayManager.displays.last()
                } else displayManager.displays.first()

                // Bits 4–5 of byte 48 choose which target rotation counts as portrait: 0x00 needs
                // 270, 0x10 needs 180, 0x20 needs 90 and 0x30 needs 0. Example: byte 0x25 masks to
                // 0x20, so it matches only ROTATION_90.
                val isPortrait = when (currentData[48].toInt() and 0x30) {
                    0x00 -> targetScreen.rotation == Surface.ROTATION_270
                    0x10 -> targetScreen.rotation == Surface.ROTATION_180
                    0x20 -> targetScreen.rotation == Surface.ROTATION_90
                    0x30 -> targetScreen.rotation == Surface.ROTATION_0
                    else -> targetScreen.rotation == Surface.ROTATION_180
                }
                // True whenever the target is the first display, and otherwise whenever the two
                // displays share a mode id.
                val isSameScreen = targetScreen.mode.modeId == displayManager.displays.first().mode.modeId
                if (isPortrait and isSameScreen) {
                    val limitRatio = MappingDatabase.getAspectRatio(targetScreen.mode)
                    // Bytes 0–47 hold 16 points of 3 little-endian bytes each, with x in the low
                    // 12 bits and y in the high 12. Each non-zero point is mirrored as (1200−y,
                    // 1200−x). Example: 0xC8,0x00,0x0F gives x=200 and y=240, which becomes
                    // 0xE8,0x03,0x3C. Zero points stay zero because realData starts zeroed.
                    for (i in 0 until 16) {
                        val idx = i * 3
                        val byteVal =
                            ((currentData[idx + 2].toInt() and 0xff) shl 16) +
                                    ((currentData[idx + 1].toInt() and 0xff) shl 8) +
                                    (currentData[idx].toInt() and 0xff)
                        if (byteVal != 0) {
                            val x = byteVal and 0xfff
                            val y = (byteVal and 0xfff000) shr 12
                            val reversedVal = ((1200 - y) shl 12) + (1200 - x)

                            realData[idx + 2] = ((reversedVal and 0xff0000) shr 16).toByte()
                            realData[idx + 1] = ((reversedVal and 0xff00) shr 8).toByte()
                            realData[idx] = (reversedVal and 0xff).toByte()
                        }
                    }
                    // Swaps 0x00 and 0x20 in bits 4–5 of byte 48 and keeps the other bits, for
                    // example 0x05 becomes 0x25.
                    when (currentData[48].toInt() and 0x30) {
                        0x00 -> realData[48] =
                            (currentData[48].toInt() and 0x30.inv() or 0x20).toByte()
                        0x20 -> realData[48] = (currentData[48].toInt() and 0x30.inv()).toByte()
                    }
                    // Bits 4–5 of byte 49 become 0x20 when getAspectRatio returns below 15 and are
                    // cleared otherwise. Example: 0x31 becomes 0x21 or 0x01.
                    if (limitRatio < 15) realData[49] = (currentData[49].toInt() and 0x30.inv() or 0x20).toByte()
                    else realData[49] = (currentData[49].toInt() and 0x30.inv()).toByte()
                    Firebase.crashlytics.log("INFO: NavigationHub: sendTouchDatas: Data is Reversed.")
                } else if (!isSameScreen) {
                    // realData is copied from currentData only after this call, so any in-place
                    // change the call makes to currentData reaches the packet.
                    MappingDatabase.setToExternalDisplay(
                        currentData, displayManager.displays.first(), targetScreen,
                        preferences.getBoolean("needLetterbox", true)
                    )
                    if (currentData.isNotEmpty()) {
                        System.arraycopy(
                            currentData, 0, realData, 0, currentData.size.coerceAtMost(currentData.size)
                        )
                    }
                } else {
                    // Same screen but not portrait: the bytes are sent as they are.
                    System.arraycopy(currentData, 0, realData, 0, currentData.size)
                }

                val hexString = StringBuilder()
                realData.forEach { hex: Byte -> hexString.append(String.format("%02x", hex)) }
                Log.i("NavigationHub", "sendTouchDatas: $hexString")
                // The lambda's result, so tasks holds one adjusted packet per row, in row order.
                realData
            }
        Log.i("NavigationHub", "sendTouchDatas: setTouches || realData Size: ${tasks.size}")

        // Nothing is sent when no gamepad is selected. A gamepad that is not ready gets the
        // code-10 UI runnable instead.
        GamepadAdminList.defaultGamepad?.run {
            if (!isReady) {
                requireActivity().runOnUiThread(HubActionRunnable(this@navigation_hub, 10))
            } else if (isBluetoothConnected()) {
                requestBattery()
                // Bluetooth sends everything in one write: each packet gets a 0xA5 prefix and is
                // cut to 61 bytes when it has 62 or more. Example: two 50-byte packets make 102
                // bytes, and a 70-byte packet adds 62.
                val aggregatedArray = ArrayList<Byte>()
                tasks.forEach { byteArray ->
                    aggregatedArray.add(0xA5.toByte())
                    aggregatedArray.addAll(
                        if (byteArray.size < 62) {
                            byteArray.toList()
                        } else {
                            byteArray.slice(0 until 61)
                        }
                    )
                }
                sendRawBytes(aggregatedArray.toByteArray())
            } else if (isUsbConnected()) {
                // USB queues the packets without a prefix, trimmed the same way, and sends only
                // the first. onLog sends the rest one per completion. Indexing element 0 needs at
                // least one mapping row.
                touchDataQueue.clear()
                tasks.forEach { byteArray ->
                    val data = StringBuilder()
                    byteArray.forEach { data.append(String.format("%02x", it)) }
                    Log.i("NavigationHub", "sendTouchDatas: data = $data")
                    touchDataQueue.add(
                        if (byteArray.size < 62) byteArray else byteArray.slice(
                            0 until 61
                        ).toByteArray()
                    )
                }
                touchIndex = 0
                sendRawBytes(touchDataQueue[touchIndex])
            }
        }
    }

    /**
     * Refreshes the display snapshot and styles the monitor card. Example: one display with id 0
     * and the default stored 0 gives 0 ≥ 0, so phone mode; displays 0 and 2 with stored 0 give TV
     * mode. It reads from root, so onCreateView must have run.
     */
    fun checkMonitorOption() {
        displayCount = displayManager.displays.size
        primaryDisplayId = displayManager.displays.first().displayId
        lastDisplayId = displayManager.displays.last().displayId
        val tvImageView = root.findViewById<ImageView>(R.id.image_targetScreen)!!
        val tvText = root.findViewById<TextView>(R.id.text_setting_monitor)!!
        val tvCard = root.findViewById<CardView>(R.id.button_setting_monitor)!!

        val intMonitor = preferences.getInt("internalMonitor", primaryDisplayId)
        Log.i(
            "NavigationHub", "checkMonitorOption: Limit = $intMonitor " + "- LastID: $lastDisplayId"
        )

        if (intMonitor >= lastDisplayId) {
            tvImageView.setImageResource(R.drawable.ic_baseline_device_24)
            tvText.setText(R.string.mode_smartphone)
            tvText.setTextColor(ContextCompat.getColor(requireContext(), R.color.textColorSecondary))
            tvCard.setBackgroundResource(R.drawable.card_normal_button)
        } else {
            tvImageView.setImageResource(R.drawable.ic_baseline_phonelink_white_24)
            tvText.setText(R.string.mode_tv)
            tvText.setTextColor(ContextCompat.getColor(requireContext(), R.color.ForceWhite))
            tvCard.setBackgroundResource(R.drawable.card_primary_button)
        }
    }

    /**
     * The listeners are built at construction with this fragment and a numeric code. The adapters
     * and cards wired later reuse these same instances.
     */
    val addGamepadListener: View.OnClickListener = HubButtonClickListener(this, 0)

    /**
     * Any display being added, changed or removed re-runs checkMonitorOption. It is registered on
     * the main looper in onResume and removed in onPause.
     */
    val displayListener = object : DisplayManager.DisplayListener {
        override fun onDisplayAdded(displayId: Int) = checkMonitorOption()
        override fun onDisplayChanged(displayId: Int) = checkMonitorOption()
        override fun onDisplayRemoved(displayId: Int) = checkMonitorOption()
    }

    @JvmField val secondaryClickListener: View.OnClickListener = HubButtonClickListener(this, 1)

    val addGameListener: View.OnClickListener = HubButtonClickListener(this, 2)

    @JvmField val gameLongClickListener: View.OnLongClickListener = LongClickHandler(this)

    @JvmField val gameClickListener: View.OnClickListener = HubButtonClickListener(this, 4)

    /**
     * Handles the result bundle of MappingItemDialogFragment in three parts: recovery of a mapping
     * from its .map file, saving and reloading the recent list, and a requested launch. The bundle
     * is cleared at the end.
     */
    @JvmField val bundleReceiver: MappingItemDialogFragment.DismissListener = object : MappingItemDialogFragment.DismissListener {
        override fun onDismissed(bundle: Bundle) {
            if (bundle.containsKey("recovery")) {
                val oldId = bundle.getString("recovery")
                val g = bundle.getString("targetApp")
                Log.i("NavigationHub", "recoveryMapping: $oldId - $g")
                // Both the old id and the target app name are needed to find the files.
                if (oldId != null && g != null) {
                    // The .map file in filesDir is named after the target app. The two cached webp
                    // images are deleted only after recovery succeeds, and the hub is then opened
                    // again through the nav controller.
                    val mapFile = "${requireContext().filesDir}/$g.map"
                    val hintFile1 = "${requireContext().cacheDir}/captured-$g.webp"
                    val hintFile2 = "${requireContext().cacheDir}/saved-$g.webp"
                    val targetFile = File(mapFile)
                    val webPFile1 = File(hintFile1)
                    val webPFile2 = File(hintFile2)
                    if (targetFile.exists()) {
                        try {
                            val mapString = targetFile.readBytes().toString(Charsets.UTF_8)
                            MappingDatabase.recoverMappingData(oldId, JSONObject(mapString))

                            if (webPFile1.exists()) webPFile1.delete()
                            if (webPFile2.exists()) webPFile2.delete()

                            NavHostFragment.findNavController(this@navigation_hub).navigate(R.id.navigation_hub)
                        } catch (e: Exception) {
                            val msg = "recoveryMapping: Failed. $e"
                            Log.w("NavigationHub", msg)
                            Firebase.crashlytics.log("WARN: NavigationHub: $msg")
                        }
                    } else {
                        val msg = "recoveryMapping: Failed. - Not Found mapFile."
                        Log.w("NavigationHub", msg)
                        Firebase.crashlytics.log("WARN: NavigationHub: $msg")
                    }
                }
            }
            if (bundle.containsKey("needUpdate")) {
                // The new ids come first, followed by each current recent id that is not blank and
                // not already found in the text. Trailing commas are trimmed. Example: "b" with
                // recent ["a","b",""] becomes "b,a".
                var value = bundle.getString("needUpdate", "")
                var doUpdate = true
                val editor = preferences.edit()
                val builder = StringBuilder()
                builder.append(value)
                for (id in latestGameIds) {
                    if (builder.contains(id) || id.isBlank()) continue
                    builder.append(",").append(id)
                }
                value = builder.trimEnd(',').toString()
                editor.putString("latest_games_id", value)
                // commit() writes synchronously and returns whether it succeeded. The lists reload
                // only on success.
                doUpdate = editor.commit()

                if (doUpdate) {
                    var reader = MappingDatabase.setFileAndLoad(targetpath)
                    var postMsg = " is ${reader.size}"
                    Firebase.crashlytics.log("INFO: reader_size: $postMsg")

                    // Reloads the game rows from the store file, replacing the list.
                    gameList.clear()
                    reader.forEach {
                        postMsg = "onResume: " + it[0]
                        Firebase.crashlytics.log("INFO: reader_data: $postMsg")
                        gameList.add(it)
                    }

                    // Rebuilds the recent ids from the saved text, keeping only ids whose field 3
                    // path exists as a file, and pads to 6 slots with blanks for AppIconAdapter.
                    latestGameIds.clear()
                    var testValue =
                        preferences.getString("latest_games_id", "") ?: ""
                    testValue.split(',').forEach {
                        if (!it.isBlank() && !latestGameIds.contains(it)) {
                            val minfo = MappingDatabase.getMappingField(it, 3)
                            if (File(minfo).exists()) latestGameIds.add(it)
                        }
                    }
                    while (latestGameIds.size < 6) latestGameIds.add("")
                    val isOrientationLandscape = (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE)
                    // Six icon columns in landscape and four in portrait, as in onResume.
                    val spanCount = if (isOrientationLandscape) 6 else 4

                    recyclerViewLatestGame.layoutManager = GridLayoutManager(context, spanCount)
                    recyclerViewGameList.adapter = GamepadListAdapter(
                        gameList, gameClickListener, gameLongClickListener
                    )
                    recyclerViewLatestGame.adapter = AppIconAdapter(spanCount, latestGameIds, gameClickListener)
                }
            }

            // getInt gives 0 when the key is missing. A missing "launchApp" leaves the id blank,
            // so no launch happens.
            val intEvent = bundle.getInt("finishEvent")
            finishMappingId = bundle.getString("launchApp") ?: ""
            Log.i("NavigationHub", "connectedGamepad: finishEvent = $intEvent - launchApp = $finishMappingId")
            if (!finishMappingId.isBlank()) {
                setLaunchApp(finishMappingId, intEvent)
                bundle.remove("launchApp")
                bundle.remove("finishEvent")
            }
            // Cleared whether or not any of the three parts ran.
            bundle.clear()
        }
    }

    /**
     * 1 is reported as "With Edit Mode" and needs overlay permission. A negative value routes
     * setLaunchApp to HubLoadRunnable.
     */
    @JvmField var finishEvent = 0
    @JvmField var launchPackage = ""
    /**
     * Refreshed from Settings.canDrawOverlays on every resume.
     */
    @JvmField var overlayAllowed = false
    /**
     * Rows returned by the mapping store, with the first column logged on each load.
     */
    @JvmField val gameList = mutableListOf<Array<String>>()
    /**
     * Recent ids, padded with blank strings to at least 6 entries after loading.
     */
    @JvmField val latestGameIds = mutableListOf<String>()
    @JvmField val likedMappingIds = mutableListOf<String>()
    /**
     * Non-blank means a launch is pending for onLog or bundleReceiver to resume.
     */
    @JvmField var finishMappingId = ""

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        // Kept in a field because checkMonitorOption looks up its views through root.
        root = inflater.inflate(R.layout.fragment_navigation_hub, container, false)
        return root
    }

    /**
     * Sets up state in order: display snapshot, preferences, store load, recent and liked ids, the
     * one-time device alert, view lookups and listeners, monitor state, and finally the game rows.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        displayManager = view.context.getSystemService(Context.DISPLAY_SERVICE) as DisplayManager
        displayCount = displayManager.displays.size
        primaryDisplayId = displayManager.displays.first().displayId
        lastDisplayId = displayManager.displays.last().displayId

        preferences = requireActivity().getSharedPreferences("AppOptions", Context.MODE_PRIVATE)
        // The store is loaded before the recent ids are checked against it, so the first
        // opening keeps them.
        targetpath = "${view.context.filesDir}/hub_game_data.csv"
        MappingDatabase.setFileAndLoad(targetpath)
        // Recent ids come from a comma-separated preference. Blanks and duplicates are skipped,
        // and an id is kept only if its field 3 path exists as a file.
        preferences.getString("latest_games_id", "")?.split(',')?.forEach {
            if (!it.isBlank() && !latestGameIds.contains(it)) {
                val minfo = MappingDatabase.getMappingField(it, 3)
                if (File(minfo).exists()) latestGameIds.add(it)
            }
        }
        preferences.getStringSet("liked_mapping_id", null)?.let { likedMappingIds.addAll(it) }

        // Remote config gives an alert title and a JSON message keyed by model prefix or
        // manufacturer.
        val alertTitle = Firebase.remoteConfig["device_alert_message_title"].asString()
        val alertMessage = Firebase.remoteConfig["device_alert_message"].asString()

        // Below API 24 the low-API notice is shown until the stored value matches that notice's
        // text, which the OK listener receives the title for.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N && preferences.getString(
                "device_alert_message", ""
            ) != getString(R.string.text_error_too_low_api)
        ) {
            AlertDialog.Builder(view.context).setTitle(R.string.title_hub)
                .setMessage(R.string.text_error_too_low_api)
                .setPositiveButton(android.R.string.ok, HubConfirmListener(this, alertTitle)).create().show()
        } else if (preferences.getString("device_alert_message", "") != alertTitle) {
            if (!alertMessage.isBlank()) {
                JSONObject(alertMessage).let { jsonObject ->
                    jsonObject.keys().forEach { key -> // 널 데이터는 처리 안함
                        if (!key.isBlank() && (Build.MODEL.startsWith(key) || Build.MANUFACTURER == key)
                        ) AlertDialog.Builder(view.context).setTitle(alertTitle).setMessage(
                            jsonObject.get(key).toString().replace("|", "\n")
                        ).setPositiveButton(android.R.string.ok, DismissDialogListener.DISMISS_HUB).create().show()
                    }
                }
            }
            // Stored even when the message is blank or no key matched, so the same title is not
            // checked again.
            preferences.edit().apply { putString("device_alert_message", alertTitle); apply() }
        }

        recyclerViewLatestGame = view.findViewById(R.id.recyclerPlayedGames)!!
        recyclerViewGameList = view.findViewById(R.id.recyclerFeaturedGames)!!
        layoutLatestApp = view.findViewById(R.id.card_game_latest)!!
        // This runs before the padding at the end of the method, so the list holds only real ids
        // here. Any entry at all shows the card.
        if (latestGameIds.isNotEmpty() && !latestGameIds.joinToString().isBlank()) {
            layoutLatestApp.visibility = View.VISIBLE
        }

        // The game list is a two-column grid in landscape and a vertical list in portrait.
        if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            recyclerViewGameList.layoutManager = GridLayoutManager(view.context, 2)
        } else {
            recyclerViewGameList.layoutManager =
                LinearLayoutManager(view.context, LinearLayoutManager.VERTICAL, false)
        }
        recyclerViewGameList.setHasFixedSize(true)
        recyclerViewLatestGame.setHasFixedSize(true)

        textGamepad = view.findViewById(R.id.textView_gamepad)!!
        textStatus = view.findViewById(R.id.text_status)!!
        imageBattery = view.findViewById(R.id.imageView_battery)!!
        layoutDisconnectGamepad = view.findViewById(R.id.group_no_gamepad)!!
        layoutDisconnectGamepad.visibility = View.GONE

        cardReconnect = view.findViewById<CardView>(R.id.button_reconnect)!!
        cardReconnect.setOnClickListener(GamepadActionClickListener.INSTANCE)
        // Hidden until showDisconnected shows it.
        cardReconnect.visibility = View.GONE

        cardAddGamepad = view.findViewById<CardView>(R.id.button_add_gamepad)!!
        cardAddGamepad.setOnClickListener(addGamepadListener)
        cardAddGamepad.visibility = View.GONE
        cardTouchInformation = view.findViewById<View>(R.id.button_info_touch_mode)!!
        // The info card, the add-game card, the arrow card and the monitor toggle use
        // HubButtonClickListener codes 5, 2, 6 and 7.
        cardTouchInformation.setOnClickListener(HubButtonClickListener(this, 5))

        view.findViewById<CardView>(R.id.button_add_game)!!.setOnClickListener(
            addGameListener
        )
        view.findViewById<CardView>(R.id.button_arrow_latest)!!.setOnClickListener(
            HubButtonClickListener(this, 6)
        )
        view.findViewById<CardView>(R.id.card_controller)!!
            .setOnClickListener(ControllerCardClickListener(view.context, this))
        callbacksMuted = false

        val toggle = view.findViewById<CardView>(R.id.button_setting_monitor)!!
        toggle.visibility = View.VISIBLE

        // With a single display, remember the built-in display as the internal monitor
        if (displayCount <= 1 && !preferences.contains("internalMonitor")) {
            preferences.edit().apply { putInt("internalMonitor", primaryDisplayId); apply() }
        }

        // Runs after the internal monitor id may have been stored above, so a first single-display
        // start shows phone mode.
        checkMonitorOption()
        toggle.setOnClickListener(HubButtonClickListener(this, 7))

        // setFileAndLoad returns the rows, which replace gameList. The recent ids are padded
        // afterward to fill the six icon slots.
        val reader = MappingDatabase.setFileAndLoad(targetpath)
        Firebase.crashlytics.log("INFO: reader_size:  is ${reader.size}")
        gameList.clear()
        reader.forEach {
            val msg = "onResume: " + it[0]
            Firebase.crashlytics.log("INFO: reader_data: $msg")
            gameList.add(it)
        }
        while (latestGameIds.size < 6) latestGameIds.add("")
    }

    /**
     * Captures the Activity for launchGame; other context types are ignored.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is Activity) {
            activityContext = context
        }
    }

    /**
     * Refreshes the display snapshot and overlay permission, registers the Bluetooth and display
     * listeners, and rebuilds both adapters. It then either asks for the Bluetooth permission or
     * calls connectGamepad.
     */
    override fun onResume() {
        super.onResume()
        Log.i("NavigationHub", "onResume: Start")
        Firebase.crashlytics.log("** Move to navigation_hub **")
        Firebase.analytics.logEvent("screen_view") {
            param("screen_name", "navigation_hub")
            param("screen_class", "MainActivity")
        }

        if (AppLogger.trackingEnabled) ChannelIO.setPage("navigation_hub")

        displayCount = displayManager.displays.size
        primaryDisplayId = displayManager.displays.first().displayId
        lastDisplayId = displayManager.displays.last().displayId
        overlayAllowed = Settings.canDrawOverlays(context)
        bluetoothReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                intent.action?.let {
                    when (it) {
                        BluetoothDevice.ACTION_ACL_DISCONNECTED -> {
                            // Acts only when the disconnected address equals the selected
                            // gamepad's description; a null address becomes "". The gamepad is
                            // detached and disconnected before the disconnected view is shown.
                            intent.getParcelableExtra<BluetoothDevice>(BluetoothDevice.EXTRA_DEVICE)?.let { device ->
                                (device.address ?: "").also { addr ->
                                    val selectedGamepad = GamepadAdminList.defaultGamepad
                                    if (selectedGamepad != null && selectedGamepad.description == addr) {
                                        val bluetoothLog = "onReceive: ${intent.action} / $addr"
                                        Firebase.crashlytics.log("INFO: NavigationHub: $bluetoothLog")
                                        selectedGamepad.apply {
                                            listener = null
                                            disconnect()
                                        }
                                        showDisconnected()
                                    }
                                }
                            }
                        }

                        // A recognised gamepad becomes the default address and the panel hides.
                        // SystemClock.sleep pauses the receiving thread, which is the main thread
                        // for a receiver registered without a Handler, for one second before
                        // connectGamepad.
                        BluetoothDevice.ACTION_ACL_CONNECTED -> {
                            intent.getParcelableExtra<BluetoothDevice>(BluetoothDevice.EXTRA_DEVICE)?.let {
                                if (GamepadAdminList.isGamepadDevice(it)) {
                                    val bluetoothLog = "onReceive: Detect Device: ${it.address}"
                                    Firebase.crashlytics.log("INFO: NavigationHub: $bluetoothLog")
                                    layoutDisconnectGamepad.visibility = View.GONE
                                    GamepadAdminList.defaultAddress = it.address
                                    SystemClock.sleep(1000)
                                    connectGamepad()
                                }
                            }
                        }
                    }
                }
            }
        }
        val filter = IntentFilter().also {
            it.addAction(BluetoothDevice.ACTION_ACL_CONNECTED)
            it.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED)
        }
        // Registered on every resume and unregistered in onPause, so the two must stay paired.
        requireContext().registerReceiver(bluetoothReceiver, filter)
        displayManager.registerDisplayListener(displayListener, Handler(Looper.getMainLooper()))

        val configuration = resources.configuration
        val spanCount = if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) 6
        else 4
        recyclerViewLatestGame.layoutManager = GridLayoutManager(context, spanCount)

        recyclerViewGameList.adapter = GamepadListAdapter(
            gameList, gameClickListener,
            gameLongClickListener
        )
        recyclerViewLatestGame.adapter = AppIconAdapter(spanCount, latestGameIds, gameClickListener)

        // From API 31 BLUETOOTH_CONNECT is a runtime permission. Without it a dialog is shown and
        // connectGamepad is not called on this resume.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && requireActivity().checkSelfPermission(
                Manifest.permission.BLUETOOTH_CONNECT
            ) != PackageManager.PERMISSION_GRANTED
        ) AlertDialog.Builder(requireContext()).setIcon(R.drawable.ic_baseline_bluetooth_24).setTitle(
            R.string.bluetooth_setting
        ).setMessage(R.string.text_error_bluetooth_permission).setPositiveButton(
            R.string.reconnect, HubDialogClickListener(this, 0)
        ).create().show()
        else connectGamepad()

        Log.i("NavigationHub", "onResume: End.")
    }

    /**
     * Detaches the gamepad listener, unregisters the receiver once, and stops display updates.
     * Callbacks no longer reach a paused fragment.
     */
    override fun onPause() {
        super.onPause()
        Firebase.crashlytics.log("INFO: NavigationHub: onPause: ")
        GamepadAdminList.defaultGamepad?.listener = null
        bluetoothReceiver?.let { requireContext().unregisterReceiver(it) }
        bluetoothReceiver = null
        displayManager.unregisterDisplayListener(displayListener)
    }

    /**
     * Each call posts its own code-1 runnable 500 ms later on the main looper; earlier posts are
     * not cancelled.
     */
    fun scheduleTouchSend() = Handler(Looper.getMainLooper()).postDelayed(
        HubActionRunnable(this, 1), 500
    )

    /**
     * Posts the code-4 UI update and asks the gamepad to check its mode. A reading above 1000 is
     * converted as (battery − 3000) / 1100, for example 3550 gives 0.5 and 4100 gives 1.0. Smaller
     * readings request a new battery value instead.
     */
    override fun onConnected(gamepadCore: GamepadCore) {
        activity?.runOnUiThread(HubActionRunnable(this, 4))
        GamepadAdminList.defaultGamepad?.checkModeIfStale(true)
        SystemClock.sleep(10)
        Log.i("NavigationHub", "connected: ${gamepadCore.battery}")
        if (gamepadCore.battery > 1000) onBatteryChanged(
            gamepadCore, (gamepadCore.battery - 3000) / 1100.0f
        ) else GamepadAdminList.defaultGamepad?.requestBattery()
    }

    /**
     * The percentage is only logged. The UI update through TaskRunnable uses gamepadCore and is
     * skipped while callbacksMuted is set.
     */
    override fun onBatteryChanged(gamepadCore: GamepadCore, percentage: Float) {
        val msg = "getBatteryPercent: Battery: ${gamepadCore.battery} / value: $percentage"
        Firebase.crashlytics.log("INFO: NavigationHub: $msg")
        if (!callbacksMuted) requireActivity().runOnUiThread(TaskRunnable(this, gamepadCore))
    }

    override fun onDataReceived(gamepadCore: GamepadCore, options: ByteArray) =
        GamepadCallbacks.CallbacksDefaults.checkArguments(this, gamepadCore, options)

    /**
     * Posts the code-0 UI update unless callbacks are muted. activity?. skips the post when
     * detached.
     */
    override fun onDisconnected(gamepadCore: GamepadCore) {
        if (!callbacksMuted) {
            val disconnectLog = "${gamepadCore.deviceName} disconnected: "
            Log.w("NavigationHub", disconnectLog)
            Firebase.crashlytics.log("WARN: NavigationHub: $disconnectLog")
            activity?.runOnUiThread(HubActionRunnable(this, 0))
        }
    }

    companion object {
        const val defaultZero = 0
    }

    /**
     * Shows the panel with the reconnect card and an empty battery icon, and hides the add card.
     */
    fun showDisconnected() {
        layoutDisconnectGamepad.visibility = View.VISIBLE
        textStatus.setText(R.string.text_device_disconnect)
        cardReconnect.visibility = View.VISIBLE
        cardAddGamepad.visibility = View.GONE
        cardTouchInformation.visibility = View.VISIBLE
        imageBattery.setImageResource(R.drawable.ic_battery_no)
    }

    /**
     * Like showDisconnected, but shows the add card with its listener bound again and the
     * no-gamepad text, and hides the reconnect card.
     */
    fun showNoGamepad() {
        textGamepad.setText(R.string.text_error_no_gamepad)
        layoutDisconnectGamepad.visibility = View.VISIBLE
        textStatus.setText(R.string.text_no_gamepad_description)
        cardAddGamepad.visibility = View.VISIBLE
        cardAddGamepad.setOnClickListener(addGamepadListener)
        cardReconnect.visibility = View.GONE
        cardTouchInformation.visibility = View.VISIBLE
        imageBattery.setImageResource(R.drawable.ic_battery_no)
    }
}
