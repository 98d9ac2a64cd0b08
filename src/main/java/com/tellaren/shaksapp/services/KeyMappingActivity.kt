/*
 * Edits a game's touch mapping for the default pad. Sixteen touch views, one per pad input, are
 * placed over a captured picture of the game, and each view's MappingDataType turns its place and
 * action into 3 bytes of a 55-byte 0xA5 packet. Up to four slots are kept as hex lines in
 * editedDataString, loaded from columns 4, 6, 8 and 10 of the mapping record and written back by
 * saveMapping. The pad is put in touch mode through setModeTwo; its key masks, touch data and
 * CMD_TOUCH_RECOGNIZE log lines drive the screen, mostly through numbered DeferredAction steps run
 * on the UI thread. closeEditor detaches both listeners and finishes.
 */
package com.tellaren.shaksapp.services

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.SharedPreferences
import android.content.res.Configuration
import android.graphics.PointF
import android.hardware.display.DisplayManager
import android.os.Bundle
import android.os.CountDownTimer
import android.util.Log
import android.view.Display
import android.view.LayoutInflater
import android.view.View
import android.view.ViewConfiguration
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RadioGroup
import android.widget.SeekBar
import android.widget.Spinner
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import app.mapping.ActivityResultCallback
import app.mapping.ButtonActionDialogListener
import app.mapping.DeferredAction
import app.mapping.DialogClickListener
import app.mapping.EventTask
import app.mapping.HideOnLongClickListener
import app.mapping.KeyMappingDialogListener
import app.mapping.KeyMappingDismissListener
import app.mapping.KeyMappingTouchListener
import app.mapping.MappingDataType
import app.mapping.MappingDatabase
import app.mapping.MappingUpdateTransaction
import app.mapping.MappingUploadHandler
import app.mapping.PositionFillClickListener
import app.mapping.ScreenshotTask
import app.mapping.StickSettingsDialogListener
import app.mapping.StringResourceLoader
import app.mapping.ToggleLockListener
import app.mapping.ViewClickListener
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.auth.ktx.auth
import com.google.firebase.crashlytics.ktx.crashlytics
import com.google.firebase.firestore.ktx.firestore
import com.google.firebase.ktx.Firebase
import com.google.firebase.perf.metrics.Trace
import com.tellaren.shaksapp.R
import gamepad.GamepadCallbacks
import gamepad.GamepadCore
import gamepad2.Gamepad
import gamepad2.GamepadAdminList
import gamepad2.LongClickHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.io.File
import kotlin.jvm.internal.Ref

/**
 * The key-mapping editor: the pad's buttons and sticks as touch points over the game, placed by
 * dragging, set up by a long press and saved to the pad and to the local store. The hub starts it
 * with the extra "close"; the mapping, package and pad come from the prefs the hub wrote.
 */
class KeyMappingActivity : AppCompatActivity(), GamepadCallbacks, Gamepad.TouchListener {
    lateinit var context: Context
    lateinit var preferences: SharedPreferences
    lateinit var displayManager: DisplayManager
    lateinit var defaultDisplay: Display
    lateinit var mainDisplay: Display

    lateinit var backgroundView: ImageView
    lateinit var textMonitor: TextView
    lateinit var cardMenu: FrameLayout
    lateinit var buttonOK: Button
    lateinit var buttonCancel: Button
    lateinit var buttonLoad: Button
    lateinit var buttonClear: Button
    lateinit var buttonReconnect: Button
    lateinit var buttonAdd: Button
    lateinit var buttonVisible: ImageView

    lateinit var touchA: ImageView
    lateinit var touchB: ImageView
    lateinit var touchX: ImageView
    lateinit var touchY: ImageView
    lateinit var touchLBumper: ImageView
    lateinit var touchRBumper: ImageView
    lateinit var touchLTrigger: ImageView
    lateinit var touchRTrigger: ImageView
    lateinit var touchDpadUp: ImageView
    lateinit var touchDpadDown: ImageView
    lateinit var touchDpadLeft: ImageView
    lateinit var touchDpadRight: ImageView
    lateinit var touchClickLeft: ImageView
    lateinit var touchClickRight: ImageView
    lateinit var touchStickLeft: ImageView
    lateinit var touchStickRight: ImageView

    /** The touch views in the order of the data: index i uses bytes 3i+1..3i+3, bit i of the key mask. */
    lateinit var mappingArray: Array<ImageView>
    /**
     * Each touch view's type and position: type 11 for the two sticks (indices 14 and 15), 1 for
     * every other view, stamped with the display rotation at creation.
     */
    @JvmField val dataArrayExtra = HashMap<ImageView, MappingDataType>()
    /**
     * Button names keyed by view id; used as popup titles and in the monitor text.
     */
    @JvmField val viewNames = HashMap<Int, String>()
    /**
     * moveButton updates this map and buttonPositions together, the first keyed by view, the
     * second by view id.
     */
    @JvmField val buttonInfoMap = HashMap<View, PointF>()
    @JvmField val buttonPositions = HashMap<Int, FloatArray>()
    /** Each touch view's selection marker (shown when it is picked, hidden by a tap on the background). */
    @JvmField val buttonDataMap = HashMap<ImageView, ImageView>()
    /**
     * One marker per touch view, added in the same order as mappingArray.
     */
    @JvmField val markerViews = ArrayList<ImageView>()

    @JvmField var alertDialog: AlertDialog? = null
    lateinit var permissionLauncher: ActivityResultLauncher<String>
    lateinit var imagePicker: ActivityResultLauncher<String>
    /**
     * A single kind-0 listener serves as the negative button of every popup.
     */
    @JvmField var cancelClickListener: DialogInterface.OnClickListener = KeyMappingDialogListener(this, 0)

    /**
     * 55 bytes is one packet: a header byte, 16 views of 3 bytes (bytes 1-48) and the six flag
     * bytes 49-54.
     */
    @JvmField var inMapping = ByteArray(55)
    @JvmField var mappingBytes = ByteArray(0)
    /**
     * onTouchData copies at most 62 bytes in here and drops anything longer.
     */
    @JvmField var TouchRAW = ByteArray(62)
    /** The hex line of each slot as edited; mapData is the copy sent to the pad (unpicked slots blanked). */
    @JvmField var editedDataString = ArrayList<String>()
    @JvmField var mapData = ArrayList<String>()
    @JvmField var checkedItems = BooleanArray(0)
    /**
     * The slot being edited, from 0 up to maxDataIndex.
     */
    @JvmField var dataIndex = 0
    /** Four slots (A/B/X/Y) when the pad's firmware has multi-mapping, else one. */
    val isMultiSlot: Boolean get() = GamepadAdminList.defaultGamepad?.supportsCalibration() == true
    val maxDataIndex: Int get() = if (isMultiSlot) 3 else 0
    /**
     * Set to dataIndex on every saveCurrentData.
     */
    @JvmField var slotReqFinal = 0
    @JvmField var dataBlock = false
    @JvmField var rotationMode = false
    /**
     * Adds 0x40 to byte 50 of each packet built.
     */
    @JvmField var enableLT = false

    @JvmField var mappingId = ""
    @JvmField var targetPackageName = ""
    @JvmField var gameName = ""
    @JvmField var captureName = ""
    @JvmField var screenshotName = ""
    @JvmField var imageQuality = 80
    @JvmField var isPickingImage = false

    /**
     * refreshLayout sets these four fields, and the size is used to encode the touch positions.
     */
    @JvmField var layoutWidth = 0
    @JvmField var layoutHeight = 0
    @JvmField var layoutMode = 0
    @JvmField var screenWidth = 0
    @JvmField var screenHeight = 0
    @JvmField var screenSizeX = 0f
    @JvmField var screenSizeY = 0f
    @JvmField var touchOffsetX = 0f
    @JvmField var touchOffsetY = 0f
    @JvmField var touchMode = 0
    @JvmField var touchDownTime = 0L
    @JvmField var longPressTimeout = ViewConfiguration.getLongPressTimeout().toLong()
    @JvmField var isLocked = false

    @JvmField var lastTouchTime = 0L
    @JvmField var lastTouchKeys = 0
    @JvmField var holdThreshold = 1500L
    @JvmField var closeEventType = 0

    /** -1 ended, 0 editing, 2 saved and leaving. */
    @JvmField var mappingState = 0
    @JvmField var selectedIndex = -1
    /**
     * Set by every moveButton and cleared by saveMapping; together with askOnExit, it decides
     * whether back asks before closing.
     */
    @JvmField var hasChanges = false
    @JvmField var askOnExit = true
    @JvmField var isSaving = false
    @JvmField var sendCount = 0
    /**
     * True from the touch-mode request in onConnected until the first CMD_TOUCH_RECOGNIZE log;
     * while false, the next such log closes the editor.
     */
    @JvmField var listening = false
    @JvmField var awaitingInput = false
    @JvmField var pendingGamepadRefresh = false
    @JvmField var clearScreen = false
    @JvmField var calibrationStarted = false
    @JvmField var regionRectView = false
    @JvmField var saveTrace: Trace? = null
    @JvmField var saveActionTrace: Trace? = null

    /** After a save the pad is in touch mode; the game is brought back a moment later. */
    @JvmField val saveTimer: CountDownTimer = object : CountDownTimer(1500, 1500) {
        override fun onTick(millisUntilFinished: Long) {}
        override fun onFinish() = setActiveApp()
    }
    /**
     * Each read builds a new thread that is not started; when run, it sleeps one second and then
     * posts DeferredAction 17, the same step closeMapping posts.
     */
    val cal_thread: Thread get() = Thread {
        Thread.sleep(1000)
        runOnUiThread(DeferredAction(this, 17))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_key_mapping)
        context = this
        preferences = getSharedPreferences("AppOptions", MODE_PRIVATE)
        displayManager = getSystemService(DISPLAY_SERVICE) as DisplayManager
        @Suppress("DEPRECATION")
        defaultDisplay = windowManager.defaultDisplay
        mainDisplay = displayManager.getDisplay(Display.DEFAULT_DISPLAY)
        @Suppress("UNCHECKED_CAST")
        permissionLauncher = registerForActivityResult(ActivityResultContracts.RequestPermission(), ActivityResultCallback(this, 1) as androidx.activity.result.ActivityResultCallback<Boolean>)
        @Suppress("UNCHECKED_CAST")
        imagePicker = registerForActivityResult(ActivityResultContracts.GetContent(), ActivityResultCallback(this, 0) as androidx.activity.result.ActivityResultCallback<android.net.Uri>)

        backgroundView = findViewById<ImageView>(R.id.image_background)!!
        textMonitor = findViewById<TextView>(R.id.text_monitor)!!
        cardMenu = findViewById<FrameLayout>(R.id.card_menu)!!
        buttonOK = findViewById<Button>(R.id.button_ok)!!
        buttonCancel = findViewById<Button>(R.id.button_cancel)!!
        buttonLoad = findViewById<Button>(R.id.button_load)!!
        buttonClear = findViewById<Button>(R.id.button_clear)!!
        buttonReconnect = findViewById<Button>(R.id.button_reconnect)!!
        buttonAdd = findViewById<Button>(R.id.button_add)!!
        buttonVisible = findViewById<ImageView>(R.id.button_visible)!!
        touchA = findViewById<ImageView>(R.id.touch_a)!!
        touchB = findViewById<ImageView>(R.id.touch_b)!!
        touchX = findViewById<ImageView>(R.id.touch_x)!!
        touchY = findViewById<ImageView>(R.id.touch_y)!!
        touchLBumper = findViewById<ImageView>(R.id.touch_lb)!!
        touchRBumper = findViewById<ImageView>(R.id.touch_rb)!!
        touchLTrigger = findViewById<ImageView>(R.id.touch_lt)!!
        touchRTrigger = findViewById<ImageView>(R.id.touch_rt)!!
        touchDpadUp = findViewById<ImageView>(R.id.touch_dpad_up)!!
        touchDpadDown = findViewById<ImageView>(R.id.touch_dpad_down)!!
        touchDpadLeft = findViewById<ImageView>(R.id.touch_dpad_left)!!
        touchDpadRight = findViewById<ImageView>(R.id.touch_dpad_right)!!
        touchClickLeft = findViewById<ImageView>(R.id.touch_ls_click)!!
        touchClickRight = findViewById<ImageView>(R.id.touch_rs_click)!!
        touchStickLeft = findViewById<ImageView>(R.id.touch_ls)!!
        touchStickRight = findViewById<ImageView>(R.id.touch_rs)!!
        // The order here fixes the packet layout and the key-mask bits, and it must match the
        // order of names below.
        mappingArray = arrayOf(touchA, touchB, touchX, touchY, touchLBumper, touchRBumper, touchLTrigger, touchRTrigger,
            touchDpadUp, touchDpadDown, touchDpadLeft, touchDpadRight, touchClickLeft, touchClickRight, touchStickLeft, touchStickRight)
        val names = intArrayOf(R.string.button_a, R.string.button_b, R.string.button_x, R.string.button_y, R.string.button_lb,
            R.string.button_rb, R.string.button_lt, R.string.button_rt, R.string.button_dpad_up, R.string.button_dpad_down,
            R.string.button_dpad_left, R.string.button_dpad_right, R.string.button_ls_click, R.string.button_rs_click,
            R.string.button_ls, R.string.button_rs)
        val root = findViewById<FrameLayout>(R.id.layout_mapping)!!
        for ((i, v) in mappingArray.withIndex()) {
            StringResourceLoader.putResourceString(this, names[i], "getString(names[i])", viewNames, v.id)
            // Indices 14 and 15 are the sticks.
            dataArrayExtra[v] = MappingDataType(if (i >= 14) 11 else 1, defaultDisplay.rotation)
            v.setOnTouchListener(KeyMappingTouchListener(this, 1))
            v.setOnClickListener(ViewClickListener(this, 1))
            val marker = ImageView(this)
            marker.setImageResource(R.drawable.ic_mapping_marker)
            marker.visibility = View.GONE
            // Markers are 24×24 px views added to the same root as the touch views, so their x and
            // y can be copied from a view.
            root.addView(marker, FrameLayout.LayoutParams(24, 24))
            markerViews.add(marker)
            buttonDataMap[v] = marker
        }
        // Dragging the handle goes through touch listener kind 0; the touch views use kind 1.
        findViewById<View>(R.id.card_handle)!!.setOnTouchListener(KeyMappingTouchListener(this, 0))
        root.setOnClickListener(ViewClickListener(this, 4))
        buttonOK.setOnClickListener(ViewClickListener(this, 0))
        buttonOK.setOnLongClickListener(LongClickHandler(this))
        buttonLoad.setOnClickListener(ViewClickListener(this, 3))
        buttonClear.setOnClickListener { clearMapping() }
        buttonReconnect.setOnClickListener(ViewClickListener(this, 7))
        buttonCancel.setOnClickListener { onBackPressed() }
        findViewById<ImageView>(R.id.button_data)!!.setOnClickListener(ViewClickListener(this, 2))
        findViewById<View>(R.id.button_image)!!.setOnClickListener(ViewClickListener(this, 5))
        buttonVisible.setOnClickListener(ViewClickListener(this, 6))

        // The hub wrote the game's mapping id and package before starting the editor
        mappingId = preferences.getString("service_mapping_id", "") ?: ""
        // The same package names the cached screenshot, so the editor shows the picture captured
        // for this game.
        targetPackageName = preferences.getString("service_gamepkg", "") ?: ""
        captureName = targetPackageName
        screenshotName = targetPackageName
        askOnExit = preferences.getBoolean("mapping_ask_on_exit", true)
        val record = MappingDatabase.findMappingRecord(mappingId)
        // Column 1 of the record holds the game's name.
        if (record.size > 1) gameName = record[1]
        for (column in intArrayOf(4, 6, 8, 10)) {
            editedDataString.add(if (record.size > column) record[column] else "")
        }
        // A picture is shown only if one was captured for this package; otherwise the visibility
        // toggle is disabled.
        val captured = File("$cacheDir/captured-$captureName.webp")
        if (captured.exists()) {
            backgroundView.setImageURI(android.net.Uri.fromFile(captured))
            backgroundView.setOnLongClickListener(HideOnLongClickListener.instance)
        } else {
            buttonVisible.isEnabled = false
        }
        val metrics = resources.displayMetrics
        screenWidth = metrics.widthPixels
        screenHeight = metrics.heightPixels
        // layoutMode is 1 in landscape and 0 otherwise.
        layoutMode = if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) 1 else 0
        Firebase.crashlytics.log("INFO: KeyMappingActivity: onCreate: $mappingId - $targetPackageName close=${intent.getIntExtra("close", 0)}")

        // Posted so it runs after layout: refreshLayout needs the root's real size, which the
        // position encoding depends on; only slot 0 is applied at start.
        root.post {
            refreshLayout()
            if (editedDataString[0].isNotBlank()) {
                mappingBytes = hexToBytes(editedDataString[0])
                applyMappingBytes()
            }
        }
        // Step 0 runs again when the Bluetooth permission is granted.
        runOnUiThread(DeferredAction(this, 0))
    }

    override fun onBackPressed() {
        // A prompt appears only if changes exist and the user has not turned prompts off; the
        // checkbox is passed to the yes listener.
        if (askOnExit && hasChanges) {
            val box = CheckBox(this)
            box.setText(R.string.text_do_not_ask_again)
            alertDialog = AlertDialog.Builder(this).setTitle(R.string.save_and_close)
                .setMessage(R.string.text_close_without_save).setView(box)
                .setPositiveButton(R.string.yes, DialogClickListener(this, box))
                .setNegativeButton(R.string.no, cancelClickListener).create()
            alertDialog?.show()
        } else {
            closeMapping()
        }
    }

    // region gamepad
    fun connectGamepad() {
        val gamepad = GamepadAdminList.defaultGamepad
        if (gamepad == null) {
            // Step 11 is also posted on a disconnect and when reconnect finds no pad.
            runOnUiThread(DeferredAction(this, 11))
            return
        }
        gamepad.listener = this
        gamepad.touchListener = this
        if (gamepad.connected) onConnected(gamepad) else gamepad.connect()
    }

    fun onBluetoothPermissionGranted() = runOnUiThread(DeferredAction(this, 0))

    /** After a save: the pad goes back to touch mode, and its answer closes the editor. */
    fun refreshGamepad(force: Boolean) {
        // With force set, the pad list is refreshed before the default pad is read.
        if (force) GamepadAdminList.refreshAndGetGamepads()
        // With no pad left there is nothing to wait for, so the editor closes at once.
        val gamepad = GamepadAdminList.defaultGamepad ?: return closeMapping()
        gamepad.listener = this
        // listening is cleared before the request, so onLog treats the pad's answer to it as the
        // signal to close.
        listening = false
        gamepad.setModeTwo()
    }

    fun reconnect() {
        // The elvis branch runs only when there is no default pad.
        GamepadAdminList.defaultGamepad?.reconnect() ?: runOnUiThread(DeferredAction(this, 11))
    }

    override fun onConnected(gamepadCore: GamepadCore) {
        // Step 13 is also posted by resumeMapping.
        runOnUiThread(DeferredAction(this, 13))
        // Touch mode: the pad reports its touches and key presses to this screen. The pad's answer
        // to this request starts editing; an answer to a later request (stop editing, close) ends it.
        listening = true
        (gamepadCore as? Gamepad)?.setModeTwo()
    }

    override fun onDisconnected(gamepadCore: GamepadCore) = runOnUiThread(DeferredAction(this, 11))

    override fun onBatteryChanged(gamepadCore: GamepadCore, batteryLevel: Float) {}

    override fun onDataReceived(gamepadCore: GamepadCore, options: ByteArray) {}

    override fun onLog(priority: Int, tag: String, message: String) {
        Log.println(priority, "KeyMappingActivity@$tag", message)
        // Sequence: onConnected sets listening and asks for touch mode; the first
        // CMD_TOUCH_RECOGNIZE only clears the flag, and the next one, such as the answer to
        // refreshGamepad's request, closes the editor.
        if (message.contains("CMD_TOUCH_RECOGNIZE")) {
            if (listening) listening = false else closeMapping()
        }
    }

    /** Key presses: bytes 0-1 are the 16-bit key mask, A at bit 0 to the right stick at bit 15. */
    override fun onData(data: ByteArray) {
        // Needs at least two bytes; for example 0x01, 0x02 gives 0x0102, bits 1 and 8, which are B
        // and D-pad up in mappingArray order.
        val mask = ((data[0].toInt() and 0xff) shl 8) + (data[1].toInt() and 0xff)
        runOnUiThread(EventTask(this, mask))
    }

    /** The pad's battery comes with its key reports; the editor does not show it. */
    override fun onBatteryLevel(rawLevel: Int) {}

    /** The pad's stored touch data (0xA6): blank data is reported, other data is shown. */
    override fun onTouchData(data: ByteArray) {
        // The raw data is kept whether it is blank or not.
        System.arraycopy(data, 0, TouchRAW, 0, minOf(data.size, TouchRAW.size))
        // Byte 0 is skipped; data of length 0 or 1 also counts as blank, since all is true for an
        // empty list.
        if (data.drop(1).all { it.toInt() == 0 }) {
            runOnUiThread(DeferredAction(this, 5))
        } else {
            // The data is copied before steps 1 and 4 are queued, so later writes to data do not
            // reach the view update.
            inMapping = data.copyOf()
            runOnUiThread(DeferredAction(this, 1))
            runOnUiThread(DeferredAction(this, 4))
        }
    }
    // endregion

    // region views
    fun refreshLayout() {
        val root = findViewById<View>(R.id.layout_mapping)!!
        layoutWidth = root.width
        layoutHeight = root.height
        // The screen size matches the layout size; the offsets are the layout's top-left on
        // screen.
        screenSizeX = root.width.toFloat()
        screenSizeY = root.height.toFloat()
        val location = IntArray(2)
        root.getLocationOnScreen(location)
        touchOffsetX = location[0].toFloat()
        touchOffsetY = location[1].toFloat()
    }

    fun setTouchActive(view: ImageView, active: Boolean) {
        view.isActivated = active
        // Inactive views are drawn at 70% opacity.
        view.alpha = if (active) 1.0f else 0.7f
    }

    fun refreshButtons() {
        for (v in mappingArray) setTouchActive(v, false)
    }

    fun refreshViews() = applyMappingBytes()

    fun clearSelection() {
        selectedIndex = -1
        for (marker in markerViews) marker.visibility = View.GONE
    }

    fun moveButton(view: ImageView, x: Float, y: Float) {
        // The view is centred on (x, y), and the point itself is what gets stored.
        view.x = x - view.width / 2
        view.y = y - view.height / 2
        buttonInfoMap[view] = PointF(x, y)
        buttonPositions[view.id] = floatArrayOf(x, y)
        dataArrayExtra[view]?.setPosition(x, y)
        // Placing a view always shows it, so a hidden button comes back when it is moved.
        view.visibility = View.VISIBLE
        hasChanges = true
    }

    fun updateButtonPosition(view: ImageView, x: Float, y: Float) {
        moveButton(view, x, y)
        // Every move rebuilds the whole packet of the current slot.
        saveButtonSetting()
    }

    /** The touch views become the current slot's bytes (0xA5, 3 bytes a view, the flag bytes 49-54). */
    fun saveButtonSetting() {
        val bytes = ByteArray(55)
        bytes[0] = 0xA5.toByte()
        val rotation = defaultDisplay.rotation
        for ((index, v) in mappingArray.withIndex()) {
            val data = dataArrayExtra[v] ?: continue
            // Every view takes the current display rotation before it is encoded.
            data.rotation = rotation
            // View i writes bytes 3i+1 to 3i+3; for example LT (index 6) fills bytes 19-21. A view
            // that is not visible leaves zeros.
            val start = if (index <= 15) index * 3 + 1 else index * 3 + 7
            if (v.visibility == View.VISIBLE) {
                data.encodeMapping(layoutWidth.toFloat(), layoutHeight.toFloat(), 0f, 0f).copyInto(bytes, start)
            }
            // Type-4 and type-5 buttons set flag bits: indices 0-7 use bytes 52 and 54 at bit
            // index, 8-13 use bytes 51 and 53 at bit index-8; for example D-pad left (10) with
            // type 5 sets 0x04 in byte 53.
            if (index <= 7 && data.buttonType == 4) bytes[52] = (bytes[52].toInt() or (1 shl index)).toByte()
            if (index <= 7 && data.buttonType == 5) bytes[54] = (bytes[54].toInt() or (1 shl index)).toByte()
            if (index in 8..13 && data.buttonType == 4) bytes[51] = (bytes[51].toInt() or (1 shl (index - 8))).toByte()
            if (index in 8..13 && data.buttonType == 5) bytes[53] = (bytes[53].toInt() or (1 shl (index - 8))).toByte()
        }
        val left = dataArrayExtra[touchStickLeft]
        val right = dataArrayExtra[touchStickRight]
        // Byte 49 packs the left scale in bits 0-1, the right scale in bits 2-3 and the rotation
        // in bits 4-5, with 3 used when data is missing; left 1, right 3, rotation 1 gives 1|12|16
        // = 0x1d.
        bytes[49] = (((left?.scaleLevel ?: 3) and 3) or (((right?.scaleLevel ?: 3) and 3) shl 2) or ((rotation and 3) shl 4)).toByte()
        // Byte 50 packs the left stick's type bits in 0-1 and the right stick's in 2-3.
        bytes[50] = (stickTypeBits(left?.type) or (stickTypeBits(right?.type) shl 2) or (if (enableLT) 0x40 else 0)).toByte()
        mappingBytes = bytes
        saveCurrentData()
    }

    /**
     * Type 12 maps to 1, type 15 to 2, and any other type, including 11, to 0.
     */
    private fun stickTypeBits(type: Int?) = when (type) { 12 -> 1; 15 -> 2; else -> 0 }

    /** Keeps the current slot's bytes as its hex line; mapData gets every slot, blank ones as "a5" and zeros. */
    fun saveCurrentData() {
        // The list grows until dataIndex exists, so a slot past the loaded four can be written.
        while (editedDataString.size <= dataIndex) editedDataString.add("")
        // A packet of 3 bytes or fewer leaves the stored line as it was.
        if (mappingBytes.size > 3) {
            // Two lowercase hex digits per byte, so a 55-byte packet becomes 110 characters.
            editedDataString[dataIndex] = mappingBytes.joinToString("") { "%02x".format(it) }
        }
        slotReqFinal = dataIndex
        // A blank slot becomes "a5" followed by 96 zeros (49 bytes), so the sent list always has
        // an entry for every slot.
        mapData = ArrayList(editedDataString.map { if (it.isBlank()) "a5" + "0".repeat(96) else it })
    }

    fun applyMappingBytes() {
        inMapping = mappingBytes.copyOf()
        // Step 1 runs at once rather than being posted, so this must be called on the UI thread.
        DeferredAction(this, 1).run()
        for (v in mappingArray) {
            val data = dataArrayExtra[v] ?: continue
            // After the views are updated, the positions of the visible ones are read back from
            // their data.
            if (v.visibility == View.VISIBLE) buttonPositions[v.id] = floatArrayOf(data.posX, data.posY)
        }
    }

    fun updateMappingViews() = applyMappingBytes()

    fun reloadMappings() {
        val record = MappingDatabase.findMappingRecord(mappingId)
        for ((slot, column) in intArrayOf(4, 6, 8, 10).withIndex()) {
            // All four slots are overwritten from the record, which requires the four entries
            // filled in onCreate; only the current slot's bytes are reloaded, and a blank one
            // leaves mappingBytes as it was.
            editedDataString[slot] = if (record.size > column) record[column] else ""
        }
        if (editedDataString[dataIndex].isNotBlank()) mappingBytes = hexToBytes(editedDataString[dataIndex])
    }

    private fun clearMapping() {
        // Hidden views are not encoded, so the rebuilt packet keeps only the header and flag
        // bytes.
        for (v in mappingArray) v.visibility = View.INVISIBLE
        saveButtonSetting()
    }

    private fun hexToBytes(hex: String): ByteArray {
        // An odd-length string gets a last byte with a zero low nibble: "abc" gives 0xab, 0xc0.
        val bytes = ByteArray(hex.length / 2 + hex.length % 2)
        for (i in hex.indices step 2) {
            bytes[i / 2] = ((Character.digit(hex[i], 16) shl 4) + if (i + 1 < hex.length) Character.digit(hex[i + 1], 16) else 0).toByte()
        }
        return bytes
    }

    fun onButtonHeld(view: ImageView) = setButtonNormal(view)

    fun onStickHeld(view: ImageView) = setButtonStick(view)

    fun onGuideConfirmed() = refreshButtons()

    /** The action popup of a button: its position and One Touch / Touch & Release / Turbo, or a stick move. */
    fun setButtonNormal(button: ImageView) {
        val view = LayoutInflater.from(this).inflate(R.layout.popup_mapping_button, null)
        val editPosX = view.findViewById<EditText>(R.id.edit_pos_x)!!
        val editPosY = view.findViewById<EditText>(R.id.edit_pos_y)!!
        val actionGroup = view.findViewById<RadioGroup>(R.id.radioGroup_buttonaction)!!
        val stickGroup = view.findViewById<RadioGroup>(R.id.radioGroup_stick)!!
        // Indices 8-11 are the D-pad, which get the stick choices instead of the button actions.
        val isDpad = mappingArray.indexOf(button) in 8..11
        actionGroup.visibility = if (isDpad) View.GONE else View.VISIBLE
        stickGroup.visibility = if (isDpad) View.VISIBLE else View.GONE
        view.findViewById<CheckBox>(R.id.check_lock)!!.setOnCheckedChangeListener(ToggleLockListener(this, actionGroup))
        val fill = PositionFillClickListener(editPosX, this, button, editPosY, 1)
        view.findViewById<View>(R.id.button_position)!!.setOnClickListener(fill)
        // Called once here so the position fields are filled before the popup opens.
        fill.onClick(button)
        // Wrapped in a Ref so the yes and hide listeners share one marker reference.
        val target = Ref.ObjectRef<ImageView>()
        target.element = buttonDataMap[button]
        alertDialog = AlertDialog.Builder(this).setTitle(viewNames[button.id]).setView(view)
            .setPositiveButton(R.string.yes, ButtonActionDialogListener(editPosX, editPosY, this, button, target, actionGroup, stickGroup))
            .setNeutralButton(R.string.text_hide_button, DialogClickListener(button, target))
            .setNegativeButton(R.string.no, cancelClickListener)
            .setOnDismissListener(KeyMappingDismissListener(this, 0)).create()
        alertDialog?.show()
    }

    /** The stick popup: position, circle size (progress p gives (p+1)/4) and move or slide. */
    fun setButtonStick(button: ImageView) {
        val view = LayoutInflater.from(this).inflate(R.layout.popup_mapping_stick, null)
        val editPosX = view.findViewById<EditText>(R.id.edit_pos_x)!!
        val editPosY = view.findViewById<EditText>(R.id.edit_pos_y)!!
        val seek = view.findViewById<SeekBar>(R.id.seek_circle_size)!!
        val spinner = view.findViewById<Spinner>(R.id.spinner_stick)!!
        spinner.adapter = ArrayAdapter(this, android.R.layout.simple_spinner_item, resources.getStringArray(R.array.mapping_stick_options))
        val data = dataArrayExtra[button]
        // Without data the circle size starts at 3.
        seek.progress = data?.scaleLevel ?: 3
        // Spinner index 1 stands for type 15, and any other type for index 0.
        spinner.setSelection(if (data?.type == 15) 1 else 0)
        val fill = PositionFillClickListener(editPosX, this, button, editPosY, 0)
        view.findViewById<View>(R.id.button_position)!!.setOnClickListener(fill)
        fill.onClick(button)
        alertDialog = AlertDialog.Builder(this).setTitle(viewNames[button.id]).setView(view)
            .setPositiveButton(R.string.yes, StickSettingsDialogListener(editPosX, editPosY, this, button, seek, spinner))
            .setNegativeButton(R.string.no, cancelClickListener)
            .setOnDismissListener(KeyMappingDismissListener(this, 2)).create()
        alertDialog?.show()
    }
    // endregion

    // region save
    /**
     * Stores every slot in the local store, sends the picked ones to the pad (DeferredAction 9),
     * updates an uploaded mapping online, captures the screen and then runs [task].
     */
    fun saveMapping(task: Runnable) {
        val record = MappingDatabase.findMappingRecord(mappingId)
        // The row starts from the stored record, so columns this editor does not set (3, 5, 7, 9)
        // keep their old values.
        val row = Array(11) { if (it < record.size) record[it] else "" }
        row[0] = mappingId
        row[1] = gameName
        row[2] = targetPackageName
        for ((slot, column) in intArrayOf(4, 6, 8, 10).withIndex()) row[column] = editedDataString.getOrElse(slot) { "" }
        MappingDatabase.saveMappingData(row)
        // Step 9 sends the slots to the pad.
        runOnUiThread(DeferredAction(this, 9))
        // Only primary ids and ids starting with "k" are also written online.
        if (MappingDatabase.isPrimaryId(mappingId) || mappingId.startsWith("k")) {
            val map = HashMap<String, Any>()
            // The online copy uses the keys data0 to data3 for slots 0 to 3.
            for ((slot, column) in intArrayOf(4, 6, 8, 10).withIndex()) map["data$slot"] = row[column]
            sendMappingToServer(mappingId, map, null)
        }
        hasChanges = false
        // launch on Dispatchers.Main queues the block, so when called on the main thread, task
        // runs before the screenshot work begins.
        takeScreenshot()
        saveTrace?.stop()
        saveActionTrace?.stop()
        task.run()
    }

    fun takeScreenshot() {
        @Suppress("UNCHECKED_CAST")
        CoroutineScope(Dispatchers.Main).launch(block = ScreenshotTask(this, null) as suspend CoroutineScope.() -> Unit)
    }

    /** Writes the slots to the online copy of this mapping; MappingUploadHandler takes the result. */
    fun sendMappingToServer(oldId: String, map: MutableMap<String, Any>, runnable: Runnable?) {
        val user = Firebase.auth.currentUser
        // A missing or anonymous user produces a task that has already failed, and it goes to the
        // same completion handler.
        val task: Task<*> = if (user == null || user.isAnonymous) {
            Tasks.forException<Any>(Exception("err_anonymous_user"))
        } else {
            val db = Firebase.firestore
            // The first character of the id is dropped: "k123" becomes document mapping_list/123,
            // so oldId must be at least one character long.
            val doc = db.document("mapping_list/" + oldId.substring(1))
            doc.get().continueWithTask { snapshot ->
                if (!snapshot.result.exists()) throw Exception("err_not_found_table")
                // The user's per-device copy lives under the phone's model name, and the
                // transaction is given its document for this package.
                val models = db.collection("user_list/${user.uid}/models/${android.os.Build.MODEL}/mapping")
                db.runTransaction(MappingUpdateTransaction(doc, user.uid, map, models.document(targetPackageName), models, targetPackageName))
            }
        }
        @Suppress("UNCHECKED_CAST")
        (task as Task<Any?>).addOnCompleteListener(MappingUploadHandler(oldId, this, map, runnable) as com.google.android.gms.tasks.OnCompleteListener<Any?>)
    }

    fun showSaveResult(saved: Boolean) {
        // A failed save closes the editor instead of showing the result.
        if (saved) runOnUiThread(DeferredAction(this, 8)) else closeMapping()
    }

    fun onSaveFinished() = setActiveApp()

    fun resumeMapping() {
        // Editing resumes: state returns to 0 and steps 10 and 13 are queued in that order.
        mappingState = 0
        runOnUiThread(DeferredAction(this, 10))
        runOnUiThread(DeferredAction(this, 13))
    }

    /** Back to the game the hub launched, else back to the hub. */
    fun setActiveApp() {
        // Null when no launch intent exists for the package, such as an empty name; the editor
        // closes either way.
        val launch = packageManager.getLaunchIntentForPackage(targetPackageName)
        if (launch != null) startActivity(launch)
        closeEditor()
    }

    fun closeMapping() {
        // The state is set before step 17 is queued, so the step sees the editor as ended.
        mappingState = -1
        runOnUiThread(DeferredAction(this, 17))
    }

    fun closeEditor() {
        GamepadAdminList.defaultGamepad?.let {
            // Each listener is cleared only if it is still this screen, so a new owner of the pad
            // keeps its own.
            if (it.listener === this) it.listener = null
            if (it.touchListener === this) it.touchListener = null
        }
        finish()
    }
    // endregion

    companion object {
        /** A tap on a touch view selects it: its marker shows and the monitor names it. */
        @JvmStatic
        fun onMappingViewClick(activity: KeyMappingActivity, view: View) {
            activity.clearSelection()
            // Views outside mappingArray give -1, and then have no marker, so the method returns
            // here with the selection cleared.
            activity.selectedIndex = activity.mappingArray.indexOf(view)
            val marker = activity.buttonDataMap[view] ?: return
            // The marker takes the view's top-left corner, since both sit in the same root.
            marker.x = view.x
            marker.y = view.y
            marker.visibility = View.VISIBLE
            val data = activity.dataArrayExtra[view]
            // The monitor shows the button's name and its data's scale label, or the name alone
            // when the view has no data.
            activity.textMonitor.text = "${activity.viewNames[view.id]} - ${data?.scaleLabel ?: ""}"
            activity.textMonitor.visibility = View.VISIBLE
        }
    }
}
