package com.tellaren.shaksapp.ui.home

import android.Manifest
import android.content.Context
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.listeners.ClickHandler
import app.listeners.DismissDialogListener
import app.listeners.UpdateTaskListener
import com.google.android.gms.tasks.OnCompleteListener
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.tellaren.shaksapp.R
import firmware.BluetoothSettingsDialogClickListener
import firmware.FirmwareCheckCoroutine
import firmware.HomeDialogDismissListener
import firmware.HomeViewClickListener
import firmware.PermissionDialogClickListener
import firmware.UnpairDialogClickListener
import gamepad2.Gamepad
import gamepad2.GamepadAdminList
import gamepad2.GamepadListAdapter
import gamepad2.LongClickHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * The start destination: the gamepad cards (gamepad2.GamepadListAdapter), the Bluetooth
 * permission, the firmware information of each pad and the app's update notices.
 */
class HomeFragment : Fragment() {
    /** "AppOptions", read and written by the listeners of this screen. */
    lateinit var preferences: SharedPreferences

    /** The latest app version code and update notice, from Remote Config. */
    @JvmField
    var latestVersionCode = 0
    lateinit var latestUpdate: String
    lateinit var latestUpdateMessage: String

    /** Asks for BLUETOOTH_CONNECT (PermissionDialogClickListener 0); a grant lists the pads. */
    lateinit var permissionLauncher: ActivityResultLauncher<String>

    private lateinit var recyclerGamepad: RecyclerView

    /** The running firmware information check (FirmwareCheckCoroutine). */
    var firmwareCheckJob: Job? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        permissionLauncher = registerForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
            if (granted) refreshGamepads()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val root = inflater.inflate(R.layout.fragment_home, container, false)
        preferences = requireContext().getSharedPreferences("AppOptions", Context.MODE_PRIVATE)
        recyclerGamepad = root.findViewById<RecyclerView>(R.id.list_gamepads)!!
        recyclerGamepad.layoutManager = GridLayoutManager(requireContext(), 2)
        return root
    }

    /**
     * The latest version and news from Remote Config (an unset version reads 0: no notice). The
     * notice line offers the new version (HomeViewClickListener 0), else the news (1); then
     * UpdateTaskListener shows the one not seen yet.
     */
    @Suppress("UNCHECKED_CAST")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val config = FirebaseRemoteConfig.getInstance()
        config.fetchAndActivate().addOnCompleteListener {
            latestVersionCode = config.getString("latest_version_code").toIntOrNull() ?: 0
            latestUpdate = config.getString("latest_update")
            latestUpdateMessage = config.getString("latest_update_message")
            val notice = view.findViewById<TextView>(R.id.text_update_notice)!!
            val newVersion = latestVersionCode > 77
            if (newVersion) notice.setText(R.string.notice_new_version) else notice.text = latestUpdate
            notice.visibility = if (notice.text.isBlank()) View.GONE else View.VISIBLE
            notice.setOnClickListener(HomeViewClickListener(this, if (newVersion) 0 else 1))
        }.addOnCompleteListener(UpdateTaskListener(this) as OnCompleteListener<Boolean>)
    }

    override fun onResume() {
        super.onResume()
        refreshGamepads()
    }

    /** Lists the gamepads into the cards; without the Bluetooth permission it asks for it first. */
    fun refreshGamepads() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && ContextCompat.checkSelfPermission(
                requireContext(), Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
            showPermissionDialog()
            return
        }
        val gamepads = GamepadAdminList.refreshAndGetGamepads()
        // Always four cards: the pads, the detected S1+ and other controller, "add", then empty ones.
        val cards = ArrayList<Gamepad>(gamepads.asList())
        if (GamepadAdminList.shaksDetected) cards.add(Gamepad("SHAKS Gamepad S1+"))
        if (GamepadAdminList.controllerDetected) cards.add(Gamepad(getString(R.string.text_other_controller)))
        if (cards.isEmpty()) cards.add(Gamepad(""))
        cards.add(Gamepad("add"))
        while (cards.size < 4) cards.add(Gamepad(""))
        recyclerGamepad.adapter = GamepadListAdapter(cards, ClickHandler(this, requireContext()), LongClickHandler(this))

        // The firmware information of each pad's model; a USB pad has none ("SUSB").
        val ids = gamepads.map { if (it.isUsbConnected) "SUSB" else it.brandName }.toSet()
        val downloadDir = (requireContext().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)
            ?: requireContext().filesDir).path
        firmwareCheckJob = CoroutineScope(Dispatchers.IO).launch(block = FirmwareCheckCoroutine(ids, this, downloadDir))
    }

    /** The "add gamepad" card (and its long-press): the add-gamepad screen. */
    fun openAddGamepad() {
        NavHostFragment.findNavController(this).navigate(R.id.addGamepadFragment)
    }

    /** The "other controller" card: the hub, which maps any controller onto the touch screen. */
    fun openOtherController() {
        NavHostFragment.findNavController(this).navigate(R.id.navigation_hub)
    }

    /** Long-press on a Bluetooth-connected pad's card: offers to unpair it. */
    fun onGamepadLongClick(view: View) {
        AlertDialog.Builder(requireContext())
            .setTitle(R.string.text_unpair_gamepad)
            .setMessage(R.string.text_unpair_gamepad_desc)
            .setPositiveButton(R.string.disconnect, UnpairDialogClickListener(view, this, 0))
            .setNegativeButton(android.R.string.cancel, DismissDialogListener.DISMISS_HOME)
            .create().show()
    }

    /** A tapped pad that the phone does not list as an input device: the system settings follow. */
    fun onInputDeviceMissing(view: View) {
        AlertDialog.Builder(requireContext())
            .setTitle(R.string.text_error_no_input_device)
            .setMessage(R.string.text_error_no_input_device_desc)
            .setPositiveButton(android.R.string.ok, DismissDialogListener.DISMISS_HOME)
            .setOnDismissListener(HomeDialogDismissListener(this, 0))
            .create().show()
    }

    private fun showPermissionDialog() {
        AlertDialog.Builder(requireContext())
            .setTitle(R.string.text_permission_bluetooth)
            .setMessage(R.string.text_permission_bluetooth_desc)
            .setPositiveButton(R.string.text_allow, PermissionDialogClickListener(this, 0))
            .setNeutralButton(R.string.text_app_settings, PermissionDialogClickListener(this, 1))
            .create().show()
    }

    /** The news notice; its OK stores the title as read (BluetoothSettingsDialogClickListener 0). */
    fun showLatestUpdate(update: String, message: String) {
        AlertDialog.Builder(requireContext())
            .setIcon(R.drawable.ic_shaks_gamepad_logo)
            .setTitle(update)
            .setMessage(message)
            .setPositiveButton(android.R.string.ok, BluetoothSettingsDialogClickListener(this, update, 0))
            .create().show()
    }

    /** The new-version notice from its button; OK opens the store page (DialogClickListener 4). */
    fun showAppUpdateDialog() {
        AlertDialog.Builder(requireContext())
            .setIcon(R.drawable.ic_shaks_gamepad_logo)
            .setTitle(R.string.notice_new_version)
            .setMessage(R.string.notice_new_version_desc)
            .setPositiveButton(android.R.string.ok, gamepad2.DialogClickListener(this, requireContext()))
            .create().show()
    }

    /** The news notice again, from its button; it only shows. */
    fun showUpdateDialog(update: String, message: String) {
        AlertDialog.Builder(requireContext())
            .setIcon(R.drawable.ic_shaks_gamepad_logo)
            .setTitle(update)
            .setMessage(message)
            .setPositiveButton(android.R.string.ok, null)
            .create().show()
    }
}
