package com.tellaren.shaksapp

import android.app.AlertDialog
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.NavHostFragment
import app.listeners.DismissListener
import app.listeners.GamepadClickListener
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import gamepad2.GamepadAdminList

/**
 * The add-gamepad screen (destination addGamepadFragment): one button per model fills the how-to
 * panel with that model's manual and video links (GamepadClickListener 1); the guide buttons open
 * the guide grid (2); the search button starts Bluetooth discovery (3), which pairs the first
 * gamepad it finds and then shows ConnectedGamepadFragment.
 */
class AddGamepadFragment : Fragment() {
    /** The how-to panel, hidden until a model is chosen. */
    lateinit var connectHowTo: View
    lateinit var manualButton: View
    lateinit var manualText: TextView
    lateinit var videoButton: View
    lateinit var videoText: TextView

    /** The manual/video links; null leaves each link unset. */
    @JvmField
    var remoteConfig: FirebaseRemoteConfig? = null

    /** The manual button of a model without its own manual: the guide grid of manuals. */
    @JvmField
    val manualListener: View.OnClickListener = GamepadClickListener(this, 2)

    lateinit var bluetoothAdapter: BluetoothAdapter

    private var receiverRegistered = false

    private val discoveryReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val device = intent.getParcelableExtra<BluetoothDevice>(BluetoothDevice.EXTRA_DEVICE) ?: return
            if (intent.action == BluetoothDevice.ACTION_FOUND) {
                if (device.name != null && GamepadAdminList.isGamepadDevice(device)
                    && device.bondState == BluetoothDevice.BOND_NONE) {
                    bluetoothAdapter.cancelDiscovery()
                    device.createBond()
                }
            } else if (device.bondState == BluetoothDevice.BOND_BONDED && isResumed) {
                NavHostFragment.findNavController(this@AddGamepadFragment)
                    .navigate(R.id.action_addGamepadFragment_to_connectedGamepadFragment)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        remoteConfig = FirebaseRemoteConfig.getInstance()
        bluetoothAdapter = (requireContext().getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager).adapter
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.fragment_add_gamepad, container, false)
        connectHowTo = view.findViewById(R.id.connect_howto)!!
        manualButton = view.findViewById(R.id.button_manual)!!
        manualText = view.findViewById(R.id.text_manual)!!
        videoButton = view.findViewById(R.id.button_video)!!
        videoText = view.findViewById(R.id.text_video)!!
        view.findViewById<View>(R.id.button_back)!!.setOnClickListener(GamepadClickListener(this, 0))
        for (model in intArrayOf(R.id.button_s1_plus, R.id.button_s2_old, R.id.button_s2_ios, R.id.button_s3, R.id.button_s5)) {
            view.findViewById<View>(model)!!.setOnClickListener(GamepadClickListener(this, 1))
        }
        view.findViewById<View>(R.id.menu_gamepad_manual)!!.setOnClickListener(GamepadClickListener(this, 2))
        view.findViewById<View>(R.id.menu_video_guide)!!.setOnClickListener(GamepadClickListener(this, 2))
        view.findViewById<View>(R.id.button_search)!!.setOnClickListener(GamepadClickListener(this, 3))
        return view
    }

    override fun onStart() {
        super.onStart()
        val filter = IntentFilter(BluetoothDevice.ACTION_FOUND)
        filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED)
        requireActivity().registerReceiver(discoveryReceiver, filter)
        receiverRegistered = true
    }

    override fun onStop() {
        cleanUp()
        super.onStop()
    }

    /** Stops the discovery and its receiver; the back button runs it before leaving. */
    fun cleanUp() {
        if (receiverRegistered) {
            requireActivity().unregisterReceiver(discoveryReceiver)
            receiverRegistered = false
        }
        if (bluetoothAdapter.isDiscovering) bluetoothAdapter.cancelDiscovery()
    }

    /**
     * No discovery (the location permission refused, or Bluetooth off): the gamepad is paired in
     * the system settings, which open when this notice closes (DismissListener kind 0).
     */
    fun onDialogConfirmed() {
        AlertDialog.Builder(requireContext())
            .setTitle(R.string.bluetooth_setting)
            .setMessage(R.string.text_pair_in_settings)
            .setPositiveButton(android.R.string.ok, null)
            .setOnDismissListener(DismissListener(this))
            .create().show()
    }
}
