/*
 * Shows a bottom sheet that edits one group of a gamepad's settings and keeps them in the shared
 * settingBytes array. The group depends on mode and the connection: a button's function with its
 * turbo or stick options, a remapping of ten buttons, or vibration strengths. onCreateView
 * inflates the layout. onViewCreated then binds the widgets, picks a panel, fills it from
 * settingBytes and opens the sheet. loadButtonOption builds the function list with enable flags
 * from firmware checks, selects the current function, and decodes the option byte into turbo
 * checkboxes or stick seek bars. The host must fill settingBytes before the view is created,
 * because onViewCreated reads it at once.
 */
package gamepad2

import android.content.res.Configuration
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.CheckedTextView
import android.widget.GridLayout
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.tellaren.shaksapp.R
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetBehavior.BottomSheetCallback
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

/**
 * ButtonOptionDialogFragment is a Fragment class for displaying a dialog to configure the options of gamepad buttons.
 * The defaults give the no-argument constructor that the framework uses to re-create the sheet
 * after a rotation or a restore; such a sheet has no pad and shows no settings.
 */
class ButtonOptionDialog(@JvmField val deviceProfile: Gamepad? = null, @JvmField val mode: Int = 0) :
    BottomSheetDialogFragment() {
    /**
     * Contract for receiving a complete settings array after a change; the whole array is passed,
     * not a delta.
     */
    interface SettingsCallback {
        fun onSettingsChanged(settings: ByteArray)
    }

    lateinit var mainLayout: NestedScrollView
    /**
     * Receiver for changed settings; it stays null unless the host assigns one.
     */
    @JvmField var settingsCallback: SettingsCallback? = null
    /**
     * Shared settings buffer whose layout depends on mode and link. Bluetooth mode 0 holds
     * function and option at [1],[2]; mode 1 at [3],[4]; USB mode 0 at [0],[1]. Mode 2 holds ten
     * spinner positions at [3..12], and mode 3 holds six strengths at [3..8] and two trigger flags
     * at [9],[10]. The empty default makes the unguarded reads in modes 0 and 1 throw
     * ArrayIndexOutOfBoundsException.
     */
    @JvmField var settingBytes = byteArrayOf()
    lateinit var title: TextView
    lateinit var layoutFunction: LinearLayout
    lateinit var selectOption: RecyclerView
    lateinit var selectOptionDesc: TextView
    lateinit var optionTurbo: RecyclerView
    lateinit var optionSniper: LinearLayout
    lateinit var seekBarSniperLeft: SeekBar
    lateinit var seekBarSniperRight: SeekBar
    lateinit var textSniperLeft: TextView
    lateinit var textSniperRight: TextView
    /**
     * Assigned only inside loadButtonOption; reading it before that throws
     * UninitializedPropertyAccessException.
     */
    lateinit var adapterKeyFunc: OptionListAdapter
    lateinit var adapterTurbo: OptionListAdapter
    lateinit var buttonChangeFunction: Button
    lateinit var layoutButtonChange: GridLayout
    /**
     * The ten spinners take positions from settingBytes[3..12] in the order A, B, X, Y, LB, RB,
     * LT, RT, Start, Select, which differs from the declaration order here.
     */
    lateinit var spinnerA: Spinner
    lateinit var spinnerB: Spinner
    lateinit var spinnerX: Spinner
    lateinit var spinnerY: Spinner
    lateinit var spinnerLB: Spinner
    lateinit var spinnerLT: Spinner
    lateinit var spinnerRB: Spinner
    lateinit var spinnerRT: Spinner
    lateinit var spinnerStart: Spinner
    lateinit var spinnerSelect: Spinner
    lateinit var layoutVibration: LinearLayout
    /**
     * Strength bars whose max of 175 is set in onViewCreated; progressToByte and byteToProgress
     * convert their values.
     */
    lateinit var vibrateA: SeekBar
    lateinit var vibrateB: SeekBar
    lateinit var vibrateX: SeekBar
    lateinit var vibrateY: SeekBar
    lateinit var vibrateLB: SeekBar
    lateinit var vibrateRB: SeekBar
    /**
     * The trigger vibration is an on/off toggle, stored as zero or non-zero, rather than a
     * strength.
     */
    lateinit var vibrateLT: CheckedTextView
    lateinit var vibrateRT: CheckedTextView
    lateinit var buttonDefault: Button
    /**
     * This order is the row order of the function list; a row's index here is the position passed
     * to adapterKeyFunc.selectOne, so reordering moves selections and enable flags together.
     */
    private val functionOptions = arrayListOf(
        R.string.opt_none,
        R.string.opt_turbo,
        R.string.opt_stick_sensitivity,
        R.string.opt_mouse,
        R.string.opt_change_stick,
        R.string.opt_screenshot,
        R.string.opt_camera_volumeup,
        R.string.opt_volume_down,
        R.string.opt_callbutton,
        R.string.opt_homebutton,
        R.string.opt_backbutton
    )
    /**
     * Only logs state changes and slides; it does not alter the sheet.
     */
    private val sheetCallback: BottomSheetCallback = SheetCallback()
    /**
     * A two-bit stick field v gives level maxStickLevel - v, so fields 0..3 become levels 3..0 and
     * bar progress 3..0.
     */
    @JvmField val maxStickLevel = 3
    /**
     * Opens the function list and hides the button that opened it; resetOptionView undoes both.
     */
    private val changeFunctionClick = View.OnClickListener {
        mainLayout.fullScroll(View.FOCUS_UP)
        selectOption.visibility = View.VISIBLE
        buttonChangeFunction.visibility = View.GONE
    }
    /**
     * Built once, so the save button always gets this same listener instance, created with the
     * fragment and code 1.
     */
    private val saveClick = ButtonOptionClickListener2(this, 1)

    /**
     * Zero stays zero, and any other progress is shifted up by 80. For example, 20 gives 100, and
     * the maximum 175 gives 255, which toByte stores as -1 (0xFF).
     */
    fun progressToByte(seekBar: SeekBar): Byte {
        return (if (seekBar.progress == 0) 0 else seekBar.progress + 80).toByte()
    }

    /**
     * Inverse of progressToByte, so a stored zero returns zero and other values are shifted down
     * by 80.
     */
    fun byteToProgress(value: Byte): Int {
        return when (value) {
            0x00.toByte() -> 0
            else -> {
                // Kotlin bytes are signed, so 0xFF arrives as -1; adding 256 gives 255, and 255 -
                // 80 gives progress 175.
                var prog = value.toInt()
                if (prog < 0) {
                    prog += 256
                }
                prog -= 80
                prog
            }
        }
    }

    /**
     * Scrolls to the bottom so the option panel below the list comes into view.
     */
    fun resetOptionView() {
        mainLayout.fullScroll(View.FOCUS_DOWN)
        selectOption.visibility = View.GONE
        buttonChangeFunction.visibility = View.VISIBLE
    }

    /**
     * Maps progress 0..3 to 25..100% in steps of 25; for example, progress 2 shows 75%.
     */
    fun updateRightStickText(progress: Int) {
        val sniperRightText = getString(R.string.opt_stick_r_value)
        val mouseSensitivity = (progress + 1) * 25
        textSniperRight.text = "$sniperRightText: $mouseSensitivity%"
    }

    fun updateLeftStickText(progress: Int) {
        val sniperLeftText = getString(R.string.opt_stick_l_value)
        val mouseSensitivity = (progress + 1) * 25
        textSniperLeft.text = "$sniperLeftText: $mouseSensitivity%"
    }

    /**
     * Fills the function panel from a function byte and its option byte. Both are read as unsigned
     * where they index resources, and the option byte is decoded only for functions 3 and 5.
     */
    fun loadButtonOption(function: Byte, option: Byte) {
        title.setText(R.string.menu_set_option_button)
        layoutFunction.visibility = View.VISIBLE
        val recentValues = ArrayList<Boolean?>()
        val options = ArrayList<String?>()
        // With no profile the status is 0, so the fixed enable rules below apply.
        val deviceStatus: Byte = deviceProfile?.status ?: 0
        // Functions the device firmware supports
        val supportedFunctions = (if (deviceProfile == null) null else {
            val channel = deviceProfile.channel
            val voltage = deviceProfile.voltage
            val updateResId = deviceProfile.firmwareVersion
            val functions = arrayListOf(R.string.opt_none)
            // The last argument, 999999, lies outside 190000 until 900000 (the upper bound is
            // excluded), so a result equal to it enables none of these functions.
            if (GamepadBrands.getFirmwareInt(channel, voltage, "fwTurbo", 999999) in 190000 until 900000) {
                functions.addAll(
                    arrayListOf(R.string.opt_turbo, R.string.opt_stick_sensitivity, R.string.opt_mouse)
                )
            }
            if (GamepadBrands.isScreenshotSupported(channel, voltage, updateResId)) {
                functions.addAll(arrayListOf(R.string.opt_change_stick, R.string.opt_screenshot))
            }
            if (GamepadBrands.getFirmwareInt(channel, voltage, "fwTurbo", 999999) in 190000 until 900000) {
                functions.add(R.string.opt_camera_volumeup)
            }
            if (GamepadBrands.isScreenshotSupported(channel, voltage, updateResId)) {
                functions.add(R.string.opt_volume_down)
            }
            if (GamepadBrands.getFirmwareInt(channel, voltage, "fwTurbo", 999999) in 190000 until 900000) {
                functions.add(R.string.opt_callbutton)
            }
            if (GamepadBrands.isScreenshotSupported(channel, voltage, updateResId)) {
                functions.addAll(arrayListOf(R.string.opt_homebutton, R.string.opt_backbutton))
            }
            functions
        }) ?: arrayListOf(R.string.opt_none)
        Log.i(TAG, "checkGameOptions: MODE: " + (deviceProfile?.status) + " = 1 -> " + (deviceStatus.toInt() == 1))
        // Builds two parallel lists in functionOptions order: row labels and whether each row is
        // enabled.
        for (i in functionOptions.indices) {
            var optionState = false
            val optionNumber = functionOptions[i]
            // Status 1 enables exactly the functions the firmware checks added; order in
            // supportedFunctions does not matter, only membership.
            if (deviceStatus.toInt() == 1) {
                for (j in supportedFunctions.indices) {
                    if (supportedFunctions[j] == optionNumber) {
                        optionState = true
                    }
                }
            } else {
                // Without status 1, none, turbo and stick sensitivity stay enabled. Change-stick
                // is enabled only for up-to-date firmware, and every other row is disabled.
                when (optionNumber) {
                    R.string.opt_none, R.string.opt_stick_sensitivity, R.string.opt_turbo -> optionState =
                        true
                    R.string.opt_change_stick -> optionState = deviceProfile?.isFirmwareUpToDate() == true
                    else -> {}
                }
            }
            options.add(resources.getString(optionNumber))
            recentValues.add(optionState)
        }

        // One checkbox per entry of the turbo resource array; setChecked below supplies eight
        // flags, one per option bit.
        val chargeMethods = resources.getStringArray(R.array.turbo_button_list)
        val selectedOptions = chargeMethods.toMutableList()
        val turboOptions = ArrayList(selectedOptions)
        val listener = TurboCheckListener(this)
        adapterTurbo = OptionListAdapter(
            turboOptions,
            R.layout.checkbox_item_multiple,
            true,
            listener
        )
        // Attached before the stick bars are filled further down, so setting their progress also
        // reaches these listeners.
        seekBarSniperLeft.setOnSeekBarChangeListener(SeekBarValueListener(this))
        seekBarSniperRight.setOnSeekBarChangeListener(SeekBarRangeListener(this))

        // The enable flags travel with the labels into the adapter, together with the selection
        // listener.
        if (options.size > 0) {
            val listener = OptionSelectListener(options, this)
            adapterKeyFunc = OptionListAdapter(
                options,
                android.R.layout.simple_list_item_single_choice,
                recentValues,
                listener
            )
            selectOption.setAdapter(adapterKeyFunc)
        } else {
            for (i in functionOptions.indices) {
                val optionNumber = functionOptions[i]
                val optionState = optionNumber == R.string.opt_none
                options.add(resources.getString(optionNumber))
                recentValues.add(optionState)
            }
            adapterKeyFunc = OptionListAdapter(
                options,
                android.R.layout.simple_list_item_single_choice
            )
            selectOptionDesc.setText(R.string.text_device_unavailable)
        }
        Log.i(
            TAG,
            "setFunctionData: Load Result: OPTION: " + (function.toInt() and 0xff) + " - Type: " +
                    (option.toInt() and 0xff).toString(2)
        )
        // The function byte is masked to 0..255 and indexes both resource arrays; e.g. byte -1
        // becomes index 255, so the arrays must reach every index a device can send.
        selectOptionDesc.text =
            resources.getStringArray(R.array.o_button_description_list)[function.toInt() and 0xff]
        val gameKeyCode = resources.getStringArray(R.array.o_button_list)[function.toInt() and 0xff]
        // Matches by label text, not by id. If no row's text equals the resource entry, nothing is
        // selected and the turbo and stick panels keep their visibility.
        for ((positionCount, optionNumber) in functionOptions.withIndex()) {
            val rowOption = getString(optionNumber)
            if (rowOption == gameKeyCode) {
                optionTurbo.visibility = View.GONE
                optionSniper.visibility = View.GONE
                adapterKeyFunc.selectOne(positionCount)
                Log.i(TAG, "setFunctionData: $positionCount - $gameKeyCode")
                break
            }
        }
        // Function 3 shows the turbo checkboxes with a list that is not expanded.
        if (function.toInt() == 3) {
            resetOptionView()
            title.setText(R.string.opt_turbo)
            optionTurbo.visibility = View.VISIBLE
            optionSniper.visibility = View.GONE
            // Four columns in landscape and two in portrait replace the four-column grid set in
            // onViewCreated.
            val spanCount = if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) 4 else 2
            optionTurbo.layoutManager =
                GridLayoutManager(requireContext(), spanCount)
            // Option 0 checks all eight boxes; otherwise bit i checks box i, so 0x05 checks the
            // first and third.
            adapterTurbo.setChecked(
                if (option.toInt() == 0) booleanArrayOf(
                    true,
                    true,
                    true,
                    true,
                    true,
                    true,
                    true,
                    true
                ) else
                    booleanArrayOf(
                        option.toInt() and 0x1 == 0x1,
                        option.toInt() and 0x2 == 0x2,
                        option.toInt() and 0x4 == 0x4,
                        option.toInt() and 0x8 == 0x8,
                        option.toInt() and 0x10 == 0x10,
                        option.toInt() and 0x20 == 0x20,
                        option.toInt() and 0x40 == 0x40,
                        option.toInt() and 0x80 == 0x80
                    )
            )
            // Writes the option back into the slot it was read from. Zero becomes 0xFF, all eight
            // bits set, matching the all-checked view.
            if (deviceProfile != null && deviceProfile.isBluetoothConnected) {
                when (mode) {
                    1 -> settingBytes[4] =
                        if (option.toInt() == 0) 0xff.toByte() else option
                    0 -> settingBytes[2] =
                        if (option.toInt() == 0) 0xff.toByte() else option
                }
            }
            // The USB layout keeps the option at slot 1 and only mode 0 is used there.
            if (deviceProfile != null
                && deviceProfile.isUsbConnected
                && mode == 0
            ) {
                settingBytes[1] = if (option.toInt() == 0) 0xff.toByte() else option
            }
            // The adapter is attached only after its checks are set.
            optionTurbo.adapter = adapterTurbo
        } else if (function.toInt() == 5) {
            showStickSensitivity()
            resetOptionView()
            // Bits 4-5 hold the left field and bits 0-1 the right. For example, 0x12 gives fields
            // 1 and 2, so left level 2 (75%) and right level 1 (50%).
            val baseOption = (option.toInt() and 0x30) shr 4
            val rightOption = option.toInt() and 0x3
            val leftLevel = maxStickLevel - baseOption
            val rightLevel = maxStickLevel - rightOption
            Log.i(TAG, "setStickChanged: Value: " + option.toInt().toString(16) + " - left: " + leftLevel + " - right: " + rightLevel)
            updateLeftStickText(leftLevel)
            seekBarSniperLeft.progress = leftLevel
            updateRightStickText(rightLevel)
            seekBarSniperRight.progress = rightLevel
        }
    }

    /**
     * Switches the title and shows the stick panel instead of the turbo list.
     */
    fun showStickSensitivity() {
        title.setText(R.string.opt_stick_sensitivity)
        optionSniper.visibility = View.VISIBLE
        optionTurbo.visibility = View.GONE
        resetOptionView()
    }

    /**
     * Every lateinit widget is bound before the mode branch, since loadButtonOption and the other
     * panels use them.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Get the widgets reference from XML layout
        mainLayout = view.findViewById(R.id.main_layout)
        title = view.findViewById(R.id.title)
        layoutFunction = view.findViewById(R.id.option_function)
        selectOption = view.findViewById(R.id.recycler_first_option)
        val orientation = resources.configuration.orientation
        // Two columns in landscape, a single list otherwise.
        selectOption.layoutManager = if (orientation == Configuration.ORIENTATION_LANDSCAPE) GridLayoutManager(context, 2) else LinearLayoutManager(context)
        selectOptionDesc = view.findViewById(R.id.option_message)
        optionTurbo = view.findViewById(R.id.recycler_second_option)
        optionTurbo.layoutManager = GridLayoutManager(context, 4)
        optionSniper = view.findViewById(R.id.layout_stick_calibration)
        seekBarSniperLeft = view.findViewById(R.id.seekbar_left_stick)
        seekBarSniperRight = view.findViewById(R.id.seekbar_right_stick)
        textSniperLeft = view.findViewById(R.id.label_left_stick_value)
        textSniperRight = view.findViewById(R.id.label_right_stick_value)
        buttonChangeFunction = view.findViewById(R.id.button_change_function)
        buttonChangeFunction.setOnClickListener(changeFunctionClick)
        layoutButtonChange = view.findViewById(R.id.option_button_change)
        // The remapping grid gets two columns in landscape, one in portrait.
        layoutButtonChange.columnCount = if (orientation == Configuration.ORIENTATION_LANDSCAPE) 2 else 1
        spinnerA = view.findViewById(R.id.spinnerA)
        spinnerB = view.findViewById(R.id.spinnerB)
        spinnerX = view.findViewById(R.id.spinnerX)
        spinnerY = view.findViewById(R.id.spinnerY)
        spinnerLB = view.findViewById(R.id.spinnerLB)
        spinnerRB = view.findViewById(R.id.spinnerRB)
        spinnerLT = view.findViewById(R.id.spinnerLT)
        spinnerRT = view.findViewById(R.id.spinnerRT)
        spinnerStart = view.findViewById(R.id.spinnerStart)
        spinnerSelect = view.findViewById(R.id.spinnerSelect)
        layoutVibration = view.findViewById(R.id.option_vibration)
        vibrateA = view.findViewById(R.id.vibrateA)
        vibrateB = view.findViewById(R.id.vibrateB)
        vibrateX = view.findViewById(R.id.vibrateX)
        vibrateY = view.findViewById(R.id.vibrateY)
        vibrateLB = view.findViewById(R.id.vibrateLB)
        vibrateLT = view.findViewById(R.id.vibrateLT)
        vibrateRB = view.findViewById(R.id.vibrateRB)
        vibrateRT = view.findViewById(R.id.vibrateRT)
        // With progressToByte, a bar at 175 stores 255, the largest byte value.
        vibrateA.max = 175
        vibrateB.max = 175
        vibrateX.max = 175
        vibrateY.max = 175
        vibrateLB.max = 175
        vibrateRB.max = 175
        // Each listener gets this fragment and an integer code: 2 and 3 for the trigger toggles, 4
        // cancel, 5 and 6 for the default buttons.
        vibrateLT.setOnClickListener(ButtonOptionClickListener2(this, 2))
        vibrateRT.setOnClickListener(ButtonOptionClickListener2(this, 3))
        val cancel = view.findViewById<Button>(R.id.button_cancel)
        cancel.setOnClickListener(ButtonOptionClickListener2(this, 4))
        val save = view.findViewById<Button>(R.id.button_save)
        save.setOnClickListener(saveClick)
        buttonDefault = view.findViewById(R.id.button_default)
        // Over Bluetooth the mode picks the panel: 0 or 1 button function, 2 remapping, 3
        // vibration; any other mode dismisses the sheet.
        if (deviceProfile != null && deviceProfile.isBluetoothConnected) {
            when (mode) {
                // Mode 1 keeps its function and option at [3],[4], the slots loadButtonOption
                // writes back to.
                1 -> loadButtonOption(settingBytes[3], settingBytes[4])
                2 -> {
                    // Same array as settingBytes, not a copy, so writes through either name change
                    // both.
                    val keyCodes = settingBytes
                    title.setText(R.string.text_change_button)
                    layoutButtonChange.visibility = View.VISIBLE
                    buttonDefault.visibility = View.VISIBLE
                    buttonDefault.setOnClickListener(ButtonOptionClickListener2(this, 5))
                    // One adapter instance serves all ten spinners, so every spinner offers the
                    // same list.
                    val adapter = ArrayAdapter(
                        requireContext(),
                        R.layout.spinner_center_text,
                        resources.getStringArray(R.array.changeable_button_list)
                    )
                    spinnerA.adapter = adapter
                    spinnerB.adapter = adapter
                    spinnerX.adapter = adapter
                    spinnerY.adapter = adapter
                    spinnerLB.adapter = adapter
                    spinnerRB.adapter = adapter
                    spinnerLT.adapter = adapter
                    spinnerRT.adapter = adapter
                    spinnerStart.adapter = adapter
                    spinnerSelect.adapter = adapter
                    // Bytes 3..12 are spinner positions. If the array is too short, or any call
                    // throws, every spinner falls back to the defaults below.
                    try {
                        spinnerA.setSelection(keyCodes[3].toInt())
                        spinnerB.setSelection(keyCodes[4].toInt())
                        spinnerX.setSelection(keyCodes[5].toInt())
                        spinnerY.setSelection(keyCodes[6].toInt())
                        spinnerLB.setSelection(keyCodes[7].toInt())
                        spinnerRB.setSelection(keyCodes[8].toInt())
                        spinnerLT.setSelection(keyCodes[9].toInt())
                        spinnerRT.setSelection(keyCodes[10].toInt())
                        spinnerStart.setSelection(keyCodes[11].toInt())
                        spinnerSelect.setSelection(keyCodes[12].toInt())
                    } catch (exception: Exception) { // Load default setting
                        // The default maps the spinners in order to positions 0..9.
                        spinnerA.setSelection(0)
                        spinnerB.setSelection(1)
                        spinnerX.setSelection(2)
                        spinnerY.setSelection(3)
                        spinnerLB.setSelection(4)
                        spinnerRB.setSelection(5)
                        spinnerLT.setSelection(6)
                        spinnerRT.setSelection(7)
                        spinnerStart.setSelection(8)
                        spinnerSelect.setSelection(9)
                    }
                }
                // Bluetooth mode 0 reads the function at [1] and the option at [2].
                0 -> {
                    val optionByte1 = settingBytes[1]
                    val optionByte2 = settingBytes[2]
                    loadButtonOption(optionByte1, optionByte2)
                }
                // Vibration panel; its default button gets code 6.
                3 -> {
                    val vData = settingBytes
                    title.setText(R.string.text_button_vibration)
                    layoutVibration.visibility = View.VISIBLE
                    buttonDefault.visibility = View.VISIBLE
                    buttonDefault.setOnClickListener(ButtonOptionClickListener2(this, 6))
                    try {
                        vibrateA.progress = byteToProgress(vData[3])
                        vibrateB.progress = byteToProgress(vData[4])
                        vibrateX.progress = byteToProgress(vData[5])
                        vibrateY.progress = byteToProgress(vData[6])
                        vibrateLB.progress = byteToProgress(vData[7])
                        vibrateRB.progress = byteToProgress(vData[8])
                        // Any non-zero byte turns the trigger vibration on.
                        vibrateLT.isChecked = vData[9] != 0.toByte()
                        vibrateRT.isChecked = vData[10] != 0.toByte()
                    } catch (e: Exception) { // Load default setting
                        vibrateA.progress = 0
                        vibrateB.progress = 0
                        vibrateX.progress = 0
                        vibrateY.progress = 0
                        vibrateLB.progress = 0
                        vibrateRB.progress = 0
                        vibrateLT.isChecked = true
                        vibrateRT.isChecked = true
                    }
                }
                else -> dismiss()
            }
        }
        // Checked separately from Bluetooth, so if both flags are true in mode 0 the panel loads
        // twice and the USB slots [0],[1] win.
        if (deviceProfile != null && deviceProfile.isUsbConnected) {
            if (mode == 0) {
                val optionByte0 = settingBytes[0]
                val optionByte1 = settingBytes[1]
                loadButtonOption(optionByte0, optionByte1)
            } else {
                // USB supports only mode 0; any other mode shows an error and closes the sheet.
                Toast.makeText(
                    requireContext(),
                    R.string.text_error_not_support_devices,
                    Toast.LENGTH_LONG
                ).show()
                dismiss()
            }
        }
        // BottomSheetDialogFragment creates a BottomSheetDialog by default, which this cast relies
        // on.
        val bottomSheetDialog =
            dialog as BottomSheetDialog
        val behavior = bottomSheetDialog.behavior

        run {
            // Configure the sheet and register the state callback
            behavior.setFitToContents(true)
            behavior.isDraggable = true
            // 3 is BottomSheetBehavior's expanded state, so the sheet opens fully instead of
            // peeking.
            behavior.state = 3
            // Registers the logging callback after the sheet state is set.
            behavior.addBottomSheetCallback(sheetCallback)
        }
    } // end of onViewCreated()

    /**
     * Inflates without attaching to the container, since the dialog hosts the view; onViewCreated
     * then binds it.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_button_option_list_dialog, container, false)
    }

    /**
     * This class takes care of the BottomSheet Behavior callback responses.
     */
    class SheetCallback : BottomSheetCallback() {
        /**
         * Logs each new sheet state for debugging.
         */
        override fun onStateChanged(bottomSheet: View, newState: Int) {
            Log.d(TAG, "changeStateCallback-onStateChanged: $newState")
        }

        /**
         * Logs the slide offset on every movement of the sheet.
         */
        override fun onSlide(bottomSheet: View, slideOffset: Float) {
            Log.d(TAG, "changeStateCallback-onSlide: $slideOffset")
        }
    } // end of SheetCallback

    companion object {
        /**
         * Log tag shared by the fragment and its sheet callback.
         */
        private const val TAG = "ButtonOptionDialogFragment"
    }
}
