/*
 * Routes taps on dashboard buttons to gamepad screens, and each listener instance is fixed to one
 * action code given at construction. Codes 0 to 3 first make sure a gamepad is known, refreshing
 * GamepadAdminList when needed; on Android S and newer the refresh runs only once
 * BLUETOOTH_CONNECT is granted. Any other code finishes the host activity and opens the settings
 * screen. All work runs against the fragment: its handler receives DispatchTask messages for
 * errors, and GamepadAdminList is the shared state read and updated along the way.
 */
package app.dashboard

import android.Manifest
import android.app.AlertDialog
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.view.InputDevice
import android.view.View
import app.dispatch2.DispatchTask
import com.tellaren.shaksapp.AppSettingActivity
import com.tellaren.shaksapp.R
import com.tellaren.shaksapp.gamepad.ButtonOptionActivity
import com.tellaren.shaksapp.gamepad.GamepadOptionActivity
import com.tellaren.shaksapp.test.TestGamepadActivity
import com.tellaren.shaksapp.ui.dashboard.DashboardFragment
import gamepad2.GamepadAdminList

// Click handler for the dashboard buttons; action selects which button was pressed
class DashboardClickListener(val fragment: DashboardFragment, val action: Int) : View.OnClickListener {

    override fun onClick(view: View?) {
        // Scoping to the fragment lets startActivity, getString, handler and requireContext below
        // resolve on it.
        with(fragment) {
            when (action) {
                // Opens the gamepad test screen. A gamepad counts as present if GamepadAdminList
                // has a default, or failing that if any input device reports itself as a gamepad.
                0 -> {
                    var found = GamepadAdminList.defaultGamepad != null
                    if (!found) {
                        // Below Android S the BLUETOOTH_CONNECT runtime permission does not exist,
                        // so the refresh always runs there. On S and newer without the grant, the
                        // refresh is skipped without any message and the input device scan
                        // decides.
                        if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.S) || (requireContext().checkSelfPermission(Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED)) {
                            GamepadAdminList.refreshAndGetGamepads()
                        }
                        found = GamepadAdminList.defaultGamepad != null
                    }
                    if (!found) {
                        // Fall back to any connected input device that reports itself as a gamepad
                        found = InputDevice.getDeviceIds().any {
                            val sources = InputDevice.getDevice(it).sources
                            // The mask test needs every SOURCE_GAMEPAD bit set, so a device whose
                            // sources only partly overlap the gamepad bits does not count.
                            it != -1 && (sources and InputDevice.SOURCE_GAMEPAD) == InputDevice.SOURCE_GAMEPAD
                        }
                    }
                    if (found) {
                        startActivity(Intent(context, TestGamepadActivity::class.java))
                    } else {
                        handler.post(DispatchTask(fragment, getString(R.string.text_error_no_gamepad)))
                    }
                }

                // For button options the permission is checked first, so on S and newer without
                // the grant even an existing default gamepad is not used.
                1 -> {
                    if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) && (requireContext().checkSelfPermission(Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED)) {
                        handler.post(DispatchTask(fragment, getString(R.string.text_error_bluetooth_permission)))
                    } else {
                        GamepadAdminList.defaultGamepad?.let {
                            // A default gamepad that is connected but not available shows a notice
                            // chosen by its link, Bluetooth or USB, instead of opening the screen.
                            if (it.isBluetoothConnected() && !it.available) {
                                showPrimaryNotice()
                            } else if (it.isUsbConnected() && !it.available) {
                                showSecondaryNotice()
                            } else {
                                startActivity(Intent(context, ButtonOptionActivity::class.java))
                            }
                        } ?: run {
                            // With no default, a fresh scan decides. When it finds gamepads, the
                            // first entry of addressList becomes the default before the screen
                            // opens.
                            if (GamepadAdminList.refreshAndGetGamepads().isNotEmpty()) {
                                GamepadAdminList.defaultAddress = GamepadAdminList.addressList.first()
                                startActivity(Intent(context, ButtonOptionActivity::class.java))
                            } else {
                                handler.post(DispatchTask(fragment, getString(R.string.text_error_no_gamepad)))
                            }
                        }
                    }
                }

                2 -> {
                    // Gamepad options check the default first, so here the permission matters only
                    // when no default exists and a refresh is needed.
                    GamepadAdminList.defaultGamepad?.let {
                        if (it.isBluetoothConnected() && !it.available) {
                            showPrimaryNotice()
                        } else if (it.isUsbConnected() && !it.available) {
                            showSecondaryNotice()
                        } else {
                            startActivity(Intent(context, GamepadOptionActivity::class.java))
                        }
                    } ?: run {
                        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) && (requireContext().checkSelfPermission(Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED)) {
                            handler.post(DispatchTask(fragment, getString(R.string.text_error_bluetooth_permission)))
                        } else {
                            if (GamepadAdminList.refreshAndGetGamepads().isNotEmpty()) {
                                GamepadAdminList.defaultAddress = GamepadAdminList.addressList.first()
                                startActivity(Intent(context, GamepadOptionActivity::class.java))
                            } else {
                                handler.post(DispatchTask(fragment, getString(R.string.text_error_no_gamepad)))
                            }
                        }
                    }
                }

                3 -> {
                    if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) && (requireContext().checkSelfPermission(Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED)) {
                        handler.post(DispatchTask(fragment, getString(R.string.text_error_bluetooth_permission)))
                    } else {
                        // A firmware update always rescans, then branches on how many gamepads the
                        // map holds: none posts an error, exactly one starts the update directly,
                        // and more than one asks the user to pick.
                        GamepadAdminList.refreshAndGetGamepads()
                        when (GamepadAdminList.gamepads.size) {
                            0 -> {
                                handler.post(DispatchTask(fragment, getString(R.string.text_error_no_gamepad)))
                            }

                            1 -> {
                                startFirmwareUpdate(GamepadAdminList.gamepads.values.single())
                            }

                            else -> {
                                val builder = AlertDialog.Builder(context)
                                builder.setTitle(getString(R.string.text_select_gamepad_for_update))
                                val items = mutableListOf<String>()
                                items.clear()
                                GamepadAdminList.gamepads.values.forEach {
                                    items.add(it.deviceName)
                                }
                                // Dialog items follow the iteration order of gamepads.values, and
                                // the choice is handled by DashboardDialogListener with code 0.
                                builder.setItems(items.toTypedArray(), DashboardDialogListener(fragment, 0))
                                builder.create().show()
                            }
                        }
                    }
                }

                else -> {
                    // finish only schedules the host to close, so requireActivity on the next line
                    // still returns it to launch the settings screen.
                    activity?.finish()
                    startActivity(Intent(requireActivity(), AppSettingActivity::class.java))
                }
            }
        }
    }
}
