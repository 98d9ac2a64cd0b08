package com.tellaren.shaksapp.ui.dashboard

import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import app.dashboard.DashboardClickListener
import app.dashboard.FirmwareRecheck
import app.dashboard.FirmwareUpdateCheck
import app.dispatch2.DialogDismissListener
import app.listeners.AppLogger
import app.tasks.TaskRunnable
import com.tellaren.shaksapp.R
import com.tellaren.shaksapp.firmware.FirmwareUpdateActivity
import gamepad2.Gamepad
import gamepad2.GamepadAdminList
import gamepad2.LongClickHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject
import java.io.File

/**
 * The dashboard: five cards (gamepad test, button options, gamepad options, firmware update, app
 * settings), each handled by DashboardClickListener, and the firmware check that ends in
 * FirmwareUpdateActivity. Arguments (from the home screen's card): intent_address picks the
 * default pad, menu 3 opens the firmware update at once.
 */
class DashboardFragment : Fragment() {
    @JvmField val handler = Handler(Looper.getMainLooper())
    lateinit var appPreferences: SharedPreferences
    /** The server's firmware answer for the pad being checked, <cacheDir>/fw_result_<brand>.txt. */
    lateinit var configFile: File
    lateinit var jsonObject: JSONObject
    @JvmField var isDialogShowing = false
    /** Whether the "already installed" dialog offers a reinstall: only on a long-pressed card. */
    @JvmField var reinstallAvailable = false
    /** Set by a long press on the firmware card: the check downloads again and allows reinstalling. */
    var firmwareLongClicked = false
    lateinit var cardFirmware: View

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val root = inflater.inflate(R.layout.fragment_dashboard, container, false)
        appPreferences = requireContext().getSharedPreferences("AppOptions", 0)
        root.findViewById<View>(R.id.card_test_gamepad).setOnClickListener(DashboardClickListener(this, 0))
        root.findViewById<View>(R.id.card_button_option).setOnClickListener(DashboardClickListener(this, 1))
        root.findViewById<View>(R.id.card_gamepad_option).setOnClickListener(DashboardClickListener(this, 2))
        cardFirmware = root.findViewById(R.id.card_firmware)
        cardFirmware.setOnClickListener(DashboardClickListener(this, 3))
        // A long press forces a new check that offers a reinstall (LongClickHandler kind 2).
        cardFirmware.setOnLongClickListener(LongClickHandler(this))
        root.findViewById<View>(R.id.card_app_setting).setOnClickListener(DashboardClickListener(this, 4))
        return root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        arguments?.getString("intent_address")?.let {
            // A home card has made it the default already; assigning it again would report it twice.
            if (GamepadAdminList.defaultAddress != it && GamepadAdminList.getGamepad(it) != null) GamepadAdminList.defaultAddress = it
        }
        if (arguments?.getInt("menu") == 3) { arguments?.remove("menu"); cardFirmware.performClick() }
    }

    override fun onResume() {
        super.onResume()
        AppLogger.trackScreen("DashboardFragment")
    }

    /** The pad picked in the chooser of several pads gets the update. */
    fun selectGamepad(gamepad: Gamepad) {
        startFirmwareUpdate(gamepad)
    }

    /**
     * Checks the pad's firmware: a new server answer at most once a day (b<brand>_date), unless
     * the card was long-pressed; else the answer saved that day is read again.
     */
    fun startFirmwareUpdate(gamepad: Gamepad) {
        val forced = firmwareLongClicked
        firmwareLongClicked = false
        reinstallAvailable = forced
        val checkedToday = appPreferences.getString("b${gamepad.brandName}_date", "") == AppLogger.getMonthDay()
        CoroutineScope(Dispatchers.Main).launch {
            if (checkedToday && !forced) FirmwareRecheck(this@DashboardFragment, gamepad)()
            else FirmwareUpdateCheck(this@DashboardFragment, gamepad).checkFirmwareUpdates()
        }
    }

    /** Firmware saved from an earlier download (the file at [path]). */
    fun handleFirmwareData(gamepad: Gamepad, path: String, version: Int, installed: Boolean) {
        openFirmwareActivity(firmwareIntent(gamepad).putExtra("fwFilePath", path), installed)
    }

    /** The firmware bundled as the raw resource [resId]. */
    fun startLocalFirmwareActivity(gamepad: Gamepad, resId: Int, version: Int, installed: Boolean) {
        openFirmwareActivity(firmwareIntent(gamepad).putExtra("fwFileLocal", resId), installed)
    }

    private fun firmwareIntent(gamepad: Gamepad) =
        Intent(requireContext(), FirmwareUpdateActivity::class.java).putExtra("intent_address", gamepad.description)

    /** A pad that already runs that version gets the "already installed" dialog instead. */
    private fun openFirmwareActivity(intent: Intent, installed: Boolean) {
        if (installed) {
            isDialogShowing = true
            handler.post(TaskRunnable(this, intent.putExtra("fw_reinstall", true)))
        } else {
            startActivity(intent)
        }
    }

    /** The pad is connected over Bluetooth but not available: its last update was cancelled. */
    fun showPrimaryNotice() {
        AlertDialog.Builder(requireContext()).setTitle(R.string.text_error_cancelled_update)
            .setMessage(R.string.text_error_cancelled_update_desc)
            .setPositiveButton(android.R.string.ok, DialogDismissListener.fragmentDismiss).create().show()
    }

    /** The pad is connected over USB but not available: it is not supported there. */
    fun showSecondaryNotice() {
        AlertDialog.Builder(requireContext()).setTitle(R.string.text_unsupport_gamepad)
            .setMessage(R.string.text_unsupport_gamepad_desc)
            .setPositiveButton(android.R.string.ok, DialogDismissListener.fragmentDismiss).create().show()
    }

    companion object {
        /** The server's answer (FirmwareCheckTask) picks the web file or the bundled one. */
        suspend fun checkFirmwareJson(fragment: DashboardFragment, gamepad: Gamepad) {
            @Suppress("UNCHECKED_CAST")
            withContext(Dispatchers.Main, app.dashboard.FirmwareCheckTask(gamepad, fragment, null) as suspend kotlinx.coroutines.CoroutineScope.() -> Unit)
        }

        /** The firmware file at [url], version [versionCode], downloaded by FirmwareUpdateActivity. */
        @JvmStatic
        fun startFirmwareActivity(fragment: DashboardFragment, gamepad: Gamepad, url: String, versionCode: Int) {
            fragment.openFirmwareActivity(
                fragment.firmwareIntent(gamepad).putExtra("fw_file_web", url).putExtra("fw_file_version", versionCode),
                gamepad.firmwareVersion == versionCode
            )
        }
    }
}
