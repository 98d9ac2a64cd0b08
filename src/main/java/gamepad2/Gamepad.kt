/*
 * Drives one game controller over a Bluetooth RFCOMM socket or a USB link, or holds only a name
 * when neither is given. connect() opens the link: on Bluetooth a ConnectThread connects its
 * socket while being built, then its run loop sends the startup queries and cuts each read into
 * packets for handleReceivedData; on USB it starts a UsbGamepadThread. handleReceivedData switches
 * on the first byte and fills the shared fields (battery, firmwareVersion, channel, voltage,
 * status, rawConfig) that the capability checks, icons and info exports read. Every outgoing
 * command goes through sendCommand or sendData, which first call connect() when no transport
 * thread exists. reconnectCount is shared between connect, the read path and startSimpleCheck to
 * bound retries.
 */
package gamepad2

import android.annotation.SuppressLint
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothSocket
import android.hardware.usb.UsbDevice
import android.os.Bundle
import android.os.SystemClock
import android.util.Log
import android.view.InputDevice
import com.tellaren.shaksapp.R
import com.google.firebase.crashlytics.ktx.crashlytics
import com.google.firebase.ktx.Firebase
import gamepad.GamepadCore
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.util.UUID
import kotlin.concurrent.thread
import kotlin.math.max
import kotlin.math.min

/**
 * The constructor used decides the transport: exactly one of bluetoothDevice and usbDevice is set,
 * or neither for a name-only entry.
 */
class Gamepad : GamepadCore {
    /**
     * Set true at the start of connect() and false by disconnect() and ConnectThread.interrupt();
     * the Bluetooth read loop stops as soon as it reads false.
     */
    @get:JvmName("isConnected")
    var connected = false
    /**
     * Left non-null by connect() only when its socket linked, because a failed link goes through
     * disconnect(), which clears it.
     */
    var connectThread: ConnectThread? = null
    /**
     * Created by connect() only when the USB manager already grants permission for the device.
     */
    var usbThread: UsbGamepadThread? = null
    @JvmField var touchListener: TouchListener? = null
    /**
     * Cleared by every received packet, by ConnectThread.run, by reconnect() and by
     * startSimpleCheck; raised by connect() each time it reuses a live thread and by each
     * startSimpleCheck try. Above 5, connect() disconnects instead of reusing the thread.
     */
    var reconnectCount = 0

    /**
     * Bluetooth Connected Device
     */
    constructor(dev: BluetoothDevice) {
        // description holds the Bluetooth address, which startSimpleCheck matches against bonded
        // devices and removePair uses as the registry key; a missing name or address becomes an
        // empty string.
        bluetoothDevice = dev
        usbDevice = null
        deviceName = dev.name ?: ""
        description = dev.address ?: ""
        available = true
    }

    /**
     * USB Connected Device
     */
    constructor(dev: UsbDevice) {
        // A USB pad gets battery 10000, which batteryIcon maps to the charging icon, and channel
        // 255, the value modelName and iconResource treat as a wired pad. description is the USB
        // device name, the key startSimpleCheck looks up in the manager's device list.
        bluetoothDevice = null
        usbDevice = dev
        deviceName = dev.productName ?: "null"
        description = dev.deviceName ?: "unconnect"
        setBattery(10000)
        channel = 255
        voltage = 0
        // Only the two listed vendor IDs leave the pad available; for any other, setVibration
        // sends nothing and startSimpleCheck stops at once.
        available = dev.vendorId == 0xa12 || dev.vendorId == 0x1234
    }

    /**
     * unConnected Device
     */
    constructor(name: String) {
        // A name-only pad has no transport, so the capability checks take their not-Bluetooth
        // branches and sendCommand sends nothing.
        bluetoothDevice = null
        usbDevice = null
        deviceName = name
        description = "unconnect"
        available = true
    }

    /**
     * firmware data
     */
    var firmwareData: ByteArray? = null
    /**
     * Guards installFirmware so an image is sent once; cleared when the upgrade-failed packet 0x90
     * arrives, when there is no image, or by ConnectThread.run on the next link.
     */
    var firmwareInstalling = false
    /**
     * Set before each Bluetooth write and cleared by any received packet, so it stays true while a
     * reply is outstanding.
     */
    @JvmField var busy = false

    /**
     * A usable USB pad always supports calibration. On Bluetooth a fwMultiMapping entry in the
     * firmware table gives the minimum version; without one the code picks from brand and option
     * packed as (channel shl 8) + voltage. Example: channel 0x03, voltage 0x04 give 0x0304, which
     * needs firmware 300009 or later; an unlisted pair passes only when the brand is 7 to 15. A
     * pad with no transport returns false.
     */
    fun supportsCalibration(): Boolean {
        return if (isUsbConnected() && available) {
            true
        } else if (isBluetoothConnected()) {
            val fmBrand = channel
            val fmVolt = voltage
            val fmVer = firmwareVersion
            // The table value is read through toString().toInt(), so an entry that is not integer
            // text throws NumberFormatException here.
            if (GamepadBrands.getFirmwareJson(fmBrand, fmVolt).has("fwMultiMapping")) {
                fmVer >= GamepadBrands.getFirmwareJson(fmBrand, fmVolt)["fwMultiMapping"].toString().toInt()
            } else {
                when ((fmBrand shl 8) + fmVolt) {
                    0x0200 -> false
                    0x0201, 0x0300 -> true
                    0x0304 -> fmVer >= 300009
                    0x0500 -> true
                    0x0504 -> fmVer >= 200010
                    0x0600 -> true
                    0x0604 -> fmVer >= 300008
                    0xFF00 -> true
                    else -> fmBrand in 7..15
                }
            }
        } else {
            false
        }
    }

    /**
     * Firmware Status
     */
    fun isSleeptimeSupported(): Boolean {
        return if (isBluetoothConnected()) {
            val fmBrand = channel
            val fmVolt = voltage
            val fmVer = firmwareVersion
            // A missing fwSleeptime entry falls back to 999999, so the check then passes only for
            // a version of at least 999999. A pad that is not on Bluetooth always reports support.
            fmVer >= GamepadBrands.getFirmwareInt(fmBrand, fmVolt, "fwSleeptime", 999999)
        } else {
            true
        }
    }
    fun isFirmwareUpToDate(): Boolean {
        return if (isBluetoothConnected()) {
            val fmBrand = channel
            val fmVolt = voltage
            // The answer is whatever isScreenshotSupported returns for this brand, option and
            // version; off Bluetooth it is always false.
            GamepadBrands.isScreenshotSupported(fmBrand, fmVolt, firmwareVersion)
        } else {
            false
        }
    }
    fun supportsNameChange(): Boolean {
        return if (isBluetoothConnected()) {
            val fmBrand = channel
            val fmVolt = voltage
            val fmVer = firmwareVersion
            // Same threshold scheme as isSleeptimeSupported with the fwNameChange entry, but a pad
            // that is not on Bluetooth reports false.
            fmVer >= GamepadBrands.getFirmwareInt(fmBrand, fmVolt, "fwNameChange", 999999)
        } else {
            false
        }
    }
    fun isFirmwareCurrent(): Boolean {
        val fw = f@ {
            // The labelled lambda lets each branch return its Boolean through return@f; on
            // Bluetooth a brand with no fwCalibration entry is never current.
            return@f if (isBluetoothConnected()) {
                val fmBrand = channel
                val fmVolt = voltage
                val fmVer = firmwareVersion
                if (GamepadBrands.getFirmwareJson(fmBrand, fmVolt).has("fwCalibration")) {
                    fmVer >= GamepadBrands.getFirmwareJson(fmBrand, fmVolt)["fwCalibration"].toString().toInt()
                } else {
                    false
                }
            } else {
                // Off Bluetooth the fixed floor 100012 applies, the same constant getFirmwareLimit
                // returns there.
                firmwareVersion >= 100012
            }
        }
        return fw.invoke()
    }
    fun getFirmwareAddress(): String {
        val fw = f@ {
            return@f if (isBluetoothConnected()) {
                GamepadBrands.getFirmwareString(channel, voltage, "fwAddress")
            } else {
                ""
            }
        }
        return fw.invoke()
    }
    fun getFirmwareLimit(): Int {
        val fw = {
            if (isBluetoothConnected()) {
                val fwRequired = GamepadBrands.getRequiredFirmware(channel, voltage)
                val fwLatest = GamepadBrands.getLatestFirmware(channel, voltage)
                // The limit is the larger of the required and the latest version for this brand
                // and option; isFirmwareVersionOk and hasPendingUpdate compare firmwareVersion
                // against it.
                max(fwRequired, fwLatest)
            } else {
                100012
            }
        }
        return fw.invoke()
    }


    /**
     * The last vibration strengths sent; setVibration skips a call that repeats them. Both start
     * at 0, so a first call with (0, 0) sends nothing.
     */
    var lastX = 0
    var lastY = 0
    /**
     * The whole last 0xA2 configuration packet, exported by toInfoMap.
     */
    var rawConfig = byteArrayOf()
    @JvmField var available = true
    /**
     * The last values passed to setSleeptime and setLedBrightness; a setter sends only when its
     * value differs from these. 15 equals the top brightness 0x0F.
     */
    var sleeptime = 5
    var ledBrightness = 15

    @SuppressLint("MissingPermission")

    override fun connect() {
        Log.i(logTag, "onConnectGamepad: ")
        // Set before the thread starts so that run()'s loop, which exits when this is false, does
        // not stop on its first pass.
        connected = true
        if (isBluetoothConnected()) {
            val device = bluetoothDevice
            if (device != null) {
                // findDevice runs before deviceId is read by the input-device check below.
                findDevice()
                SystemClock.sleep((5).toLong())
                logInfoTagged(logTag, "onConnectGamepad: Input:${deviceId} thread = ${activeThread == null} reconnection = $reconnectCount ")
                // A Bluetooth pad must also show up as an Android input device; write() and
                // writeBytes() make the same check and disconnect when it fails.
                if(InputDevice.getDevice(deviceId) == null || reconnectCount > 5) {
                    disconnect()
                } else if (connectThread == null || reconnectCount > 5){
                    if (!description.contains("")) {
                        val msg = "$deviceName is not ACME Gamepad."
                        listener?.onLog(Log.ERROR, logTag, msg)
                    } else {
                        connectThread?.join()
                        // Building a ConnectThread connects the socket on the calling thread, so
                        // connect(), and any send that triggers it, blocks until the socket
                        // connects or fails.
                        connectThread = ConnectThread(device)
                        // a socket that could not connect runs no thread, and the pad is reported
                        // disconnected
                        if (!connectThread!!.isLinked) {
                            disconnect()
                        } else {
                            connectThread!!.start()
                            logInfo( "onConnectGamepad: new connect.")
                            listener?.onConnected(this)
                        }
                    }
                } else {
                    // Reuse of a live thread: after a 25 ms pause the four queries run again, but
                    // each one sends only when its value is still unknown (firmware 0, battery 0,
                    // brand and option 0, status 0); requestBattery otherwise recomputes the
                    // percentage from the stored reading.
                    SystemClock.sleep(25)
                    queryFirmwareVersion( false)
                    requestBattery()
                    checkGamepadBrand()
                    checkMode()
                    logInfo( "continue connect.")
                    reconnectCount ++
                    listener?.onConnected(this)
                }
            }
        }

        if (isUsbConnected()) {
            // The branches of the inner let end in Unit so the chain yields a non-null value and
            // the run block below is skipped; the run block fires whenever the chain yields null.
            usbDevice?.let {
                setBattery(10000)
                GamepadAdminList.usbManager?.let { usbManager ->
                    if (it.vendorId != 0xa12 && it.vendorId != 0x1234) {
                        available = false
                        logInfo( "Not available ACME Products!")
                        Unit
                    } else if (usbThread == null) {
                        if (usbManager.hasPermission(it)) {
                            usbThread = UsbGamepadThread(usbManager, this)
                            logInfo( "new Thread.")
                            usbThread!!.start()
                        } else {
                            logInfo( "USB Permission not granted!")
                        }
                        Unit
                    } else {
                        // A USB thread already exists, so connect() only reports the pad connected
                        // again and sends no query.
                        listener?.onConnected(this)
                    }
                }
            } ?: run {
                available = false
                logInfo( "Not available ACME Products!")
            }
        }
    }

    /**
     * disconnect
     */
    override fun disconnect() {
        // connected is cleared first so the read loop ends; ConnectThread.interrupt also closes
        // its streams and socket. The listener is told on every call, even when no link existed.
        connected = false
        Log.i(deviceName, "onDisconnectGamepad: reconnection: $reconnectCount")
        connectThread?.interrupt()
        connectThread = null
        usbThread?.interrupt()
        usbThread = null
        listener?.onDisconnected(this)
    }

    /**
     * Each call receives one whole message whose first byte is the command code; codes not listed
     * are ignored. Any arrival resets reconnectCount and busy because it shows the link is alive.
     */
    fun handleReceivedData(bytes: ByteArray) {
        reconnectCount = 0
        busy = false
        val tag = "receivedByte"
        when (bytes[0]) {
            (-0x80).toByte() -> logInfoTagged(tag, "run: CMD_ENABLE_IMU")
            (-0x7F).toByte() -> logInfoTagged(tag, "run: CMD_DISABLE_IMU")
            0x00.toByte() -> {
                if (bytes[1] == 0x55.toByte() && bytes.size == 22) {
                    logInfoTagged(tag, "run: DATA_IMU_HEADER_PREFIX")
                }
            }
            (-0x6F).toByte() -> return
            (-0x6D).toByte() -> {
                // Bytes 3 and 4 form a big-endian 16-bit reading. Example: 0x0E, 0x74 give (14 shl
                // 8) + 116 = 3700, which batteryIcon shows as full.
                val batteryVoltage = (bytes[3].toInt() shl 8) + (bytes[4].toInt() and 0xFF)
                setBattery(if (batteryVoltage < 32768) batteryVoltage else batteryVoltage - 65536)
                logDebug(tag, "BatteryVolt: ${getBattery()}")
            }
            (-0x7C).toByte() -> {
                // Bytes 3 to 8 hold the version as six characters; "300009" becomes 300009, and
                // text that is not a number leaves the old version in place.
                String(bytes, 3, 6).toIntOrNull()?.let { firmwareVersion = it }
                logDebug("FIRMWARE", "%d, CMD_QUERY_FW_VERSION. Firmware version: %s".format((-0x7C).toByte(), firmwareVersion))
            }
            (0x9F).toByte() -> {
                // The stored status feeds checkMode and checkModeIfStale, which treat 0 as not yet
                // known, and the mode names in toBundle and toInfoMap.
                status = bytes[3]
                when (status) {
                    0x00.toByte() -> logInfoTagged(tag, "CMD_CHECK_MODE: Unknown Connection")
                    0x01.toByte() -> logInfoTagged(tag, "CMD_CHECK_MODE: Android Mode")
                    0x02.toByte() -> logInfoTagged(tag, "CMD_CHECK_MODE: Windows Mode, no Android Input Device")
                    0x03.toByte() -> logInfoTagged(tag, "CMD_CHECK_MODE: iOS/iPadOS Mode, no Android Input Device")
                    0x04.toByte() -> logInfoTagged(tag, "CMD_CHECK_MODE: Linux Mode, no Android Input Device")
                    0x05.toByte() -> logInfoTagged(tag, "CMD_CHECK_MODE: Touch Mode")
                    0x06.toByte() -> logInfoTagged(tag, "CMD_CHECK_MODE: Nintendo Switch Mode, no Android Input Device")
                    0x07.toByte() -> Firebase.crashlytics.log("INFO: receivedByte: CMD_CHECK_MODE: Xbox Compatible Mode.")
                    else -> logInfoTagged(tag, "CMD_CHECK_MODE: Unknown Connection == CODE: ${bytes[3]}")
                }
            }
            (0xFF).toByte() -> {
                // Bytes 3 and 4 are read unsigned: 0xFF arrives as -1 and becomes -1 + 256 = 255,
                // the same channel the USB constructor uses.
                voltage = if (bytes[4] < 0) bytes[4] + 256 else bytes[4].toInt()
                channel = if (bytes[3] < 0) bytes[3] + 256 else bytes[3].toInt()
                val msg = "brand: ${channel.toString(16)} - option: ${voltage.toString(16)}"
                listener?.onLog(Log.VERBOSE, "CMD_CHECK_BRAND", msg)
            }
            (0xA2).toByte() -> {
                rawConfig = bytes
                listener?.onDataReceived(this, bytes)
                logDebug(tag, "CMD_CHECK_CONTROLLER_DATA - Device Configs:" + bytes.joinToString("") { "".format(it) })
            }
            (0x9C).toByte() -> {
                logInfoTagged(tag, "Changed Option Key.")
                // A changed option key alters the configuration, so it is requested again;
                // checkDeviceConfigs sends 0xA2, whose reply lands in the 0xA2 branch above.
                checkDeviceConfigs()
            }
            (0xA1).toByte() -> logInfoTagged(tag, "Changed Gamepad Sleeptime.")
            (0xA3).toByte() -> logInfoTagged(tag, "Changed Gamepad LED Brightness")
            (-0x73).toByte() -> {
                // Reply to entering update mode: a second byte of 1 is logged as needing power and
                // nothing is sent; any other value starts installFirmware.
                if (bytes[1] != 1.toByte()) {
                    logDebug("FIRMWARE", "%d, CMD_ENABLE_UPDATE_MODE. Install Firmware.".format((-0x73).toByte()))
                    installFirmware()
                } else {
                    logInfoTagged("FIRMWARE", "%d, Need Power.".format((-0x73).toByte()))
                }
            }
            (-0x71).toByte() -> logInfoTagged("FIRMWARE", "%d, CMD_UPGRADE_SUCCESS".format((-0x71).toByte()))
            (-0x70).toByte() -> {
                // Clearing the flag lets installFirmware send the image again on a later try.
                firmwareInstalling = false
                logInfoTagged("FIRMWARE", "%d, CMD_UPGRADE_FAILED".format((-0x70).toByte()))
            }
            (-0x68).toByte() -> {
                logInfoTagged("FIRMWARE", "%d, CMD_ERROR_HEADER".format((-0x68).toByte()))
                // An error-header reply drops the link and notifies the listener.
                disconnect()
            }

            /**
             * 데이터 전송 완료: 응답
             */
            (-0x69).toByte() -> logInfoTagged("FIRMWARE", "%d, CMD_OTA_DATA_RECEVIED".format((-0x69).toByte()))
            /**
             * 펌웨어 업데이트 모드 종료
             */
            (-0x72).toByte() -> logInfoTagged("FIRMWARE", "%d, CMD_DISABLE_UPDATE_MODE".format((-0x72).toByte()))
            /**
             * 프래이머 전송: 응답
             */
            (-0x6A).toByte() -> {
                // A progress report needs 4 bytes; bytes 2 and 3 form a 16-bit count, and values
                // of 32768 or more are shown as negative.
                if (bytes.size < 4) {
                    return
                }
                val fmSend = (bytes[2].toInt() shl 8) + (bytes[3].toInt() and 0xFF)
                val fmTotal = if (fmSend >= 32768) fmSend - 65536 else fmSend
                logInfoTagged("FIRMWARE", "%d, Send: %d".format(((-0x6A).toByte()), fmTotal))
            }
            (-0x6B).toByte() -> logInfoTagged("FIRMWARE", "%d, CMD_PARTITION_VERIFY_SUCCESS".format((-0x6B).toByte()))

            (-0x5B).toByte() -> logInfoTagged(tag, "receivedByte: SET_TOUCH || LONG: false")
            (-0x52).toByte() -> logInfoTagged(tag, "receivedByte: SET_TOUCH || LONG: true")
            (-0x5A).toByte() -> {
                logInfoTagged(tag, "receivedByte: GET_TOUCH")
                touchListener?.onTouchData(bytes)
            }
            (-0x58).toByte() -> listener?.onLog(Log.VERBOSE, tag, "receivedByte: CMD_TOUCH_RECOGNIZE")
            (-0x57).toByte() -> {
                // Each key report cancels the job handling the previous one, so only the latest
                // press is processed. Reports longer than 5 bytes pass the seven bytes 3 to 9 to
                // ReceiveKeyPressedBytes; shorter ones pass the whole packet to
                // ReceiveKeyPressedCode.
                scope.cancel()
                if (bytes.size > 5) {
                    // a report shorter than 10 bytes reads its missing key bytes as zero
                    val data = bytes.copyOf(10).slice(3..9).toByteArray()
                    var log = ""
                    var count = 0
                    for (v in data) {
                        log += "".format(v)
                        // a space after every fourth byte
                        if (count == 3) {
                            log += " "
                            count = 0
                        } else {
                            count++
                        }
                    }
                    logInfoTagged(logTag, "receivedByte: EVT_KEY_PRESSED = $log")
                    // A fresh Job is needed because the cancelled one would cancel any coroutine
                    // launched under it straight away.
                    scope = Job()
                    CoroutineScope(scope).launch {
                        ReceiveKeyPressedBytes(this@Gamepad, data, null).invoke(this, null)
                    }
                } else {
                    scope = Job()
                    CoroutineScope(scope).launch {
                        ReceiveKeyPressedCode(this@Gamepad, bytes, null).invoke(this, null)
                    }
                }
            }
            (-0x55).toByte() -> logInfoTagged("CMD_CALIBRATION", if (bytes[1] == 0x00.toByte()) "SUCCESS" else "FAILURE")
            (-0x53).toByte() -> logInfoTagged("CMD_SET_HAPTIC_BUTTONS", if (bytes[1] == 0x00.toByte()) "SUCCESS" else "FAILURE")
            (-0x4E).toByte() -> {
                if (bytes.size < 4) {
                    return
                } else {
                    logInfoTagged("CMD_GET_HAPTIC_BUTTONS", bytes.joinToString("") { "".format(it) })
                    listener?.onDataReceived(this, bytes)
                }
            }
            (-0x51).toByte() -> logInfoTagged("CMD_SET_CUSTOM_BUTTON", if (bytes[1] == 0x00.toByte()) "SUCCESS" else "FAILURE")
            (-0x4D).toByte() -> {
                if (bytes.size < 4) {
                    return
                } else {
                    logInfoTagged("CMD_GET_CUSTOM_BUTTON", bytes.joinToString("") { "".format(it) })
                    listener?.onDataReceived(this, bytes)
                }
            }
            (-0x50).toByte() -> logInfoTagged("CMD_SET_TEMP_SETTING", if (bytes[1] == 0x00.toByte()) "SUCCESS" else "FAILURE")
            (0xFB).toByte() -> logInfo("receivedByte: **** CLEAR EVENT ****").also {
                disconnect()
            }
            (-0x54).toByte() -> logInfo("receivedByte: **** REMOVE HOST ****").also {
                disconnect()
            }
        }
    }

    /**
     * On Bluetooth a background thread sends 0xAC when a link exists, waits one second for it to
     * go out, then calls removeBond through reflection. On USB the transport thread is stopped,
     * its connection closed and joined. Last, any registry entry keyed by description is dropped;
     * because the Bluetooth part runs on its own thread, that removal can happen before the unbond
     * call.
     */
    fun removePair() {
        Firebase.crashlytics.log("INFO: $logTag: removePair: $description")
        if (isBluetoothConnected()) {
            thread {
                if (connectThread != null) {
                    sendCommand((-0x54).toByte())
                    Thread.sleep(1000)
                }
                val device = bluetoothDevice
                try {
                    // removeBond is a hidden API
                    device!!.javaClass.getMethod("removeBond").invoke(device)
                } catch (e: Exception) {
                    val log = e.message ?: ""
                    // An exception carrying exactly this message is only logged as info; any other
                    // is logged and recorded as an exception in Crashlytics.
                    if (log == "Not Checked Firmware Version") {
                        Firebase.crashlytics.log("INFO: CheckBluetooth: $log")
                    } else {
                        Log.e("CheckBluetooth", log)
                        Firebase.crashlytics.log("ERRR: CheckBluetooth: $log")
                        Firebase.crashlytics.recordException(Throwable(log))
                    }
                }
            }
        }
        if (isUsbConnected()) {
            val usbGamepadThread = usbThread
            if (usbGamepadThread != null) {
                // The thread is stopped by its flag, an interrupt and closing its connection, and
                // join() then blocks the caller until it ends; an exception from any step is
                // logged as a warning and the release is still logged.
                usbGamepadThread.started = false
                try {
                    usbGamepadThread.interrupt()
                    usbGamepadThread.connection?.close()
                    usbGamepadThread.join()
                } catch (e: Exception) {
                    usbGamepadThread.logWarning(usbGamepadThread.name, "already null.")
                }
                usbGamepadThread.gamepad.logInfoTagged(usbGamepadThread.name, "interrupt: released!")
            }
        }
        val address = description
        if (address != null) {
            // The cast requires the registry to be a LinkedHashMap; removing through the entry
            // iterator drops matching keys during the walk without a
            // ConcurrentModificationException.
            val iterator = (GamepadAdminList.gamepads as LinkedHashMap<*, *>).entries.iterator()
            while (iterator.hasNext()) {
                if (iterator.next().key == address) {
                    iterator.remove()
                    Log.i("GamepadAdminList", "removeGamepad: $address")
                }
            }
        }
    }

    /**
     * With no transport thread this calls connect() first, so it can block on a Bluetooth socket
     * connect. Bluetooth writes the single byte; USB sends a short event with an empty payload.
     */
    fun sendCommand(cmd: Byte) {
        if (activeThread == null) {
            connect()
        }
        if (isBluetoothConnected() && connectThread != null) {
            connectThread!!.write(cmd)
        }
        if (isUsbConnected() && usbThread != null) {
            usbThread?.sendShortEvent(cmd, byteArrayOf())
        }
    }

    /**
     * On Bluetooth the array goes out in paced packets. On USB the first byte is the command and
     * the rest is the payload: arrays of up to 12 bytes go as a short event with that payload,
     * longer ones as a long event carrying the whole array, command byte included. Example: [0xA3,
     * 0x0F] sends command 0xA3 with payload [0x0F].
     */
    fun sendData(bytes: ByteArray) {
        if (activeThread == null) {
            connect()
        }
        if (isBluetoothConnected() && connectThread != null) {
            connectThread?.writeBytes(bytes, true)
        }
        if (isUsbConnected() && usbThread != null) {
            val firmwareCmd = bytes[0]
            val value = bytes.slice(1 until bytes.size).toByteArray()
            // The payload is stored on the USB thread before either kind of event is sent.
            usbThread?.pendingData = value
            if (bytes.size <= 12) {
                usbThread?.sendShortEvent(firmwareCmd, value)
            } else {
                usbThread?.sendLongEvent(firmwareCmd, bytes)
            }
        }
    }

    fun setLedBrightness(value: Byte){
        if (listener != null) {
            logInfo(String.format("SetLEDPower value: %02x", value.toInt()))
        }
        var valueByte = value
        // The byte is compared signed, so values 0x80 to 0xFF count as below 0x01 and are raised
        // to 0x01.
        if (value < 0x01) {
            logInfo( "SetLEDPower: Too Low Brightness value. change to 20%, 0x01 ~ 0x0F")
            valueByte = 0x01.toByte()
        }
        if (value > 0x0F) {
            logInfo( "SetLEDPower: Too High Brightness value. change to 100%, 0x01 ~ 0x0F")
            valueByte = 0x0F.toByte()
        }
        // The comparison and the stored ledBrightness use the value as passed, while the command
        // 0xA3 carries the clamped byte.
        if (ledBrightness != value.toInt()) {
            ledBrightness = value.toInt()
            sendData(byteArrayOf((-0x5d).toByte(), valueByte))
        }
    }

    fun setSleeptime(value: Byte){
        logInfo(String.format("SetSleeptime value: %02x", value.toInt()))
        var valueByte = value
        // The byte is compared unsigned and clamped to 0x05..0xF0 (5 to 240 minutes, the 4 h the
        // log mentions). Example: 0x03 becomes 0x05 and 0xFA (250) becomes 0xF0, sent with command
        // 0xA1, whose reply is the 0xA1 branch of handleReceivedData.
        if ((value.toInt() and 0xFF) < 0x05) {
            logInfo( "SetSleepTime: Too Short Sleeptime. Changed 5 min, 0x05 ~ 0xF0")
            valueByte = 0x05.toByte()
        }
        if ((value.toInt() and 0xFF) > 0xF0) {
            logInfo( "SetSleepTime: Too Many Sleeptime. Changed 4 Hr, 0x05 ~ 0xF0")
            valueByte = 0xF0.toByte()
        }
        if (sleeptime != value.toInt()) {
            sleeptime = value.toInt()
            sendData(byteArrayOf((-0x5f).toByte(), valueByte))
        }
    }

    /**
     * Sending Raw Data
     */
    fun sendRawBytes(data: ByteArray) {
        // On USB the first packetLength bytes of the thread's send buffer are zeroed by copying a
        // fresh zero array over them, then the data goes as a long event 0xA5; the pad's 0xA5
        // reply is logged as a non-long touch setting.
        if (isBluetoothConnected()) {
            sendData(data)
        } else if (isUsbConnected()) {
            usbThread?.also {
                val bytes = ByteArray(it.packetLength)
                System.arraycopy(bytes, 0, it.sendBuffer, 0, bytes.size)
                it.sendLongEvent((-0x5b).toByte(), data)
            }
        }
    }

    /**
     * Set Vibration Strength (0..250)
     */
    fun setVibration(x: Int, y: Int ) {
        // Strengths run 0 to 250. Bluetooth sends command 0x91 with each side divided by 51,
        // giving 0 to 4: 250 becomes 4, 120 becomes 2 and 50 becomes 0. The reply 0x91 is dropped
        // early by handleReceivedData.
        if (!available) return

        if (lastX == x && lastY == y) return

        if (isBluetoothConnected()) {
            if ((x == 0) && (y == 0)) {
                sendData(byteArrayOf((-0x6f).toByte(), 0, 0))
            } else {
                sendData(byteArrayOf((-0x6f).toByte(), (x / 51).toByte(), (y / 51).toByte()))
            }
        } else if (isUsbConnected()) {

            // USB maps each side to the top of its band as an unsigned byte: 1 to 49 send 49, 50
            // to 99 send 99, 100 to 149 send 149 (-107), 150 to 200 send 199 (-57), 201 to 249
            // send 249 (-7), and 250 or more, or a negative strength, send 254 (-2).
            val levelX: Byte = when {
                x == 0 -> 0
                1 <= x && x < 50 -> 49
                50 <= x && x < 100 -> 99
                100 <= x && x < 150 -> -107
                150 <= x && x <= 200 -> -57
                200 <= x && x < 250 -> -7
                else -> -2
            }.toByte()

            val levelY: Byte = when {
                y == 0 -> 0
                1 <= y && y < 50 -> 49
                50 <= y && y < 100 -> 99
                100 <= y && y < 150 -> -107
                150 <= y && y <= 200 -> -57
                200 <= y && y < 250 -> -7
                else -> -2
            }.toByte()
            Log.i(logTag, "setVibrator: left: $levelX right: $levelY")
            // Each side's level is preceded by 0xFF in the four-byte payload.
            usbThread?.sendShortEvent(
                (-0x6f).toByte(),
                byteArrayOf(0xff.toByte(), levelX, 0xff.toByte(), levelY)
            )
        }
        // The strengths are recorded even when neither transport sent anything.
        lastX = x
        lastY = y

    }

    /**
     * Without an Android input device, input_id is -1 and input_source is "0"; otherwise the
     * source bitmask is written in hex. A status outside the table gives "UNKNOWN: n", for example
     * "UNKNOWN: 9".
     */
    fun toBundle() = Bundle().apply {
        putString("name", deviceName)
        putString("address", description)
        putString("brand", modelName)
        putInt("firmware", firmwareVersion)
        putInt("battery_raw", getBattery())
        putInt("input_id", if (InputDevice.getDevice(deviceId) == null) -1 else deviceId)
        putString("input_source", if (InputDevice.getDevice(deviceId) == null) "0" else InputDevice.getDevice(deviceId)!!.sources.toString(16))
        putString("mode", when {
            status.toInt() == 1 -> "Android"
            status.toInt() == 2 -> "Windows"
            status.toInt() == 3 -> ""
            status.toInt() == 4 -> "Linux"
            status.toInt() == 5 -> "Mapping"
            status.toInt() == 6 -> "Nintendo Switch"
            status.toInt() == 7 -> ""
            else -> "UNKNOWN: $status"
        })
    }
    /**
     * Holds the same keys and mode table as toBundle, plus Config built from rawConfig.
     */
    fun toInfoMap() = mapOf(
        "name" to deviceName,
        "address" to description,
        "brand" to modelName,
        "firmware" to firmwareVersion,
        "battery_raw" to getBattery(),
        "input_id" to if(InputDevice.getDevice(deviceId) == null) -1 else deviceId,
        "input_source" to  if(InputDevice.getDevice(deviceId) == null) "0" else InputDevice.getDevice(deviceId)!!.sources.toString(16),
        "mode" to when {
            status.toInt() == 1 -> "Android"
            status.toInt() == 2 -> "Windows"
            status.toInt() == 3 -> ""
            status.toInt() == 4 -> "Linux"
            status.toInt() == 5 -> "Mapping"
            status.toInt() == 6 -> "Nintendo Switch"
            status.toInt() == 7 -> ""
            else -> "UNKNOWN: $status"
        },
        "Config" to rawConfig.joinToString("") { "".format(it) }
    )

    /**
     * Started by handleReceivedData on the update-mode reply. Bluetooth writes the whole image in
     * one unpaced write; USB sends it as long event 0xC1. The flag stays set until the failure
     * reply, the next ConnectThread.run, or a missing image clears it.
     */
    fun installFirmware() {
        if (firmwareInstalling) return
        firmwareInstalling = true
        val bytes = firmwareData
        if (bytes != null && bytes.isNotEmpty()) {
            if (isBluetoothConnected()) {
                connectThread?.writeBytes(bytes, false)
            }
            if (isUsbConnected()) {
                usbThread?.sendLongEvent((-0x3f).toByte(), bytes)
            }
        } else {
            firmwareInstalling = false
            logError(  "no firmware data.")
        }
    }


    /**
     * Reads and writes the outer pad's fields (connected, busy, reconnectCount,
     * firmwareInstalling) and calls its handleReceivedData and disconnect, so one instance serves
     * exactly one pad.
     */
    inner class ConnectThread(device: BluetoothDevice) : Thread() {
        /**
         * Socket Class
         */
        private var socket: BluetoothSocket? = null
        private var inputStream: InputStream? = null
        private var outputStream: OutputStream? = null
        /**
         * The tag is built from the thread name at construction time.
         */
        private val tag: String = name + " ConnectThread"
        /** False once the socket could not connect or has been closed. */
        val isLinked get() = socket != null
        init {
            // An insecure RFCOMM socket does not require an authenticated link key. Any exception
            // while creating or connecting is caught, so a failed link leaves a thread object
            // rather than throwing.
            try {
                socket = device.createInsecureRfcommSocketToServiceRecord(
                    // Serial Port Profile (SPP) service UUID
                    UUID.fromString("00001101-0000-1000-8000-00805F9B34FB")
                )
                socket?.connect()
                inputStream = socket?.inputStream
                outputStream = socket?.outputStream
            } catch (e: Exception) {
                Firebase.crashlytics.log("INFO: $tag: run: Cannot worked sppThread. $e")
                // This is the override below: it clears the outer connected flag and nulls the
                // socket, so isLinked turns false and connect() disconnects.
                interrupt()
            }
        }

        /**
         * Writes a single command byte
         *
         * @param cmd Byte Commands
         */
        fun write(cmd: Byte) {
            // Nothing is written when the input device is gone (the pad is disconnected) or the
            // pad is unavailable; with no output stream the byte is dropped silently.
            if (InputDevice.getDevice(deviceId) == null) {
                logInfo( "Not Found Device.")
                disconnect()
                return
            }

            if (!available) {
                logInfo("Not Available")
                return
            }
            busy = true

            try {
                val output = outputStream ?: return
                output.write(cmd.toInt())
            } catch (e: IOException) {
                logInfoTagged(tag,  "write: Can't send message\n$e")
                disconnect()
            }

        }

        /**
         * Writes data, split into packets when [highPerformance] is set
         *
         * @param bytes Byte
         */
        fun writeBytes(bytes: ByteArray, highPerformance: Boolean) {
            if (InputDevice.getDevice(deviceId) == null) {
                logInfo( "Not Found Device.")

                disconnect()
                return
            }
            busy = true

            try {
                // In packet mode images over 10000 bytes go in 0x400 (1024) byte chunks and
                // anything smaller in 0x10 (16) byte chunks, with a 20 ms pause after each.
                // Example: 40 bytes go as 16, 16 and 8 in three writes taking about 60 ms.
                if (highPerformance) {
                    /**
                     * Multi packet sending, divides the bytes
                     */
                    var i = 0
                    while (i < bytes.size) {
                        val bin = if (bytes.size > 10000) 0x400 else 0x10
                        val len = min(bytes.size, bin)
                        var temp = ByteArray(len)
                        // plen trims the last chunk to the bytes left, so the final write is
                        // shorter than a full chunk.
                        val plen = min(len, bytes.size - i)
                        if (plen < bin) temp = ByteArray(plen)
                        System.arraycopy(bytes, i, temp, 0, plen)
                        i += plen
                        val output = outputStream
                        output?.write(temp)
                        if (bytes.size > 10000) {
                            logInfoTagged("FIRMWARE", "${-0x7b} $i ${bytes.size}")
                        } else {
                            var log = ""
                            for ((cntLen, v) in temp.withIndex()) {
                                log += "".format(v)
                                if ((cntLen and 0x03) == 0x00) {
                                    log += " "
                                }
                            }
                            logInfoTagged("$name SEND", "write: $log")
                        }
                        SystemClock.sleep(20)
                    }
                } else {
                    // Without packet mode the whole array goes in one write with no pause and no
                    // log; installFirmware uses this path.
                    val output = outputStream
                    output?.write(bytes)
                }
            } catch (e: IOException) {
                logInfo( "write: Can't send message\n$e")
                disconnect()
            }

        }

        /**
         * Closes input, output and socket, then nulls them so isLinked turns false; a close that
         * throws skips the later closes and the nulling, and is reported to Crashlytics. The outer
         * connected flag is cleared first so run() stops.
         */
        override fun interrupt() {
            connected = false
            try {
                inputStream?.close()
                outputStream?.close()
                socket?.close()
                outputStream = null
                inputStream = null
                socket = null
            } catch (e: IOException) {
                Log.e(tag, "Could not close the client socket")
                Firebase.crashlytics.log("ERRR: $tag: Could not close the client socket")
                Firebase.crashlytics.recordException(e)
            }
            super.interrupt()
        }

        override fun run() {
            /**
             * Running section
             */
            Log.i(tag, "run: tried - $reconnectCount - mmSocket isNull? ${socket == null} isConnected? ${socket?.isConnected}")
            reconnectCount = 0
            // after an install the new link sends 0x8F once, and the install is over
            if (firmwareInstalling) {
                write((-0x71).toByte())
                firmwareInstalling = false
            }
            // Each of these queries sends only when its value is still unknown, so a pad already
            // known is not asked again.
            queryFirmwareVersion( false)
            requestBattery()
            checkGamepadBrand()
            checkMode()
            /**
             * Running Main loop
             */
            val stream = inputStream
            if (stream != null) {
                while (true) {
                    // The loop ends when disconnect() or interrupt() clears connected.
                    if (!connected) break
                    try {
                        // A fresh 256-byte buffer per poll; one read returns at most 256 bytes.
                        val buffer = ByteArray(256)
                        var rxB: Int
                        // Polling available() instead of blocking in read() lets the loop see the
                        // connected flag again after each 1 ms sleep.
                        if (stream.available() > 0) {
                            rxB = stream.read(buffer)
                            if (rxB > 0) {
                                var i = 0
                                while (i < rxB) {
                                    var rtnBuffer: ByteArray? = null
                                    // Codes 0x96 and 0x83 are fixed 22-byte packets; any other
                                    // packet is the length byte at offset 2 plus 3 header bytes.
                                    // Example: a length byte 0x04 gives a 7-byte packet. When
                                    // length + 3 would reach 256, the raw length is used: 0xFE
                                    // gives 254, not 257.
                                    var size =
                                        if (buffer[i] == (-0x6a).toByte() || buffer[i] == (-0x7d).toByte()) 22 else {
                                            val tempSize = if (buffer[i + 2] < 0) {
                                                buffer[i + 2] + 256
                                            } else {
                                                buffer[i + 2].toInt()
                                            }
                                            if (tempSize + 3 < 256) tempSize + 3 else tempSize
                                        }
                                    try {
                                        rtnBuffer = ByteArray(size)
                                        System.arraycopy(buffer, i, rtnBuffer, 0, size)
                                        handleReceivedData(bytes = rtnBuffer)
                                        i += size
                                    } catch (e: ArrayIndexOutOfBoundsException) {
                                        // the rest of the buffer holds no complete packet
                                        break
                                    }
                                }
                            }
                        }
                        SystemClock.sleep(1)
                    } catch (e: IOException) {
                        listener?.onLog(Log.WARN, tag, "run: Some Issue Occured!\n$e")
                        // An I/O error closes the socket through interrupt() and ends the loop.
                        interrupt()
                        break
                    }
                }
            } else {
                logInfo( "InputStream is null!")
            }
        }
    }

    /**
     * Parent job of the key-press handler; handleReceivedData cancels it and puts in a new one on
     * every key report.
     */
    var scope: Job = Job()
    override fun toString(): String {
        return "$deviceName - $firmwareVersion - $modelName"
    }

    //region commands
    /**
     * Battery Command
     */
    fun refreshBattery(force: Boolean) {
        // Without force nothing is sent; with it, command 0x93 asks for the battery, and the 0x93
        // reply updates the reading.
        if (!force) return
        sendCommand((-0x6d).toByte())
    }

    /**
     * Brand Checking Command
     */
    fun refreshBrand(force: Boolean) {
        // Only Bluetooth asks for brand with 0xFF, answered by the 0xFF branch that sets channel
        // and voltage; on USB the brand stays the 255 set by the constructor and is only logged.
        if (isBluetoothConnected() && force) {
            sendCommand((0xFF).toByte())
        }
        if (isUsbConnected()) {
            logInfoTagged("CMD_CHECK_BRAND", "SUSB")
        }
    }

    /**
     * Mode Checking Command
     */
    fun checkModeIfStale(stale: Boolean) {
        // Sends the 0x9F mode query when the caller marks the mode stale or no mode is known yet.
        if (stale || status == 0.toByte()) {
            sendCommand((0x9F).toByte())
        }
    }

    //endregion

    val brandName: String get() {
        return GamepadBrands.getProductKey(channel, voltage)
    }

    val iconResource: Int get() {
        // Brands 0x02 and 0x05 share an icon, as do 0x03 and 0x13; 0xff is the wired pad, and any
        // other channel shows the disconnected icon.
        return when (channel) {
            0x02 -> R.drawable.ic_shaks_s2
            0x03 -> R.drawable.ic_shaks_s3
            0x05 -> R.drawable.ic_shaks_s2
            0x06 -> R.drawable.ic_shaks_s5
            0x13 -> R.drawable.ic_shaks_s3
            0xff -> R.drawable.ic_shaks_hhd
            else -> R.drawable.ic_gamepad_disconnect
        }
    }

    val modelName: String
    get() {
        // Channel 255 names a wired pad by its USB vendor ID. Other brands take the firmware
        // table's name entry and write a Crashlytics log line on every read, and toString,
        // toBundle and toInfoMap each read it.
        return if (channel == 0xff) {
            if (usbDevice?.vendorId == 0xa12 || usbDevice?.vendorId == 0x1234) "ACME Built-in" else "ACME USB Mode"
        } else {
            val msg = GamepadBrands.getFirmwareString(channel, voltage, "name")
            Firebase.crashlytics.log("INFO: GamepadBrand: ${GamepadBrands.getProductKey(channel, voltage)} = $msg")
            msg
        }
    }

    fun hasUsbPermission(): Boolean {
        // False when the pad is not on USB or no USB manager is registered.
        return isUsbConnected() && GamepadAdminList.usbManager?.hasPermission(usbDevice) == true
    }


    /**
     * Bluetooth is checked first, so a pad counting as both uses connectThread; sendCommand and
     * sendData call connect() when this is null.
     */
    val activeThread: Thread? get() {
        return when {
            isBluetoothConnected() -> connectThread
            isUsbConnected() -> usbThread
            else -> null
        }
    }
    /** Usable: not cut off by a cancelled update or as another maker's USB device; the link may be down. */
    val isReady: Boolean get() = available
    val isBatteryOk: Boolean get() {
        // Firmware above 1000 shows the pad has answered the version query; battery above 100
        // rules out the unset reading of 0.
        return firmwareVersion > 1000 && getBattery() > 100
    }
    val isFirmwareVersionOk: Boolean get() {
        return firmwareVersion >= getFirmwareLimit()
    }
    /** Firmware below the limit: the dashboard opens on its firmware card. */
    fun hasPendingUpdate() = !isFirmwareVersionOk
    /** A wired pad: no firmware menu, and in touch mode it opens the hub. */
    fun isSimpleMenu() = isUsbConnected()

    fun reconnect() {
        // Clearing the counter keeps connect() out of its branch that disconnects once more than 5
        // reuses are counted.
        reconnectCount = 0
        connect()
    }


    fun setCalibration ( setID: Byte, work: Boolean ) {
        logInfo( "setCalibration - Type: ${setID.toInt()} @ work $work")
        sendData(byteArrayOf())
    }

    fun queryFirmwareVersion(force: Boolean) {
        // Sends 0x84 (-0x80 + 4), whose reply is the 0x84 branch of handleReceivedData; a known
        // version is only logged unless force is set.
        if (force || firmwareVersion == 0) {
            sendCommand((-0x80 + 4).toByte())
        } else {
            logDebug("FIRMWARE", "%d, CMD_QUERY_FW_VERSION. Firmware version: %s".format((-0x80 + 4).toByte(), firmwareVersion))
        }
    }

    /**
     * Runs on the given dispatcher and returns Any: the Int from Log.i when the pad is
     * unavailable, otherwise the result of the final disconnect(). On Bluetooth, description must
     * be a bonded device's address and findDevice() must be positive; then up to 5 tries one
     * second apart request whatever is still unknown. On USB, with permission, it connects or
     * re-queries, then forces Android mode. Past the availability check the link is always dropped
     * at the end.
     */
    suspend fun startSimpleCheck(dispatcher: CoroutineDispatcher): Any = withContext(dispatcher) {
        Log.i(logTag, "startSimpleCheck: - Available : ${available} ")
        if (!available) {
            return@withContext Log.i(logTag, "startSimpleCheck: Update Cancelled. break!")
        }
        val initConnection = if (isBluetoothConnected()) {
            // A description containing "/" skips the bonded-device search, and the pad cannot pass
            // the check.
            val device = if (description.contains("/")) {
                null
            } else {
                GamepadAdminList.bluetoothAdapter?.bondedDevices?.find { it.address == description }
            }
            // "NOT_BOND" never equals an address, so a pad that is not bonded fails the check.
            val bondAddress = if (device == null) null else when (device.bondState == BluetoothDevice.BOND_BONDED) {
                true -> device.address
                else -> "NOT_BOND"
            }
            bondAddress == description && findDevice() > 0
        } else if (isUsbConnected()) {
            GamepadAdminList.usbManager?.deviceList?.containsKey(description) ?: false
        } else false

        var safetyFlag = initConnection
        // Reset so the try limit counts from zero and connect() does not take its disconnect
        // branch.
        reconnectCount = 0
        if (isBluetoothConnected()) {
            Log.i(logTag, "startSimpleCheck: run : ${safetyFlag} &&" +
                    " reconnect: $reconnectCount / ${5}")
            while (safetyFlag && reconnectCount < 5) {
                reconnectCount ++
                if (connectThread == null) {
                    connect()
                } else {
                    // An interrupted thread is dropped so the next try builds a new one through
                    // connect().
                    if (connectThread!!.isInterrupted) {
                        connectThread = null
                    } else {
                        if (firmwareVersion < 10) {
                            queryFirmwareVersion(false)
                        }
                        if (getBattery() < 10) {
                            requestBattery()
                        }
                        if (channel == 0) {
                            checkGamepadBrand()
                        }
                        if (status == 0.toByte()) {
                            checkModeIfStale(true)
                        }
                        // All four values known ends the loop early; otherwise it stops after the
                        // fifth try, about five seconds.
                        if (firmwareVersion > 10 && getBattery() > 10 && status > 0 && channel > 0) safetyFlag = false // while exit code
                    }
                }
                if (safetyFlag) delay(1000)
            }
        }
        if (isUsbConnected()) {
            val manager = GamepadAdminList.usbManager
            val device = usbDevice
            if (manager != null && manager.hasPermission(device)) {
                /**
                 * USB connected devices are started in Android Mode.
                 */
                if (usbThread == null) connect() else {
                    if (firmwareVersion < 10) {
                        queryFirmwareVersion(false)
                    }
                    if (channel == 0) {
                        checkGamepadBrand()
                    }
                }

                // Command 0xC2 with 0x01, the status that handleReceivedData names Android mode.
                sendStatusCommand(0x01)

                logInfoTagged(logTag, "startSimpleCheck: USB 모델은 강제로 Android 모드 부터 시작합니다.")
                delay(250)

            } else {
                if (reconnectCount <= 0) {
                    logInfoTagged(logTag, "startSimpleCheck: USB Permission not granted!")
                }
            }
        }
        // Drops the link and notifies the listener, so a check never leaves a pad connected.
        disconnect()
    }

    fun setModeOne() {
        // Both mode setters send command 0xA8 with their mode byte; the pad's 0xA8 reply is logged
        // as touch recognition.
        sendMode(1)
    }
    fun setModeTwo() {
        sendMode(2)
    }
    fun sendStatusCommand(statusCommand: Byte) {
        if(isUsbConnected()){
            sendData(byteArrayOf((-0x3e).toByte(), statusCommand))
        }
    }
    /**
     * Sends the mode command, with [mode] as its value when given.
     *
     * @param mode (Nullable Byte) - set Mode for Gamepad
     *
     */
    fun sendMode(mode: Byte?) {
        // Without a mode the bare 0xA8 byte is sent, with no value.
        if (mode == null) {
            sendCommand((-0x58).toByte())
        } else {
            sendData(byteArrayOf((-0x58).toByte(), mode))
        }
    }
    fun setRgbColor(red: Byte, green: Byte, blue: Byte) {
        // Only a USB pad takes colours; each of red, green and blue goes in the 0xA3 payload after
        // two 0xFF bytes.
        if (isBluetoothConnected()) {
            return
        }
        usbThread?.sendShortEvent((-0x5d).toByte(), byteArrayOf(-0x01, -0x01, red, -0x1, -0x1, green, -0x1, -0x1, blue))
    }

    override fun requestBattery() {
        // Only Bluetooth asks the pad, and only while no reading is stored; otherwise the stored
        // reading is turned into a percentage.
        if(isBluetoothConnected()) {
            if (getBattery() == 0) {
                sendCommand((-0x6d).toByte())
            } else {
                computeBatteryPercent(getBattery())
            }
        }
    }

    override fun checkDeviceConfigs() {
        logInfoTagged(logTag, "checkDeviceConfigs:")
        // Sends 0xA2; the reply is stored in rawConfig and passed to the listener.
        sendCommand((-0x5e).toByte())
    }
    override fun checkGamepadBrand() {
        Log.i(logTag, "checkGamepadBrand: brand: $channel // option: $voltage")
        // Asks only while both brand and option are still 0.
        if (channel == 0 && voltage == 0) sendCommand((0xFF).toByte())
    }

    /**
     * Sends 0x9F only while status is 0.
     */
    override fun checkMode() { if (status == 0.toByte()) sendCommand((0x9F).toByte()) }

    companion object {
        @JvmStatic
        fun hasSource(value: Int, flag: Int): Boolean {
            // True only when every bit of flag is set in value. Example: value 0x0501 with flag
            // 0x0401 is true; with flag 0x0003 it is false, since 0x0501 and 0x0003 is 0x0001.
            return (value and flag) == flag
        }

        @JvmStatic
        fun batteryIcon(battery: Int): Int {
            // Readings of 5000 or more show the charging icon, which covers the 10000 given to USB
            // pads. Example: 3500 falls in 3300 until 3700 and shows the middle icon; anything
            // under 3000, negative included, shows the empty icon.
            return when (battery) {
                in 5000..Int.MAX_VALUE -> R.drawable.ic_battery_charge
                in 3700 until 5000 -> R.drawable.ic_battery_full
                in 3300 until 3700 -> R.drawable.ic_battery_middle
                in 3000 until 3300 -> R.drawable.ic_battery_low
                else -> R.drawable.ic_battery_no
            }
        }
    }

    /**
     * handleReceivedData passes the whole 0xA6 packet to onTouchData.
     */
    interface TouchListener {
        fun onData(data: ByteArray)
        fun onTouchData(data: ByteArray)
        fun onBatteryLevel(rawLevel: Int)
    }
}
