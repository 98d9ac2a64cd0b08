/*
 * Runs a gamepad firmware install as a numbered status machine. setInstallStatus records the
 * status and saves it to shared preferences once it is past connecting. It then either runs
 * checkInstallStatus, which acts on the current status, or defers that call through recheckTask.
 * Gamepad callbacks (onLog, onConnected, onBatteryChanged, onDisconnected) and a Bluetooth ACL
 * receiver registered in onResume move the status forward as device events arrive. Runnables are
 * queued on one main-looper Handler, and each newScope call cancels coroutines started under the
 * previous Job. Status, target version and address survive recreation through saved instance state
 * and restart intent extras.
 */
package com.tellaren.shaksapp.firmware

import android.Manifest
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity

import com.tellaren.shaksapp.R

import com.dordavel.channel.plugin.android.ChannelIO

import java.io.File

import app.dispatch2.DispatchTask
import app.dispatch2.FirmwareButtonClickListener
import app.dispatch2.FirmwareDialogClickListener
import app.dispatch2.readFirmwareFile
import app.dispatch2.setFirmwareFile
import app.dispatch2.FirmwareState
import app.dispatch2.FirmwareUpdateTask
import app.dispatch2.checkFirmwareFromWebAsync
import app.dispatch2.InstallFirmwareCoroutine

import app.listeners.AppLogger
import app.listeners.ErrorLogger

import app.tasks.TaskRunnable

import gamepad.GamepadCallbacks
import gamepad.GamepadCore

import gamepad2.Gamepad
import gamepad2.GamepadAdminList
import gamepad2.GamepadBrands

import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.crashlytics.ktx.crashlytics
import com.google.firebase.ktx.Firebase

import kotlin.math.max
import kotlin.math.min

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Holds the update flow's state in plain fields shared by the lifecycle methods, gamepad
 * callbacks, runnables and coroutines below.
 */
@Suppress("StaticFieldLeak")
class FirmwareUpdateActivity: AppCompatActivity(), GamepadCallbacks {
	/**
	 * The one popup this activity tracks; needPowerTask, finishUpdate, setInstallStatus,
	 * closeActivity and onDestroy dismiss it.
	 */
	@JvmField var dialog: AlertDialog? = null
	lateinit var progressBar: ProgressBar
	lateinit var textViewMessage: TextView
	lateinit var buttonRestart: Button
	lateinit var buttonClose: Button
	lateinit var buttonStop: Button
	lateinit var imageStatus: ImageView
	/**
	 * Running byte count for progress logs: the -106 log event adds to it and the -123 event
	 * overwrites it.
	 */
	private var sentBytes: Int = 0
	/**
	 * Target firmware version, copied from FirmwareState.statusCode at the prompt step and
	 * restored from saved state; stays 0 until then.
	 */
	@JvmField var fwVersion: Int = DEFAULT_RESULT

	lateinit var sharedPreferences: SharedPreferences
	private var bluetoothReceiver: BroadcastReceiver? = null

	lateinit var gamepad: Gamepad
	lateinit var context: Context
	/**
	 * Read from the fw_reinstall extra at status 0; it skips the version query while connecting
	 * and picks the reinstall wording for the prompt.
	 */
	private var reinstall = false
	/**
	 * Bound to the main looper, so every runnable posted here runs on the UI thread.
	 */
	@JvmField val handler = Handler(Looper.getMainLooper())
	/**
	 * Parent job of the coroutine scopes; newScope swaps it, and setInstallStatus checks it to
	 * choose between an immediate and a deferred check.
	 */
	private var job = Job()
	/**
	 * Bluetooth address of the gamepad; it is assigned only while blank, so the first value from
	 * saved state or the intent is kept.
	 */
	@JvmField var targetAddress = ""


	/**
	 * STATUS of this Activity.
	 *  - Recognize step of update firmware.
	 *
	 * statusInitial: Initialize, receive intent
	 * statusPromptInstall: Complete receiving data, checking firmware update
	 * statusConnecting: gamepad connecting...
	 * statusRecheck: battery check
	 * statusDisconnected: firmware installing...
	 * statusConnected: waiting connection after finish installing.
	 * statusFinished: Complete install.
	 *
	 */
	private val statusInitial = 1
	/**
	 * Values rise in flow order, so checks such as status >= statusConnected or
	 * statusConnected..statusFinished select the later steps.
	 */
	@JvmField val statusPromptInstall = 2
	@JvmField val statusConnecting = 3
	@JvmField val statusRecheck = 4
	@JvmField val statusDisconnected = 5
	@JvmField val statusConnected = 6
	@JvmField val statusFinished = 7
	/**
	 * 0 means not started; checkInstallStatus then reads the intent extras to pick the first real
	 * status.
	 */
	@JvmField var status: Int = 0
	@JvmField var autoRetry = true

	/**
	 * Re-check the Status.
	 * @see checkInstallStatus
	 */
	@JvmField val recheckTask = Runnable {
		// Posted at creation, 5 minutes later, 100 ms after a configuration change, and 1 s after
		// a deferred setInstallStatus.
		Log.i(TAG, "run: recheckStatus - $status")
		checkInstallStatus()
		// Clears the indeterminate spinner once the check has been dispatched.
		progressBar.isIndeterminate = false
	}

	/**
	 * open a popup and show "turn on charge. need to charge for continue."
	 */
	private var needPowerTask = Runnable {
		Log.i(TAG, "run: needPower")
		imageStatus.setImageResource(R.drawable.ic_battery_charge)
		progressBar.isIndeterminate = false
		textViewMessage.text = resources.getString(R.string.text_firmware_need_power)
		// Any earlier popup is dismissed and dropped first, so only the power popup is referenced
		// afterwards.
		dialog?.let {
			it.dismiss()
			dialog = null
		}
		dialog = AlertDialog.Builder(context).run {
			setCancelable(false)
			setIcon(R.drawable.ic_baseline_cloud_download_24)
			setTitle(R.string.firmware_update)
			setMessage(R.string.text_firmware_need_power)
			// OK runs CloseDialogListener, which dismisses the popup and calls closeActivity, so a
			// low battery ends the update.
			setPositiveButton(android.R.string.ok, CloseDialogListener(this@FirmwareUpdateActivity))
			create()
		}
		dialog?.show()
	}

	/**
	 * Shows the restart button; onDisconnected and finishUpdate remove it from the handler before
	 * posting or finishing, so at most one copy stays queued.
	 */
	private val reconnectTask = Runnable {
		Log.w(TAG, "ReconnectGamepadConnection: Device is not found.")
		textViewMessage.setText(R.string.text_error_please_reconnect_gamepad)
		buttonRestart.setOnClickListener(RestartClickListener(this))
		buttonRestart.visibility = View.VISIBLE
	}

	/**
	 * Call by success install firmware.
	 * @see checkInstallStatus
	 */
	internal fun finishUpdate() {
		Firebase.crashlytics.log("INFO: $TAG: FinishUpdate")
		// The install is done, so a queued reconnect prompt must not appear afterwards.
		handler.removeCallbacks(reconnectTask)
		if (dialog?.isShowing == true) {
			Firebase.crashlytics.log("INFO: $TAG: Now Showing Popup.")
			dialog?.dismiss()
		}
		handler.post(FirmwareUpdateTask(this, 7))

		// Vibrates for 200 ms and blocks for 250 ms (200 + 50) before stopping; an uninitialised
		// lateinit gamepad throws and is only logged.
		val vibrationTime: Long = 200
		try {
			gamepad.setVibration(vibrationTime.toInt(), vibrationTime.toInt())
			SystemClock.sleep(vibrationTime + 50)
			gamepad.setVibration(0, 0)
		} catch (e: Exception) {
			Firebase.crashlytics.log("INFO: $TAG: finishUpdate: Maybe re-open application.")
		}
	}

	fun closeActivity() {
		unregisterBluetoothReceiver()
		dialog?.dismiss()
		// commit writes synchronously; if it returns false the method returns here, with the
		// receiver already unregistered and the dialog dismissed, but the gamepad stays connected
		// and the activity stays open.
		sharedPreferences
			.edit()
			.remove("FWUpdate")
			.remove("targetAddress")
			.remove("fwFilePath")
			.remove("fwFileLocal")
			.commit()
			.let { complete ->
				if (!complete) return
			}
		Firebase.crashlytics.log("INFO: $TAG: CloseActivity: ")
		try {
			// Detaches this activity as listener before disconnecting; the lateinit gamepad throws
			// if connectGamepad never found one.
			gamepad.listener = null
			gamepad.disconnect()
		} catch (e: Exception) {
			"closeActivity: No Gamepad. || e:${e.message}".let {
				Firebase.crashlytics.log("INFO: $TAG: $it")
			}
		}
		finish()
	}

	/**
	 * Connecting to gamepad.
	 * Set this activity to gamepad event listener.
	 */
	internal fun connectGamepad(address: String?) {
		// A null address is looked up as ""; when no gamepad is found, gamepad stays uninitialised
		// and the no-gamepad message is shown.
		GamepadAdminList.getGamepad(address ?: "")?.let {
			gamepad = it
			it.listener = this
		} ?: let {
			Firebase.crashlytics.log("INFO: $TAG: onCreate: Not Found Gamepad.")
			showMessageResource(R.string.text_no_gamepad_description)
		}
	}

	/**
	 * after receive log, check firmware update status.
	 * @see checkInstallStatus
	 */
	override fun onLog(priority: Int, tag: String, msg: String) {
		// Every log is forwarded. Only FIRMWARE_TAG messages are tested against event codes, by
		// prefix in this order, and the first match wins.
		AppLogger.logByPriority(priority, tag, msg)
		if (tag == FIRMWARE_TAG) {
			// Only this event also requires ERROR priority; a non-error -115 message falls through
			// to the later tests.
			if (priority == Log.ERROR && msg.containsLogEvent((-115).toByte())) {
				handler.post(needPowerTask)
			} else if (msg.containsLogEvent((-113).toByte())) {
				AppLogger.logInfo(tag, "Firmware Upgrade Success")
				gamepad.queryFirmwareVersion(true)
			} else if (msg.containsLogEvent((-107).toByte())) {
				AppLogger.logInfo(tag, "FirmwareInstalled")
				gamepad.firmwareVersion = 0x01
				runOnUiThread(FirmwareUpdateTask(this, 4))
			} else if (msg.containsLogEvent((-106).toByte())) {
				// Parses the text after "Send: " (6 characters) and adds it, e.g. sentBytes 1024
				// with "... Send: 512" gives 1536; non-numeric text throws NumberFormatException.
				AppLogger.logInfo(tag, "SendingFirmware: %d/%d".format(msg.substring(msg.indexOf("Send: ") + 6).toInt().let { sentBytes += it; sentBytes }, FirmwareState.progress))
				runOnUiThread(FirmwareUpdateTask(this, 5))
			} else if (msg.containsLogEvent((-123).toByte())) {
				// The second space-separated token is an absolute count, e.g. "-123 2048" sets
				// sentBytes to 2048.
				msg.split(" ").let {
					"SendingFirmware: %d/%d".format(it[1].toInt().let { progress -> sentBytes = progress; sentBytes }, FirmwareState.progress).let { text ->
						Firebase.crashlytics.log("INFO: $tag: $text")
					}
				}
				runOnUiThread(FirmwareUpdateTask(this, 6))
			} else {
				// update gamepad firmware target version.
				var target = max(FirmwareState.statusCode, fwVersion)
				// newScope cancels coroutines from the previous scope, including one still running
				// an earlier check.
				CoroutineScope(newScope() + Dispatchers.Main.immediate).launch {
					// The saved file path is preferred, and the saved local resource id is used
					// only when no path is stored.
					if (target == 0 && sharedPreferences.contains("fwFilePath") && !sharedPreferences.getString(
							"fwFilePath",
							""
						).isNullOrEmpty()
					) {
						val txtFileName = sharedPreferences.getString("fwFilePath", "") ?: ""
						withContext(Dispatchers.IO) {
							readFirmwareFile(txtFileName)
						}
						target = FirmwareState.statusCode
					} else if (target == 0 && sharedPreferences.contains("fwFileLocal") && sharedPreferences.getInt(
							"fwFileLocal",
							0
						) != 0
					) {
						val localFirmware = sharedPreferences.getInt("fwFileLocal", 0)
						withContext(Dispatchers.IO) { setFirmwareFile(localFirmware, this@FirmwareUpdateActivity) }
						target = FirmwareState.statusCode
					}
					"fwStatus = $status, target: $target - now: ${gamepad.firmwareVersion}".let {
						AppLogger.logInfo(TAG, it)
					}
					// Versions are judged only above 100000 and once status is at least
					// statusConnected. E.g. target 120300: gamepad 120300 finishes, gamepad 110000
					// counts as failure, and anything else goes to the branch below.
					if (target > 100000 && status >= statusConnected) {

						// receive occasion: Success
						if (gamepad.firmwareVersion == target) {
							setInstallStatus(statusFinished)

							Bundle().let {
								it.putString("TargetFirmware", fwVersion.toString())
								it.putString("InstallResult", "Success")
								it.putAll(gamepad.toBundle())
								AppLogger.trackEvent("FirmwareResult", it)
							}
							return@launch
						} else if (100000 <= gamepad.firmwareVersion && gamepad.firmwareVersion < target) {
							// receive occasion: Failure
							AppLogger.logWarning(TAG, "Firmware Update Failure - Model: ${gamepad.brandName} - ${gamepad.modelName} Version: ${gamepad.firmwareVersion} -> $target")
							showResourceMessage(this@FirmwareUpdateActivity, R.string.text_error_failure_update)

							Bundle().let {
								it.putString("TargetFirmware", fwVersion.toString())
								it.putString("InstallResult", "Failure")
								it.putString("FailureReason", "Cannot Update Version: ${gamepad.firmwareVersion} -> $target")
								it.putAll(gamepad.toBundle())
								AppLogger.trackEvent("FirmwareResult", it)
							}
						} else {
							// 0x01 is the value the -107 branch writes into
							// gamepad.firmwareVersion; any other reported version shows the
							// reconnect prompt.
							runOnUiThread(if (gamepad.firmwareVersion == 0x01) FirmwareUpdateTask(
								this@FirmwareUpdateActivity, 11
							) else reconnectTask)
							return@launch
						}
					} else if (target == 0) {
						setInstallStatus(statusFinished)
						return@launch
					} else {
						// Target between 1 and 100000: while connected or later, the reconnect
						// prompt is shown; before that, nothing happens.
						if (status >= statusConnected) runOnUiThread(reconnectTask)
					}
					return@launch
				}
			}
		}
		// Checked for every tag: the gamepad is disconnected and the shared Bluetooth adapter is
		// fetched again on the main thread.
		if (msg.contains("InputStream is null!")) {
			CoroutineScope(newScope() + Dispatchers.Main.immediate).launch {
				gamepad.listener = null
				gamepad.disconnect()
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
					// From API 31 the adapter comes from BluetoothManager; older versions use the
					// deprecated getDefaultAdapter.
					GamepadAdminList.bluetoothAdapter = getSystemService(Context.BLUETOOTH_SERVICE).let { (it as BluetoothManager).adapter }
				} else {
					@Suppress("Deprecation")
					GamepadAdminList.bluetoothAdapter = BluetoothAdapter.getDefaultAdapter()
				}
			}
		}
	}

	/**
	 * update firmware where gamepad connected.
	 * @see checkInstallStatus
	 */
	override fun onConnected(core: GamepadCore) {
		// Connects while finished or installing are ignored. At statusConnected the -113 command
		// is sent, and earlier steps move to the battery recheck.
		if (status != statusFinished && status != statusDisconnected) {
			if (status == statusConnected) {
				gamepad.sendCommand((-113).toByte())
			} else {
				setInstallStatus(statusRecheck)
			}
		}
	}

	/**
	 *	EVENT: Receive data from gamepad.
	 *	- gamepad event button, analog and battery.
	 */
	override fun onDataReceived(core: GamepadCore, data: ByteArray) {}

	/**
	 * battery value. when stable battery, start updating firmware.
	 *
	 */
	override fun onBatteryChanged(core: GamepadCore, voltage: Float) {
		"Battery Value Detected. $voltage".let {
			Firebase.crashlytics.log("INFO: $TAG: $it")
		}
		// Acts only for the same channel with voltage at least 1000. Statuses 0 to 2 and
		// statusDisconnected are ignored, connecting or recheck re-enters recheck, and connected
		// or finished resends -113.
		if (gamepad.channel == core.channel && voltage >= 1000f) {
			if (status !in 0..statusPromptInstall) {
				if (status == statusConnecting || status == statusRecheck) {
					setInstallStatus(statusRecheck)
				} else if (status in statusConnected..statusFinished) {
					gamepad.sendCommand((-113).toByte())
				}
			}
		}
	}

	override fun onDisconnected(core: GamepadCore) {
		when {
			// A drop during install is expected: status moves to statusConnected. Below Android 10
			// the activity restarts with the current status and address as extras.
			status == statusDisconnected -> {
				Firebase.crashlytics.log("INFO: $TAG: Gamepad Disconnected! maybe Reconnect")
				status = statusConnected
				gamepad.listener = null
				handler.removeCallbacks(reconnectTask)
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
					finish()
					// The activity's own intent is modified and reused; at status 0,
					// checkInstallStatus clamps that fwStatus back to at most statusConnected.
					intent.apply {
						putExtra("fwStatus", status)
						putExtra("intent_address", targetAddress)
					}.also {
						startActivity(it)
					}
				}
			}
			// Removing before posting keeps only one reconnect prompt queued.
			status in statusConnected..statusFinished -> {
				handler.removeCallbacks(reconnectTask)
				handler.post(reconnectTask)
			}
			else -> {
				"ConnectionFail: Connection Failed. STATUS: $status | reconnect: ${gamepad.reconnectCount}".let {
					Log.w(TAG, it)
					Firebase.crashlytics.log("WARN: $TAG: $it")
				}
				// A negative deviceId means no gamepad; fewer than 5 reconnect attempts triggers
				// another connect, otherwise the turn-off error is shown.
				gamepad.let { current ->
					if (current.deviceId < 0) {
						showMessageResource(R.string.text_no_gamepad_description)
					} else if (current.reconnectCount < 5) {
						current.connect()
					} else {
						showError(getString(R.string.text_error_gamepad_turn_off))
					}
				}
				handler.post(FirmwareUpdateTask(this, 0))
			}
		}
	}

	override fun onConfigurationChanged(newConfig: Configuration) {
		super.onConfigurationChanged(newConfig)
		"onConfigurationChanged\n$newConfig".let {
			Firebase.crashlytics.log("INFO: $TAG: $it")
		}
		// Re-runs the status check 100 ms after a configuration change.
		handler.postDelayed(recheckTask, 100)
	}

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setContentView(R.layout.activity_firmware_update)
		AppLogger.trackScreen("FirmwareUpdateActivity")
		Log.i(TAG, "onCreate: ")

		// Mode 0 is Context.MODE_PRIVATE; the same "AppOptions" file holds the FWUpdate,
		// targetAddress, fwFilePath and fwFileLocal keys used below.
		sharedPreferences = getSharedPreferences("AppOptions", 0)
		job.start()
		context = this
		progressBar = findViewById(R.id.progressBar)
		textViewMessage = findViewById(R.id.install_message)
		buttonClose = findViewById(R.id.button_close_action)
		buttonStop = findViewById<Button>(R.id.button_close_force).apply {
			visibility = View.VISIBLE
			setOnClickListener(
				FirmwareButtonClickListener(
					this@FirmwareUpdateActivity, 0
				)
			)
		}

		buttonRestart = findViewById<Button>(R.id.button_restart_action).apply {
			setOnClickListener(
				FirmwareButtonClickListener(
					this@FirmwareUpdateActivity, 1
				)
			)
		}
		imageStatus = findViewById(R.id.imageStatus)

		// On recreation, status and version come from the bundle. The saved address is used only
		// if none is set and is then connected; without one, the rebooting message is shown.
		if (savedInstanceState != null) {
			savedInstanceState.run {
				status = getInt("fwStatus")
				fwVersion = getInt("fwVersion", DEFAULT_RESULT)

				if (containsKey("intent_address")) {
					(getString("intent_address") ?: "").also {
						if (targetAddress.isBlank()) targetAddress = it
					}.also {
						connectGamepad(targetAddress)
					}
				} else {
					textViewMessage.setText(R.string.text_gamepad_is_rebooting)
				}
			}
		} else {
			// No saved instance state: take the address from the intent.
			val bAddress = intent.getStringExtra("intent_address") ?: ""
			if (targetAddress.isBlank()) targetAddress = bAddress
		}
		// Status 0 means a fresh start, so the launch extras are logged as the start event.
		if (status == 0) intent?.extras?.run {
			AppLogger.trackEvent("Start Firmware", this)
		}

		// Queues a check 5 minutes out in addition to the immediate one below.
		handler.postDelayed(recheckTask, 300000L) // 5 mins
		handler.post(recheckTask)
	}

	override fun onDestroy() {
		unregisterBluetoothReceiver()
		Firebase.crashlytics.log("INFO: $TAG: onDestroy: ")
		dialog?.let { current ->
			current.dismiss()
			"onDestroy: isDialog Dismissed? ${current.isShowing}".let {
				Firebase.crashlytics.log("INFO: $TAG: $it")
			}
			dialog = null
		}
		// Cancelling the job stops coroutines launched under the current scope before the pending
		// checks are removed.
		job.cancel()
		handler.removeCallbacks(recheckTask)
		handler.removeCallbacks(reconnectTask)
		super.onDestroy()
	}

	fun showError(msg: String) {
		"CancelUpdate: $msg".let {
			Log.w(TAG, it)
			Firebase.crashlytics.log("WARN: $TAG: $it")
		}
		// The message is shown by TaskRunnable on the UI thread.
		runOnUiThread(TaskRunnable(this, msg))
	}

	/**
	 * Core LOGIC of this activity.
	 *
	 */
	fun checkInstallStatus() {
		// Created through newScope, so coroutines from any earlier check are cancelled before this
		// one starts.
		val coroutineScope = CoroutineScope(newScope() + Dispatchers.Main.immediate)
		AppLogger.logInfo(TAG, "checkInstallStatus: Status CODE: $status")

		when (status) {
			// Status 0 picks the starting step: with no address the activity finishes; otherwise
			// the fwStatus extra is capped at statusConnected (7 becomes 6, 5 stays 5), defaulting
			// to statusInitial.
			0 -> {
				AppLogger.logInfo(TAG, "find gamepad address: $targetAddress")
				if (targetAddress.isBlank()) {
					AppLogger.logInfo(TAG, "onCreate: Not Found Gamepad.")
					finish()
					return
				}
				connectGamepad(targetAddress)
				reinstall = intent.getBooleanExtra("fw_reinstall", false)
				if (intent.hasExtra("fwStatus")) {
					min(intent.getIntExtra("fwStatus", statusInitial), statusConnected)
				} else {
					statusInitial
				}.also {
					setInstallStatus(it)
				}
			}
			statusInitial -> {
				// Firmware sources are tried in this order: web URL, file path, then local
				// resource; the first extra present wins.
				if (intent.hasExtra("fw_file_web")) {
					coroutineScope.launch {
						val targetWebUrl = intent.getStringExtra("fw_file_web")
						if (targetWebUrl != null) {
							handler.post(FirmwareUpdateTask(this@FirmwareUpdateActivity, 8))
							withContext(Dispatchers.IO) {
								checkFirmwareFromWebAsync(targetWebUrl, this@FirmwareUpdateActivity)
							}
							setInstallStatus(statusPromptInstall)
						} else {
							// With a null web URL, the fw_file_version id is accepted only when it
							// equals the latest firmware for this channel and voltage.
							val firmwareId = intent.getIntExtra("fw_file_version", 0)
							if (firmwareId > 0) {
								if (firmwareId == GamepadBrands.getLatestFirmware(
										gamepad.channel,
										gamepad.voltage
									)
								) {
									Firebase.crashlytics.log("INFO: $TAG: onCreate: Change to Local File resource.")
									withContext(Dispatchers.IO) {
										setFirmwareFile(
											firmwareId,
											this@FirmwareUpdateActivity
										)
									}
									setInstallStatus(statusPromptInstall)
								} else {
									showError(getString(R.string.text_error_no_available_fw_file))
								}
							} else {
								showError(getString(R.string.text_error_no_available_fw_file))
							}
						}
					}
				} else if (intent.hasExtra("fwFilePath")) {
					coroutineScope.launch {
						// The download URL is looked up per brand under the key "b" + brandName +
						// "_fileurl".
						val fileUrl = sharedPreferences.getString(
							"b${gamepad.brandName}_fileurl",
							""
						) ?: ""
						(intent.getStringExtra("fwFilePath") ?: "").let {
							Firebase.crashlytics.log("INFO: $TAG: onCreate: Check Local File path. -> $it")
							if (it.isBlank()) {
								showResourceMessage(
									this@FirmwareUpdateActivity,
									R.string.text_error_no_available_fw_file
								)
							} else {
								// The file is downloaded only when it is missing and a URL is
								// known; otherwise the path is saved under fwFilePath, which onLog
								// reads back, and then loaded.
								if (!File(it).exists() && fileUrl.isNotBlank()) {
									Firebase.crashlytics.log(
										"INFO: $TAG: onCreate: File is not exist. download file. -> $fileUrl"
									)
									handler.post(
										FirmwareUpdateTask(
											this@FirmwareUpdateActivity,
											9
										)
									)
									withContext(Dispatchers.IO) {
										checkFirmwareFromWebAsync(
											fileUrl,
											this@FirmwareUpdateActivity
										)
									}
									Firebase.crashlytics.log("INFO: $TAG: onCreate: File Download Success. $it")
								} else {
									sharedPreferences.edit().putString("fwFilePath", it).apply()
									withContext(Dispatchers.IO) { readFirmwareFile(it) }
								}
								setInstallStatus(statusPromptInstall)
							}
						}
					}
				} else if (intent.hasExtra("fwFileLocal")) {
					coroutineScope.launch {
						Firebase.crashlytics.log("INFO: $TAG: onCreate: Check Local File resource.")
						intent.getIntExtra("fwFileLocal", 0).let {
							if (it <= 0) showResourceMessage(
								this@FirmwareUpdateActivity,
								R.string.text_error_no_available_fw_file
							) else {
								// Saved under fwFileLocal so onLog can reload the same resource
								// when it has no target version.
								sharedPreferences.edit().putInt("fwFileLocal", it).apply()
								withContext(Dispatchers.IO) {
									setFirmwareFile(
										it,
										this@FirmwareUpdateActivity
									)
								}
								// Same as setInstallStatus; the companion helper only forwards the
								// call.
								setInstallStatusOf(this@FirmwareUpdateActivity, statusPromptInstall)
							}
						}
					}
				} else {
					AppLogger.logInfo(TAG, "onCreate: NotFound.")
					showError("Not Found Firmware Information.")
				}
			}
			statusPromptInstall -> {
				"checkFirmwareInstall: reinstall? = $reinstall".let {
					Firebase.crashlytics.log("INFO: $TAG: $it")
				}
				// FirmwareState.statusCode was filled by whichever loader ran in the statusInitial
				// step.
				fwVersion = FirmwareState.statusCode
				// A gamepad already newer than the target is refused. The result is logged as
				// Cancelled to Firebase Analytics, and to ChannelIO only when tracking is enabled.
				if (gamepad.firmwareVersion > fwVersion) {
					"Uninstallable firmware - ${gamepad.firmwareVersion} > $fwVersion".let {
						Log.wtf(TAG, it)
						Firebase.crashlytics.log("ASRT: $TAG: $it")
					}
					showMessageResource(R.string.text_error_not_support_rollback)

					Bundle().let {
						it.putString("TargetFirmware", fwVersion.toString())
						it.putString("InstallResult", "Cancelled")
						it.putString("FailureReason", "User Cancelled")
						it.putAll(gamepad.toBundle())
						Firebase.analytics.logEvent("FirmwareResult", it)
						if (AppLogger.trackingEnabled) {
							val map = HashMap<String, Any?>()
							for (key in it.keySet()) {
								map[key] = it.get(key)
							}
							ChannelIO.track("FirmwareResult", map)
						}
					}
				} else if (status >= statusConnected && gamepad.firmwareVersion == fwVersion) {
					finishUpdate()
				} else if (!reinstall && status >= statusPromptInstall && gamepad.firmwareVersion == fwVersion) {
					finishUpdate()
				} else {
					// Otherwise the user is asked to confirm, with the version in the message; OK
					// passes code 1 and cancel passes code 2 to FirmwareDialogClickListener, and
					// DispatchTask shows the dialog on the UI thread.
					AlertDialog.Builder(this).run {
						setCancelable(false)
						if (reinstall) {
							setTitle(R.string.firmware_reinstall)
							getString(R.string.question_firmware_reinstall).format(fwVersion)
						} else {
							setTitle(R.string.firmware_update)
							getString(R.string.question_firmware_install).format(fwVersion)
						}.apply {
							setMessage(this)
						}
						setPositiveButton(
							android.R.string.ok, FirmwareDialogClickListener(
								this@FirmwareUpdateActivity, 1
							)
						)
						setNegativeButton(
							android.R.string.cancel, FirmwareDialogClickListener(
								this@FirmwareUpdateActivity, 2
							)
						)
					}.also { runOnUiThread(DispatchTask(this, it)) }
				}
			}
			statusConnecting -> {
				// Waits 1 s for onConnected, then requests the version (skipped when reinstalling)
				// and the battery; their replies arrive through onLog and onBatteryChanged, which
				// advance to recheck. Any exception shows the no-gamepad message and stops.
				coroutineScope.launch {
					runOnUiThread(
						FirmwareUpdateTask(
							this@FirmwareUpdateActivity,
							10
						)
					)
					try {
						gamepad.listener = this@FirmwareUpdateActivity
						if (!gamepad.connected) gamepad.connect()
						// wait onConnected
						delay(1000)
					} catch (e: Exception) {
						Firebase.crashlytics.log(
							"WARN: $TAG: " + ErrorLogger.logWarning(e, "checkInstallStatus: fw3Connect - ", "msg", TAG)
						)
						showResourceMessage(
							this@FirmwareUpdateActivity,
							R.string.text_no_gamepad_description
						)
						return@launch
					}
					try {
						if (!reinstall) {
							gamepad.queryFirmwareVersion(true)
						}
						gamepad.refreshBattery(true)
					} catch (e: Exception) {
						Firebase.crashlytics.log(
							"WARN: $TAG: " + ErrorLogger.logWarning(e, "checkInstallStatus: fw3Connect - ", "msg", TAG)
						)
						showResourceMessage(
							this@FirmwareUpdateActivity,
							R.string.text_no_gamepad_description
						)
						return@launch
					}
				}
			}
			statusRecheck -> {
				try {
					// Above 5000 the install starts (statusDisconnected); otherwise the need-power
					// popup is shown.
					if (gamepad.battery > 5000) {
						setInstallStatus(statusDisconnected)
					} else {
						handler.post(needPowerTask)
					}
				} catch (e: Exception) {
					"checkInstallStatus: recheck gamepad. target: $targetAddress || reason: ${e.message}".let {
						Firebase.crashlytics.log("INFO: $TAG: $it")
					}
					// The failure is retried only when Bluetooth permission exists (API 31+) and
					// an address is known. The gamepad list is refreshed, then the same status is
					// checked again or the no-gamepad error is shown.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S &&
						checkSelfPermission(Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED
					) {
						showMessageResource(R.string.text_error_bluetooth_permission)

					} else if (targetAddress.isNotBlank()) {
						coroutineScope.launch {
							GamepadAdminList.refreshAndGetGamepads()
							if (GamepadAdminList.getGamepad(targetAddress) == null) {
								"checkInstallStatus: Cannot found gamepad. - Status: $status".let {
									Log.w(TAG, it)
									Firebase.crashlytics.log("WARN: $TAG: $it")
								}
								showError(getString(R.string.text_no_gamepad_description))
							} else {
								Firebase.crashlytics.log("INFO: $TAG: checkInstallStatus: retry Check Firmware Install...")
								checkInstallStatus()
							}
						}

					} else {
						"checkInstallStatus: Cannot found target gamepad address - Status: $status".let {
							Log.w(TAG, it)
							Firebase.crashlytics.log("WARN: $TAG: $it")
						}
						showMessageResource(R.string.text_no_gamepad_description)
					}
				}
			}
			statusDisconnected -> {
				// statusDisconnected is the installing phase; the install runs in its own
				// coroutine, which is built and invoked on this scope.
				runOnUiThread(FirmwareUpdateTask(this, 1))
				// This second newScope cancels the coroutineScope created at the top; the install
				// coroutine is invoked with the new scope as its argument.
				CoroutineScope(newScope() + Dispatchers.Main.immediate).launch {
					InstallFirmwareCoroutine(this@FirmwareUpdateActivity)(this)
				}
			}
			statusConnected -> {
				try {
					// Rebinds the listener, blocks for 300 ms, then reconnects; onConnected at
					// this status sends the -113 command.
					gamepad.listener = this
					SystemClock.sleep(300)
					gamepad.connect()
				} catch (e: Exception) {
					"checkInstallStatus: recheck gamepad. target: $targetAddress || reason: ${e.message}".let {
						Firebase.crashlytics.log("INFO: $TAG: $it")
					}
					if (targetAddress.isNotBlank()) {
						runOnUiThread(
							FirmwareUpdateTask(
								this@FirmwareUpdateActivity,
								2
							)
						)
					} else {
						"checkInstallStatus: Cannot found target gamepad address - Status: $status".let {
							Log.w(TAG, it)
							Firebase.crashlytics.log("WARN: $TAG: $it")
						}
						showMessageResource(R.string.text_no_gamepad_description)
					}
				}
			}
			statusFinished -> {
				finishUpdate()
			}
			else -> {
				AppLogger.logInfo(TAG, "onCreate: NotFound.")
				showError("Not Found Firmware Information.")
			}
		}
		// Posted after every branch except the early finish for a blank address at status 0.
		handler.post(FirmwareUpdateTask(this, 3))
	}

	fun setInstallStatus(setCode: Int) {
		// A status change always closes the current popup first.
		if (dialog?.isShowing == true) dialog?.dismiss()
		status = setCode
		sharedPreferences.edit().apply {
			when {
				// Statuses above statusConnecting are saved with the address so onResume can pick
				// the flow back up; lower ones clear both keys.
				status > statusConnecting -> {
					putInt("FWUpdate", status)
					putString("targetAddress", targetAddress)
				}
				else -> {
					remove("FWUpdate")
					remove("targetAddress")
				}
			}
		}.apply()
		// A Job() stays active until it is cancelled or completed, so while the current scope's
		// job is live this cancels it and its coroutines and re-runs the check after 1000 ms. Once
		// the job is cancelled, the next call checks immediately.
		if (job.isActive && !job.isCompleted && !job.isCancelled) {
			Firebase.crashlytics.log("INFO: $TAG: checkInstallStatus: banned event. now working some job.")
			job.cancel()
			handler.removeCallbacks(recheckTask)
			handler.postDelayed(recheckTask, 1000)
		} else {
			checkInstallStatus()
		}
	}

	fun showMessageResource(resId: Int) {
		getString(resId).let {
			showError(it)
		}
	}

	/**
	 * Matches when the message starts with the byte's decimal text, e.g. (-113).toByte() matches
	 * "-113 ..." and logs the command's name.
	 */
	private fun String.containsLogEvent(event: Byte): Boolean {
		return this.startsWith(event.toString()).also {
			if (it) Log.d(TAG, "getLogEvent: ${GamepadCore.commands.commandName(event)}")
		}
	}

	/**
	 * Any coroutine launched under the previous job is cancelled before the fresh job is returned.
	 */
	private fun newScope(): Job {
		job.cancel()
		job = Job()
		return job
	}

	fun unregisterBluetoothReceiver() {
		// Clearing the field makes repeated calls from onPause, closeActivity and onDestroy
		// unregister only once.
		bluetoothReceiver?.also {
			unregisterReceiver(it)
			bluetoothReceiver = null
		}
	}

	override fun onBackPressed() {
		// Leaving is only allowed before the install starts; afterwards back re-runs the check,
		// except while installing, and shows a toast.
		if (status <= statusRecheck) {
			super.onBackPressed()
		} else {
			if (status != statusDisconnected) checkInstallStatus()
			Toast.makeText(this, getString(R.string.no_working_cancel_in_firmware), Toast.LENGTH_SHORT).show()
		}
	}

	//	Bluetooth Connection State Listener
	override fun onPause() {
		// The ACL receiver is registered only between onResume and onPause.
		unregisterBluetoothReceiver()
		super.onPause()
	}

	override fun onResume() {
		super.onResume()
		this.bluetoothReceiver = object : BroadcastReceiver() {
			override fun onReceive(context: Context, intent: Intent) {
				when (intent.action) {
					BluetoothDevice.ACTION_ACL_CONNECTED -> {
						intent.getParcelableExtra<BluetoothDevice>(BluetoothDevice.EXTRA_DEVICE)?.let {
							// When the target reconnects after the install started and before
							// completion, the gamepad is rebound, the receiving thread waits 1 s,
							// and the flow moves to statusConnected.
							if (status >= statusDisconnected && status < statusFinished && targetAddress == it.address) {
								"onReceive: ${intent.action} / ${it.address}".let { message ->
									Firebase.crashlytics.log("INFO: $TAG: $message")
								}

								connectGamepad(targetAddress)
								SystemClock.sleep(1000)

								setInstallStatus(statusConnected)
							}
						}

					}
					BluetoothDevice.ACTION_ACL_DISCONNECTED -> {
						intent.getParcelableExtra<BluetoothDevice>(BluetoothDevice.EXTRA_DEVICE)?.let {
							if (it.address == targetAddress) {
								"onReceive: ${intent.action} / ${it.address}".let { message ->
									Firebase.crashlytics.log("INFO: $TAG: $message")
								}
								// A disconnect of the target gamepad is passed to
								// FirmwareUpdateTask code 12 on the UI thread.
								runOnUiThread(FirmwareUpdateTask(this@FirmwareUpdateActivity, 12))
							}
						}
					}
				}
			}
		}.also {
			IntentFilter().apply {
				addAction(BluetoothDevice.ACTION_ACL_CONNECTED)
				addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED)
				registerReceiver(it, this)
			}
		}

		// Resumes a saved status above 2 unless the install is running, e.g. FWUpdate 6 after a
		// restart calls setInstallStatus(6).
		if (sharedPreferences.contains("FWUpdate")) {
			if (sharedPreferences.getInt("FWUpdate", 0) > 2 && status != statusDisconnected) {
				setInstallStatus(sharedPreferences.getInt("FWUpdate", 0))
			}
		}
	}

	companion object {
		const val TAG = "FWUpdate"
		private const val FIRMWARE_TAG = "FIRMWARE"
		private const val DEFAULT_RESULT = 0
		private fun setInstallStatusOf(activity: FirmwareUpdateActivity, code: Int) {
			activity.setInstallStatus(code)
		}
		/**
		 * Resolves the string resource and reports it through showError.
		 */
		fun showResourceMessage(activity: FirmwareUpdateActivity, resId: Int) {
			activity.getString(resId).let {
				activity.showError(it)
			}
		}
	}

	/**
	 * onCreate reads these three values back when the activity is recreated.
	 */
	override fun onSaveInstanceState(outState: Bundle) {
		outState.apply {
			putInt("fwStatus", status)
			putInt("fwVersion", fwVersion)
			putString("intent_address", targetAddress)
		}
		super.onSaveInstanceState(outState)
	}
}
