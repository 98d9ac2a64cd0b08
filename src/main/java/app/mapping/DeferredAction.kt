/*
 * Runs one of a fixed set of UI and gamepad steps for KeyMappingActivity, chosen by an integer
 * task code, so callers can post a step as a Runnable, as task 12 does with task 14 through
 * runOnUiThread. Each branch reads and writes the activity's own fields, views and dialogs through
 * activity.run, so the activity is the only shared state. The largest branch decodes a byte-array
 * mapping read from the gamepad into button types, stick scales and on-screen positions. Another
 * folds the activity's map lines into one hex string and sends it as raw bytes to the default
 * gamepad. The rest toggle view visibility, show dialogs or toasts, or forward to single activity
 * methods.
 */
package app.mapping

import android.Manifest
import android.annotation.SuppressLint
import android.app.AlertDialog
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothManager
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.util.Log
import android.view.Surface
import android.view.View
import android.widget.Toast
import androidx.core.content.ContextCompat
import com.tellaren.shaksapp.R
import com.tellaren.shaksapp.services.KeyMappingActivity
import com.google.firebase.crashlytics.ktx.crashlytics
import com.google.firebase.ktx.Firebase
import gamepad2.GamepadAdminList
import gamepad2.GamepadBrands

/**
 * The task code is fixed at construction, so an instance always runs the same branch. Codes 0 to
 * 17 have their own branches, and every other value falls to the branch that shows the background
 * and monitor text.
 */
class DeferredAction(mappingActivity: KeyMappingActivity, val taskId: Int) : Runnable {
    /**
     * Activity whose fields and views every branch reads and changes in place.
     */
    val activity: KeyMappingActivity = mappingActivity

    @SuppressLint("MissingPermission")
    override fun run() {
        // Every branch wraps its work in activity.run, so bare names such as inMapping,
        // textMonitor or connectGamepad resolve to members of the activity.
        when (taskId) {
            0 -> {
                activity.run {
                    // From API level S onward, BLUETOOTH_CONNECT is a runtime permission; without
                    // it the gamepad is not refreshed and an error dialog is shown instead.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                        && checkSelfPermission(Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
                        // A dialog that is still showing is dismissed first, so the new one
                        // replaces it rather than stacking on top.
                        val dialog = alertDialog
                        if (dialog != null) {
                            if (dialog.isShowing) {
                                dialog.dismiss()
                            }
                        }

                        // The OK button passes code 2 to KeyMappingDialogListener, which decides
                        // what happens next.
                        alertDialog = AlertDialog.Builder(activity)
                            .setTitle(R.string.title_hub)
                            .setMessage(R.string.text_error_bluetooth_permission)
                            .setPositiveButton(android.R.string.ok, KeyMappingDialogListener(this, 2)).create()
                        alertDialog?.show()
                    } else {
                        // The gamepad list is refreshed before connecting, and the pending-refresh
                        // flag is cleared only after both calls return.
                        GamepadAdminList.refreshAndGetGamepads()
                        connectGamepad()
                        pendingGamepadRefresh = false
                    }
                }
            }
            1 -> {
                activity.run{
                    // Pads the mapping to at least 55 bytes, copying the old contents to the
                    // front, so the fixed offsets up to 54 read below stay in range; a longer
                    // array is kept as is.
                    if (inMapping.size < 55) {
                        val tmp = inMapping
                        inMapping = ByteArray(55)
                        tmp?.copyInto(inMapping, 0, 0, tmp.size)
                    }
                    // When the first byte is 0xAE, bytes from index 2 onward shift down by one,
                    // dropping byte 1; the last byte keeps its old value because nothing is copied
                    // over it.
                    if (inMapping[0] == 0xAE.toByte()) {
                        inMapping.copyInto(inMapping, 1, 2, inMapping.size)
                    }
                    // Byte 49 packs the left stick scale level in bits 0-1 and the right stick
                    // level in bits 2-3; for example 0x0E gives left 2 and right 3.
                    val scaleMap = (inMapping[49].toInt() and 3).toByte()
                    val scaleA = ((inMapping[49].toInt() and 12) shr 2)
                    // Bits 0-1 of byte 50 pick the left stick mode: 1 gives type 12 and 2 gives
                    // type 15, both with the drag icon, while 0 or 3 give type 11 and the plain
                    // icon.
                    val scaleLS = (inMapping[50].toInt() and 3).toByte()
                    if (scaleLS.toInt() == 1) {
                        dataArrayExtra[touchStickLeft]?.type = 12
                        touchStickLeft.foreground = ContextCompat.getDrawable(context, R.drawable.ic_button_ls_drag)
                    } else if (scaleLS.toInt() == 2) {
                        dataArrayExtra[touchStickLeft]?.type = 15
                        touchStickLeft.foreground = ContextCompat.getDrawable(context, R.drawable.ic_button_ls_drag)
                    } else {
                        dataArrayExtra[touchStickLeft]?.type = 11
                        touchStickLeft.foreground = ContextCompat.getDrawable(context, R.drawable.ic_button_ls)
                    }
                    // The right stick mode sits in bits 2-3 of byte 50 and is compared unshifted,
                    // so 4 and 8 match the left stick's 1 and 2.
                    val scaleRS = (inMapping[50].toInt() and 12).toByte()
                    if (scaleRS.toInt() == 4) {
                        dataArrayExtra[touchStickRight]?.type = 12
                        touchStickRight.foreground = ContextCompat.getDrawable(context, R.drawable.ic_button_rs_drag)
                    } else if (scaleRS.toInt() == 8) {
                        dataArrayExtra[touchStickRight]?.type = 15
                        touchStickRight.foreground = ContextCompat.getDrawable(context, R.drawable.ic_button_rs_drag)
                    } else {
                        dataArrayExtra[touchStickRight]?.type = 11
                        touchStickRight.foreground = ContextCompat.getDrawable(context, R.drawable.ic_button_rs)
                    }
                    // Bit 6 of byte 50 (0x40) switches the left trigger on.
                    enableLT = (inMapping[50].toInt() and 64) == 0x40

                    // Buttons up to the right trigger take their type bits from bytes 52 and 54
                    val endABXY = mappingArray.indexOf(touchRTrigger)
                    // indexOf returns -1 when the trigger view is not in mappingArray, which skips
                    // the loop.
                    if (endABXY >= 0) {
                        for (i in 0..endABXY) {
                            // The button at position i is tested against bit i; a set bit in byte
                            // 52 gives buttonType 4 and in byte 54 gives 5, so when both are set
                            // the later assignment, 5, wins. normalizeScale runs after each
                            // change.
                            val bitMap = 1.shl(i).toByte()
                            if ((inMapping[52].toInt() and bitMap.toInt()).toByte() == bitMap) {
                                dataArrayExtra[mappingArray[i]]?.buttonType = 4
                                dataArrayExtra[mappingArray[i]]?.normalizeScale()
                            }
                            if ((inMapping[54].toInt() and bitMap.toInt()).toByte() == bitMap) {
                                dataArrayExtra[mappingArray[i]]?.buttonType = 5
                                dataArrayExtra[mappingArray[i]]?.normalizeScale()
                            }
                        }
                    }
                    // Buttons from the d-pad to the right click take theirs from bytes 51 and 53
                    val startEND = mappingArray.indexOf(touchDpadUp)
                    val endEND =  mappingArray.indexOf(touchClickRight)
                    // The loop runs only when the d-pad index is not after the right-click index.
                    if (startEND <= endEND) {
                        for (i in startEND..endEND) {
                            // Positions are offset by 8, so index 8 tests bit 0 and index 15 tests
                            // bit 7; the zero check skips positions whose bit falls outside the
                            // low byte.
                            val bitMap = 1.shl(i - 8).toByte()
                            if (bitMap.toInt() != 0) {
                                if ((inMapping[51].toInt() and bitMap.toInt()).toByte() == bitMap) {
                                    dataArrayExtra[mappingArray[i]]?.buttonType = 4
                                    dataArrayExtra[mappingArray[i]]?.normalizeScale()
                                }
                                if ((inMapping[53].toInt() and bitMap.toInt()).toByte() == bitMap) {
                                    dataArrayExtra[mappingArray[i]]?.buttonType = 5
                                    dataArrayExtra[mappingArray[i]]?.normalizeScale()
                                }
                            }
                        }
                    }

                    // Each stick's scale level drives both its data and its drawn size: level 0
                    // gives scale 0.25 and level 3 gives 1.0.
                    dataArrayExtra[touchStickLeft]?.let {
                        it.scaleLevel = scaleMap.toInt()
                        it.normalizeScale()
                        touchStickLeft.scaleX = (scaleMap + 1) / 4.0f
                        touchStickLeft.scaleY = (scaleMap + 1) / 4.0f
                    }
                    dataArrayExtra[touchStickRight]?.let {
                        it.scaleLevel = scaleA
                        it.normalizeScale()
                        touchStickRight.scaleX = (scaleA + 1) / 4.0f
                        touchStickRight.scaleY = (scaleA + 1) / 4.0f
                    }

                    // Each view's slot comes from indexOf, so a view listed twice would reuse its
                    // first slot.
                    for (v in mappingArray) {
                        val index = mappingArray.indexOf(v)
                        Log.i("KeyMappingActivity", "checkPosition: index: $index - view: ${viewNames[v.id]}")
                        // Slots up to 15 start at 3*index+1 (slot 0 at byte 1, slot 15 at byte
                        // 46); later slots skip six more bytes, so slot 16 starts at byte 55, past
                        // the flag bytes 49-54.
                        val startBit = if (index <= 15) (index * 3) + 1 else (index * 3) + 7
                        var xr = inMapping[startBit + 2].toInt()
                        var yr = inMapping[startBit + 1].toInt()
                        var wr = inMapping[startBit].toInt()
                        // Kotlin bytes are signed, so negative values are lifted back into 0..255
                        // before packing.
                        if (xr < 0) xr += 256
                        if (yr < 0) yr += 256
                        if (wr < 0) wr += 256
                        // Three bytes hold a 12-bit X and a 12-bit Y on a 1200 grid
                        val xyBits = (xr shl 16) + (yr shl 8) + wr
                        // The top 12 bits are X and the low 12 are Y; for example bytes x=0x25,
                        // y=0x82, w=0x58 pack to 0x258258, so X=600 and Y=600, the grid centre.
                        var x = ((xyBits and 0xfff000) shr 12).toFloat()
                        var y = (xyBits and 0xfff).toFloat()
                        // Stored coordinates are turned to match the display rotation: ROTATION_0
                        // swaps the axes, ROTATION_180 mirrors both about 1200 and then swaps, and
                        // the other two mirror one axis chosen by bits 4-5 of byte 49.
                        when (defaultDisplay.rotation) {
                            Surface.ROTATION_0 -> {
                                val z = x
                                x = y
                                y = z
                            }
                            Surface.ROTATION_180 -> {
                                y = 1200f - y
                                x = 1200f - x
                                val z = x
                                x = y
                                y = z
                            }
                            Surface.ROTATION_270 -> {
                                // In ROTATION_270, Y is mirrored when bits 4-5 are both clear, and
                                // X is mirrored otherwise.
                                if ((inMapping[49].toInt() and 0x30) == 0) {
                                    y = 1200f - y
                                } else {
                                    x = 1200f - x
                                }
                            }
                            else -> {
                                // For the remaining rotation, Y is mirrored unless bits 4-5 equal
                                // exactly 0x20, in which case X is.
                                if ((inMapping[49].toInt() and 0x30) != 0x20) {
                                    y = 1200f - y
                                } else {
                                    x = 1200f - x
                                }
                            }
                        }
                        // Grid values are scaled to the layout; with a 1080-pixel-wide layout,
                        // X=600 becomes 540.
                        x = x * layoutWidth / 1200f
                        y = y * layoutHeight / 1200f

                        // The view is centred on the point by subtracting half its size, while the
                        // data record keeps the centre point itself.
                        v.x = x - (v.width / 2)
                        v.y = y - (v.height / 2)
                        dataArrayExtra[v]?.setPosition(x, y)
                        // A packed value of zero or at least 4916400 marks the slot as empty; such
                        // views are hidden and moved to 0,0, and the rest are shown. The log line
                        // is written before that move, so it records the computed position.
                        val actualHex = xyBits == 0 || xyBits >= 4916400
                        val buildMsg = String.format("%s: %s - X: %f,Y: %f, W: %d, H: %d",
                            viewNames[v.id], actualHex, v.x, v.y, v.width, v.height)
                        Firebase.crashlytics.log("INFO: MapData: $buildMsg")
                        if (!actualHex) {
                            v.visibility = View.VISIBLE
                        } else {
                            v.visibility = View.INVISIBLE
                            v.x = 0f
                            v.y = 0f
                        }
                    }

                }
            }
            2 -> {
                // Re-enables the load button and touches nothing else.
                activity.buttonLoad.isEnabled = true
            }
            3 -> {
                activity.run {
                    // The dialog cannot be cancelled, so it closes only through its three buttons,
                    // which pass codes 5, 6 and 7 to KeyMappingDialogListener; its dismiss
                    // listener gets code 5.
                    val builder = AlertDialog.Builder(context).setTitle(R.string.title_hub)
                    val msg = getString(R.string.text_detected_rotation_desc)
                    // The game name is appended on its own line only when it is not blank.
                    builder.setMessage(if (!gameName.isBlank()) msg + "\n" + getString(R.string.text_form_gamename) + ": " + gameName else msg)
                        .setNegativeButton(R.string.text_stop_edit, KeyMappingDialogListener(this, 5))
                        .setPositiveButton(R.string.text_do_edit_mode, KeyMappingDialogListener(this, 6))
                        .setNeutralButton(R.string.text_launch_app, KeyMappingDialogListener(this, 7))
                        .setOnDismissListener(KeyMappingDismissListener(this, 5))
                        .setCancelable(false)
                    // The builder is set up in every case, but the dialog is created and shown
                    // only while mappingState is 0.
                    if (mappingState == 0) {
                        alertDialog = builder.create()
                        alertDialog?.show()
                    }
                }
            }
            4 -> {
                activity.run {
                    // Shows the loaded-from-gamepad state: reconnect hidden, load enabled, and the
                    // monitor hidden with its text set.
                    buttonReconnect.visibility = View.GONE
                    buttonLoad.isEnabled = true
                    textMonitor.visibility = View.GONE
                    textMonitor.text = "Loaded from Gamepad."
                }
            }
            5 -> {
                activity.run {
                    // Logs the touch buffer as two hex digits per byte, tells the user no data was
                    // found, then clears the buffer in place by copying from a new zero-filled
                    // array.
                    val data = TouchRAW
                    var debugArray = String()
                    for (i in 0..data.lastIndex) {
                        debugArray += String.format("%02x", data[i])
                    }
                    Log.i("KeyMappingActivity", "getTouches: BLANK DATA - $debugArray")
                    Toast.makeText(this, R.string.text_no_data, Toast.LENGTH_SHORT).show()
                    val blank = ByteArray(62)
                    System.arraycopy(blank, 0, TouchRAW, 0, TouchRAW.size)
                }
            }
            6 -> {
                activity.run {
                    Toast.makeText(this, getString(R.string.text_error_not_touch_mode), Toast.LENGTH_LONG).show()
                }
            }
            7 -> {
                activity.run {
                    setActiveApp()
                }
            }
            8 -> {
                activity.run {
                    // Slot numbers map to letters; a slot outside 0..3 falls back to A, and a
                    // missing gamepad or channel gives channel 0 to getButtonSymbol.
                    val hexDefault = arrayOf("A", "B", "X", "Y")
                    textMonitor.text = String.format(
                        getString(R.string.text_data_slot_saved),
                        hexDefault.getOrElse(slotReqFinal) { "A" },
                        GamepadBrands.getButtonSymbol(GamepadAdminList.defaultGamepad?.channel?.toInt() ?: 0),
                        hexDefault.getOrElse(slotReqFinal) { "A" })
                }
            }
            9 -> {
                activity.run {
                    // sortOrder counts every line the fold visits, short ones included, so
                    // sortOrder - 1 is the zero-based line index.
                    var sortOrder = 0
                    val final = mapData.fold("",
                        fun(acc: String, mapLine: String): String {
                            sortOrder++
                            var msg: String = mapLine
                            // Lines shorter than 98 characters are dropped from the output but
                            // still advance the counter.
                            if (mapLine.length >= 98) {
                                // Empty slots are replaced by a generated header
                                if (mapLine.startsWith("a5000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000")) {
                                    if (dataBlock) {
                                        val index = sortOrder - 1
                                        // byteStart is the index times four in hex, so index 3
                                        // gives "c", which is inserted into a fixed header
                                        // template.
                                        val byteStart = index.shl(2).toString(16)
                                        msg = "a564803EC8C044C840382C813E000000000000000000000000000000000000000000000000000000000000C8800C580232" + byteStart + "F1400000000"
                                    } else {
                                        // Without dataBlock, the header for that index comes from
                                        // MappingDatabase.
                                        msg = MappingDatabase.buildMappingHeader(sortOrder - 1)
                                    }
                                } else if (dataBlock) {
                                    // With dataBlock set, other lines drop their first two
                                    // characters, are rebuilt by MappingDatabase for the first
                                    // display, the main display and rotationMode, and get an A5
                                    // prefix; without dataBlock they pass through unchanged.
                                    val rawTouchData = mapLine.substring(2)
                                    msg = "A5" + MappingDatabase.buildMappingHexAsString(rawTouchData,
                                        displayManager.displays.first(),
                                        mainDisplay, rotationMode)
                                }
                                return acc + msg
                            } else return acc
                        }
                    )
                    Log.i("KeyMappingActivity", "log: ready to send data. -> $final")
                    textMonitor.setText(R.string.text_data_saving)
                    GamepadAdminList.defaultGamepad?.let {
                        val length = final.length
                        // Two hex characters make one byte, and an odd length adds one more byte
                        // for the last character.
                        val bytes = ByteArray(length % 2 + length / 2)
                        for (i in 0 until length step 2) {
                            val pos = i / 2
                            // Each pair is read as high and low nibble, so "A5" gives 0xA5; a lone
                            // final character keeps only its high nibble, so "A" gives 0xA0.
                            bytes[pos] = (Character.digit(final[i], 16) shl 4).toByte()
                            if (i + 1 < length) {
                                val high = Character.digit(final[i], 16) shl 4
                                bytes[pos] = (Character.digit(final[i + 1], 16) + high).toByte()
                            }
                        }
                        // When there is no default gamepad nothing is sent, but the saving text
                        // and the blank check below still run.
                        it.sendRawBytes(bytes)
                    }
                    // An empty result ends mapping: mappingState becomes -1, no screen clear is
                    // pending, and the active app is set.
                    if (final.isBlank()) {
                        mappingState = -1
                        clearScreen = false
                        setActiveApp()
                    }
                }
            }
            10 -> {
                activity.run {
                    // The add button is shown only when regionRectView is set; otherwise its
                    // visibility is left as it was.
                    if (regionRectView) {
                        buttonAdd.visibility = View.VISIBLE
                    }
                }
            }
            11 -> {
                activity.run  {
                    // Shows the disconnected state with every control visible, then stores a fresh
                    // Bluetooth adapter for the gamepad list.
                    val msg = (getString(R.string.text_device_disconnect)
                            + "\n" + getString(R.string.text_error_request_turn_on_gamepad))
                    textMonitor.text = msg
                    textMonitor.visibility = View.VISIBLE
                    buttonReconnect.visibility = View.VISIBLE
                    buttonLoad.visibility = View.VISIBLE
                    buttonClear.visibility = View.VISIBLE
                    buttonOK.visibility = View.VISIBLE
                    var adapter: BluetoothAdapter?
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                        val manager = getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager
                        adapter = manager.adapter
                    } else {
                        adapter = BluetoothAdapter.getDefaultAdapter()
                    }

                    GamepadAdminList.bluetoothAdapter = adapter
                }
            }
            12 -> {
                activity.run {
                    val foundGamepad = GamepadAdminList.defaultGamepad
                    if (foundGamepad != null) {
                        // The activity becomes the gamepad's listener before anything else in this
                        // branch.
                        foundGamepad.listener = this
                    }
                    Log.i("KeyMappingActivity", "sendToFileAndGamepad: Saved!")
                    // runOnUiThread runs task 14 at once when already on the UI thread and queues
                    // it otherwise, so the saved screen may appear before or after the branch
                    // below.
                    runOnUiThread(DeferredAction(this, 14))
                    // With clearScreen set, the flag is cleared and calibration begins:
                    // mappingState 2, the gamepad in mode two, and cal_thread started; a Thread
                    // can be started only once, so this path must not repeat on the same thread
                    // object. Otherwise the gamepad is refreshed.
                    if (clearScreen) {
                        clearScreen = false
                        mappingState = 2
                        calibrationStarted = true
                        GamepadAdminList.defaultGamepad?.setModeTwo()
                        cal_thread.start()
                    } else {
                        refreshGamepad(true)
                    }
                }
            }
            13 -> {
                activity.run {
                    // Shows the connected state, adding the game name to the monitor text when one
                    // is set.
                    buttonLoad.isEnabled = true
                    textMonitor.visibility = View.VISIBLE
                    if (!gameName.isBlank()) {
                        textMonitor.text = getString(R.string.text_gamepad_connected) + " - " +
                                getString(R.string.text_form_gamename) + ": " + gameName
                    } else {
                        textMonitor.setText(R.string.text_gamepad_connected)
                    }
                    buttonReconnect.visibility = View.GONE
                    buttonLoad.visibility = View.VISIBLE
                    buttonClear.visibility = View.VISIBLE
                    buttonOK.visibility = View.VISIBLE
                    // Unlike task 10, this branch also hides the add button when regionRectView is
                    // off.
                    if (regionRectView) {
                        buttonAdd.visibility = View.VISIBLE
                    } else {
                        buttonAdd.visibility = View.GONE
                    }

                    cardMenu.visibility = View.VISIBLE
                }
            }
            14 -> {
                activity.run {
                    // Hides the editor after saving; the monitor text is set even though the view
                    // is made invisible.
                    backgroundView.visibility = View.GONE
                    cardMenu.visibility = View.INVISIBLE
                    textMonitor.visibility = View.INVISIBLE
                    textMonitor.setText(R.string.text_data_saved)
                }
            }
            15 -> {
                activity.run {
                    // Tasks 15 to 17 each forward to one activity method with no checks of their
                    // own.
                    connectGamepad()
                }
            }
            16 -> {
                activity.run {
                    refreshLayout()
                }
            }
            17 -> {
                activity.run {
                    closeEditor()
                }
            }
            else -> {
                // Any code without its own branch shows the background and monitor again,
                // reversing what task 14 hides.
                activity.run {
                    backgroundView.visibility = View.VISIBLE
                    textMonitor.visibility = View.VISIBLE
                }
            }
        }
    }
}
