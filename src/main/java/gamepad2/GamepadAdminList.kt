/*
 * Keeps one registry of gamepads, keyed by address, which refreshAndGetGamepads rebuilds from live
 * input devices, the USB device list and bonded Bluetooth devices. Every member reads or edits the
 * same map and flags. Assigning defaultAddress drives selection: its observer disconnects the old
 * default and reports the new one to Crashlytics, Analytics and ChannelIO. The refresh passes for
 * USB and Bluetooth run only after usbManager and bluetoothAdapter have been set. A USB pad joins
 * the map during a refresh and connects only after a permission broadcast arrives.
 */
package gamepad2

import android.app.PendingIntent
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.content.BroadcastReceiver
import android.content.Context
import android.content.IntentFilter
import android.os.Build
import android.content.Intent
import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbManager
import android.util.Log
import android.view.InputDevice

import androidx.lifecycle.MutableLiveData

import app.listeners.AppLogger

import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.crashlytics.ktx.crashlytics
import com.google.firebase.ktx.Firebase
import com.dordavel.channel.plugin.android.ChannelIO

import kotlin.properties.Delegates

object GamepadAdminList {
    /**
     * Set during each refresh when a bonded device's name holds both "S1" and "SHAKS"; such a
     * device is never added as a gamepad.
     */
    var shaksDetected: Boolean = false
    /**
     * Only recomputed when the map ends a refresh empty; otherwise it stays false.
     */
    var controllerDetected: Boolean = false
    /**
     * While null, the bonded-device pass of the refresh is skipped.
     */
    var bluetoothAdapter: BluetoothAdapter? = null
    /**
     * While null, USB entries are neither pruned nor added, and permission requests only log a
     * warning.
     */
    var usbManager: UsbManager? = null

    init {
        MutableLiveData<Map<String, Gamepad>>()
    }

    /**
     * Insertion order matters: the default fallback picks the first listed pad with positive
     * status. USB entries use the deviceList key, Bluetooth entries the MAC address.
     */
    var gamepads: MutableMap<String, Gamepad> = LinkedHashMap()

    fun refreshAndGetGamepads(): Array<Gamepad> {
        Log.i("GamepadAdminList", "checkList: ")
        val iterator = gamepads.iterator()
        while (iterator.hasNext()) {
            val (key, value) = iterator.next()
            if (value.isBluetoothConnected) {
                // A Bluetooth pad whose input device is gone is dropped, and disconnected first
                // only if still connected; a live one gets its name refreshed.
                if (!(InputDevice.getDevice(value.inputDevice?.id ?: -1) != null)) {
                    if (value.connected) {
                        value.disconnect()
                    }
                    iterator.remove()
                } else {
                    value.setDeviceName(value.bluetoothDevice?.name.toString())
                    value.findDevice()
                }
            } else if (value.isUsbConnected) {
                if (usbManager != null) {
                    // Pruned only when the manager is known and no longer lists this key.
                    if (!usbManager!!.deviceList.containsKey(key)) {
                        value.disconnect()
                        iterator.remove()
                    }
                }
            } else {
                // Entries that are neither Bluetooth nor USB never survive a refresh.
                iterator.remove()
            }
        }
        if (usbManager != null) {
            val deviceList: Map<String, UsbDevice> = usbManager!!.deviceList
            for ((deviceAddress, device) in deviceList) {
                if (device.manufacturerName == "tellaren") {
                    Log.i("GamepadUsbObject", "setGamepadDevice: ${device.manufacturerName} - ${device.productName} - ${device.vendorId} - ${device.productId}")
                    if (!gamepads.containsKey(deviceAddress))
                        gamepads[deviceAddress] = Gamepad(device)
                    // Assigned on every refresh, so the observer reports again each time. With two
                    // matching devices A then B, B ends as default and A is disconnected when it
                    // is replaced.
                    defaultAddress = deviceAddress
                }
            }
        }
        shaksDetected = false
        controllerDetected = false
        val sb = StringBuilder("Bonded Devices.")
        bluetoothAdapter?.bondedDevices?.forEach { device ->
            sb.append("\nName: ").append(device.name).append(" - Address: ").append(device.address)
            // The device is still logged, but a null name excludes it from every check below.
            if (device.name == null) return@forEach
            if (device.name.contains("S1") && device.name.contains("SHAKS")) {
                shaksDetected = true
                return@forEach
            }
            if (getGamepad(device.address) == null) {
                if (isGamepadDevice(device)) {
                    if (device.bondState == BluetoothDevice.BOND_BONDED) {
                        if (!gamepads.containsKey(device.address))
                            gamepads[device.address] = Gamepad(device)
                    }
                }
            }
        }
        Firebase.crashlytics.log("INFO: GamepadAdapter: $sb")
        MutableLiveData(gamepads)
        if (!gamepads.isNullOrEmpty()) {
            // Only pick a default when none is set yet, or the one set is no longer listed
            if (defaultAddress.isNullOrBlank() || !gamepads.containsKey(defaultAddress)) {
                for ((key, value) in gamepads) {
                    // With entries of status 0, 2 and 1 in that order, the second becomes the
                    // default.
                    if (value.status > 0) {
                        defaultAddress = key
                        break
                    }
                }
            }
        }
        if (gamepads.isNullOrEmpty()) {
            controllerDetected = InputDevice.getDeviceIds().any {
                val device = InputDevice.getDevice(it)
                val name = device?.name
                // Elvis binds tighter than the comparison, so a null device counts as controller
                // number 0 and fails.
                !name.isNullOrBlank() && device?.controllerNumber ?: 0 > 0
            }
        }
        return gamepads.values.toTypedArray()
    }

    /**
     * Follows map order, matching addressList index for index.
     */
    val gamepadNames: Array<String>
        get() = gamepads.map {
            it.value.deviceName
        }.toTypedArray()

    val defaultGamepad: Gamepad?
        get() = getGamepad(defaultAddress)

    /** The default pad's name, which the test screen matches against InputDevice names. */
    fun getDefaultAddress2(): String? = defaultGamepad?.deviceName

    val addressList: ArrayList<String>
        get() = arrayListOf<String>().apply {
            clear()
            addAll(gamepads.keys)
        }

    /**
     * Runs on every assignment, even one that repeats the current address; an outgoing entry of
     * another address loses its listener and is disconnected before the new one is reported.
     */
    var defaultAddress: String? by Delegates.observable<String?>(null) { _, oldValue, newValue ->
        val nDeviceAddr = newValue
        val oDeviceAddr = oldValue
        // A null or unlisted old address finds no entry, so nothing is disconnected.
        if (oDeviceAddr != nDeviceAddr) gamepads[oDeviceAddr]?.also { oDevice ->
            oDevice.listener = null
            oDevice.disconnect()
        }
        Log.i("GamepadAdminList", "defaultAddress: changed!")
        // An unlisted new address skips all reporting but still stays stored as the default.
        gamepads[nDeviceAddr]?.also { nDevice ->
            Firebase.crashlytics.log("gamepad is : ${nDevice.deviceName}")
            Firebase.crashlytics.setCustomKey("gamepad", nDevice.deviceName)
            Firebase.crashlytics.setCustomKey("address", nDevice.description)
            // Id and source keys are set only while the pad's input device exists.
            val dev = InputDevice.getDevice(nDevice.deviceId)
            if (dev != null) {
                Firebase.crashlytics.setCustomKey("gamepad_id", "${dev.id}")
                Firebase.crashlytics.setCustomKey("gamepad_source", "${dev.sources}")
            }
            Firebase.analytics.setUserProperty("default_gamepad_brand", nDevice.modelName)
            // Tags are added only for a positive channel, and tracking runs only while
            // AppLogger.trackingEnabled is set.
            if (nDevice.channel > 0)
                ChannelIO.addTags(nDevice.modelName)
            val properties = nDevice.toInfoMap()
            if (AppLogger.trackingEnabled)
                ChannelIO.track("Select Gamepad", properties)
        }
    }

    fun getGamepad(address: String?): Gamepad? {
        return gamepads[address]
    }

    fun isGamepadDevice(device: BluetoothDevice): Boolean {
        // Called only after the name was checked for null during the refresh; both the address
        // prefix and the name test must hold.
        return (device.address?.startsWith("00:1B:29") == true) &&
                !device.name.startsWith("JGC100")
    }

    fun hasStaleGamepad(): Boolean {
        var stale = false
        for (p in gamepads.values) {
            // Only pads with a nonzero channel and firmware above 1000 are compared; firmware 1200
            // against an effective 1300 marks the list stale.
            if (p.channel != 0 && p.firmwareVersion > 1000) {
                if (p.firmwareVersion < GamepadBrands.getEffectiveFirmwareVersion(p.channel, p.voltage)) {
                    stale = true
                }
            }
        }
        return stale
    }

    fun selectGamepad(address: String): Gamepad? {
        // The old default is disconnected even when the new address is not listed, in which case
        // null is returned.
        defaultAddress = address
        return gamepads[defaultAddress]
    }

    fun requestUsbPermission(context: Context?, device: UsbDevice) {
        if (context != null) {
            usbManager?.apply {
                // The answer comes back as this broadcast: connect the pad once it is granted.
                val receiver = object : BroadcastReceiver() {
                    override fun onReceive(c: Context, intent: Intent) {
                        // Unregisters on the first broadcast, so each request is answered once.
                        c.unregisterReceiver(this)
                        if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false))
                            // Nothing connects if the device has not yet been added to the map by
                            // a refresh.
                            gamepads.values.firstOrNull { it.usbDevice == device }?.connect()
                    }
                }
                val filter = IntentFilter("com.tellaren.hardware.permission")
                if (Build.VERSION.SDK_INT >= 33) context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED) else context.registerReceiver(receiver, filter)
                // Mutable, so the system can add the grant to it; explicit, as a mutable one must be.
                requestPermission(device, PendingIntent.getBroadcast(context, 0, Intent("com.tellaren.hardware.permission").setPackage(context.packageName), PendingIntent.FLAG_MUTABLE))
            } ?: run {
                Log.w("GamepadAdminList", "UsbManager is Null!")
                Firebase.crashlytics.log("WARN: GamepadAdminList: UsbManager is Null!")
            }
        }
    }
}
