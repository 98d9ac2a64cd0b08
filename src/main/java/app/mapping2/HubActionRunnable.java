/*
 * Runs one of several navigation_hub actions chosen by an integer code fixed at construction, so a
 * single Runnable type can serve many hub updates. Some codes only change the hub's views or show
 * its dialogs. Others read the default gamepad from the GamepadAdminList singleton to disconnect
 * it, launch a game or check its touch mode. Code 5 may create a further instance with code 9 and
 * run it through runOnUiThread. Code 2 and every code without its own case do the same
 * Bluetooth/USB check.
 */
package app.mapping2;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.tellaren.shaksapp.R;
import com.tellaren.shaksapp.ui.hub.navigation_hub;

import java.util.Map;
import java.util.Objects;

import app.listeners.ForceCloseDialogListener;
import app.mapping.MappingDatabase;
import gamepad.GamepadCore;
import gamepad2.Gamepad;
import gamepad2.GamepadAdminList;
import kotlin.jvm.internal.Intrinsics;

public final class HubActionRunnable implements Runnable {
	public final int action;
	public final navigation_hub hub;
	
	/**
	 * The switch has only a default branch, so every action code stores the hub in the same way.
	 */
	public HubActionRunnable(navigation_hub hub, int action) {
		this.action = action;
		switch (action) {
			default:
				this.hub = hub;
				return;
		}
	}
	
	@Override
	public final void run() {
		// Hub fields below are checked before use; a null one throws
		// UninitializedPropertyAccessException naming that field.
		switch (this.action) {
			case 0:
				navigation_hub hub = this.hub;
				{
					Intrinsics.checkNotNullParameter(hub, "this$0");
					// After the hub switches to its disconnected view, the root scroll view is
					// scrolled fully to one end; a null root throws.
					hub.showDisconnected();
					View view = hub.root;
					if (view != null) {
						((NestedScrollView) view).fullScroll(33);
						return;
					} else {
						Intrinsics.throwUninitializedPropertyAccessException("root");
						throw null;
					}
				}
			case 1:
				navigation_hub hub2 = this.hub;
				{
					Intrinsics.checkNotNullParameter(hub2, "this$0");
					// Set before the disconnect below and not cleared anywhere in this branch.
					hub2.callbacksMuted = true;


					GamepadAdminList gamepadAdminList = GamepadAdminList.INSTANCE;
					Gamepad defaultGamepad = gamepadAdminList.getDefaultGamepad();
					if (defaultGamepad != null && defaultGamepad.isBluetoothConnected()) {
						defaultGamepad.disconnect();
					}
					// When finishEvent is 1, the package comes from the mapping finishMappingId
					// and launching also needs overlayAllowed. Any other value launches
					// launchPackage with no further check.
					if (hub2.finishEvent == 1) {
						String str = hub2.finishMappingId;
						MappingDatabase mappingDatabase = MappingDatabase.INSTANCE;
						String mappingPackage = MappingDatabase.getMappingPackage(str);
						// Falls back from the stored activity context to the fragment's context,
						// then to requireActivity, which throws if the fragment is not attached.
						Context context = hub2.activityContext;
						if (context == null) {
							context = hub2.getContext();
							if (context == null) {
								context = hub2.requireActivity();
							}
						}
						StringBuilder sb = new StringBuilder("setEditGameMode: ");
						sb.append(str);
						sb.append("::");
						sb.append(mappingPackage);
						sb.append(" / floatingWindow: ");
						sb.append(hub2.overlayAllowed);
						// The log records the mapping id, its package and the overlay flag before
						// the branch, so both outcomes leave a trace in crash reports.
						FirebaseCrashlytics.getInstance().log("INFO: NavigationHub: " + sb.toString());
						if (hub2.overlayAllowed) {
							SharedPreferences sharedPreferences = hub2.preferences;
							if (sharedPreferences != null) {
								SharedPreferences.Editor edit = sharedPreferences.edit();
								// apply updates the in-memory preferences at once and writes to
								// disk in the background, so the values are set before launchGame
								// runs.
								edit.putString("service_mapping_id", str);
								edit.putString("service_gamepkg", mappingPackage);
								edit.putString("service_address", gamepadAdminList.getDefaultAddress());
								edit.apply();
								hub2.launchGame(mappingPackage);
								return;
							}
							Intrinsics.throwUninitializedPropertyAccessException("preferences");
							throw null;
						}
						// Without the overlay flag nothing is saved or launched; only a toast is
						// shown.
						Toast.makeText(context, R.string.text_permission_overlay_window_desc, 0).show();
						return;
					}
					hub2.launchGame(hub2.launchPackage);
					return;
				}
			case 2:
				navigation_hub hub3 = this.hub;
				{
					Intrinsics.checkNotNullParameter(hub3, "this$0");
					GamepadAdminList gamepadAdminList2 = GamepadAdminList.INSTANCE;
					// Bluetooth is checked before USB, so a gamepad that reports both gets the
					// update-cancelled dialog. With no default gamepad, or with neither link,
					// nothing happens.
					GamepadCore defaultGamepad2 = gamepadAdminList2.getDefaultGamepad();
					if (defaultGamepad2 != null && defaultGamepad2.isBluetoothConnected()) {
						hub3.showUpdateCancelledDialog();
						return;
					}
					GamepadCore defaultGamepad3 = gamepadAdminList2.getDefaultGamepad();
					if (defaultGamepad3 != null && defaultGamepad3.isUsbConnected()) {
						hub3.showUnsupportedGamepadDialog();
						return;
					}
					return;
				}
			case 3:
				navigation_hub hub4 = this.hub;
				{
					Intrinsics.checkNotNullParameter(hub4, "this$0");
					hub4.showTouchModeMismatch();
					return;
				}
			case 4:
				navigation_hub hub5 = this.hub;
				{
					Intrinsics.checkNotNullParameter(hub5, "this$0");
					// The battery icon is hidden first and then the disconnect layout; a null
					// field throws before any later step.
					ImageView imageView = hub5.imageBattery;
					if (imageView != null) {
						imageView.setVisibility(View.INVISIBLE);
						View view2 = hub5.layoutDisconnectGamepad;
						if (view2 != null) {
							view2.setVisibility(View.GONE);
							return;
						} else {
							Intrinsics.throwUninitializedPropertyAccessException("layoutDisconnectGamepad");
							throw null;
						}
					} else {
						Intrinsics.throwUninitializedPropertyAccessException("imageBattery");
						throw null;
					}
				}
			case 5:
				navigation_hub hub6 = this.hub;
				{
					Intrinsics.checkNotNullParameter(hub6, "this$0");
					GamepadCore defaultGamepad4 = GamepadAdminList.INSTANCE.getDefaultGamepad();
					// Uses the default gamepad's status, taken as 0 when there is none; a status
					// of 0 ends the action at once.
					byte mode = defaultGamepad4 == null ? 0 : defaultGamepad4.status;
					if (mode != 0) {
						Gamepad defaultGamepad5 = GamepadAdminList.INSTANCE.getDefaultGamepad();
						// Status 5 takes the touch-mode check path. Any other non-zero status
						// shows the mismatch screen, and only when the gamepad is on Bluetooth.
						if (mode == 5) {
							if (defaultGamepad5 != null) {
								// Blocks the calling thread for half a second, then looks up the
								// InputDevice by the gamepad's device id; a null device ends the
								// action.
								SystemClock.sleep(500);
								InputDevice device = InputDevice.getDevice(defaultGamepad5.getDeviceId());
								if (device != null) {
									// The gamepad must report itself as a touchscreen device
									if ((device.getSources() & InputDevice.SOURCE_TOUCHSCREEN) == 4098) {
										// Only a passing source check sets mode two; otherwise
										// action 9 updates the hub's views.
										defaultGamepad5.setModeTwo();
										return;
									} else {
										// runOnUiThread runs the code-9 instance at once if
										// already on the UI thread, and otherwise posts it there.
										hub6.requireActivity().runOnUiThread(new HubActionRunnable(hub6, 9));
										return;
									}
								}
								return;
							}
							return;
						} else if (defaultGamepad5 != null && defaultGamepad5.isBluetoothConnected()) {
							hub6.showTouchModeMismatch();
							return;
						} else {
							return;
						}
					} else {
						return;
					}
				}
			case 6:
				Fragment fragment = this.hub;
				{
					Intrinsics.checkNotNullParameter(fragment, "this$0");
					// requireContext throws if the fragment is detached.
					Toast.makeText(fragment.requireContext(), fragment.getString(R.string.text_error_please_repair_gamepad), 0).show();
					return;
				}
			case 7:
				Fragment fragment2 = this.hub;
				{
					Intrinsics.checkNotNullParameter(fragment2, "this$0");
					// getActivity is null when the fragment is detached, and then nothing is done.
					FragmentActivity activity = fragment2.getActivity();
					if (activity != null) {
						try {
							activity.startActivity(new Intent("android.settings.BLUETOOTH_SETTINGS"));
							return;
						} catch (ActivityNotFoundException unused) {
							AlertDialog.Builder builder = new AlertDialog.Builder(activity);
							builder.setTitle(R.string.text_add_gamepad);
							builder.setMessage(R.string.text_error_cannot_open_bluetooth_setting);
							builder.setPositiveButton(17039370, ForceCloseDialogListener.DISMISS_NAVIGATION_HUB);
							builder.setOnDismissListener(new SettingsDismissListener(activity, 1));
							builder.create().show();
							return;
						}
					} else {
						return;
					}
				}
			case 8:
				navigation_hub hub7 = this.hub;
				{
					Intrinsics.checkNotNullParameter(hub7, "this$0");
					// A null or empty gamepad map shows the no-gamepad view; otherwise the hub
					// shows its disconnected view.
					Map<String, Gamepad> connectedGamepads = GamepadAdminList.INSTANCE.getGamepads();
					if (connectedGamepads == null || connectedGamepads.isEmpty()) {
						hub7.showNoGamepad();
						return;
					} else {
						hub7.showDisconnected();
						return;
					}
				}
			case 9:
				navigation_hub hub8 = this.hub;
				{
					Intrinsics.checkNotNullParameter(hub8, "this$0");
					// Shows the disconnect layout with the mismatched-HID text, and makes the
					// add-gamepad card visible and clickable through secondaryClickListener. It
					// then hides the reconnect card and shows the touch information card; each
					// field is checked before use and a null one throws.
					View view3 = hub8.layoutDisconnectGamepad;
					if (view3 != null) {
						view3.setVisibility(View.VISIBLE);
						TextView textView = hub8.textStatus;
						if (textView != null) {
							textView.setText(R.string.text_error_mismatched_gamepad_hid);
							FrameLayout frameLayout = hub8.cardAddGamepad;
							if (frameLayout != null) {
								frameLayout.setVisibility(View.VISIBLE);
								FrameLayout frameLayout2 = hub8.cardAddGamepad;
								if (frameLayout2 != null) {
									frameLayout2.setOnClickListener(hub8.secondaryClickListener);
									FrameLayout frameLayout3 = hub8.cardReconnect;
									if (frameLayout3 != null) {
										frameLayout3.setVisibility(View.GONE);
										View view4 = hub8.cardTouchInformation;
										if (view4 != null) {
											view4.setVisibility(View.VISIBLE);
											return;
										} else {
											Intrinsics.throwUninitializedPropertyAccessException("cardTouchInformation");
											throw null;
										}
									} else {
										Intrinsics.throwUninitializedPropertyAccessException("cardReconnect");
										throw null;
									}
								} else {
									Intrinsics.throwUninitializedPropertyAccessException("cardAddGamepad");
									throw null;
								}
							} else {
								Intrinsics.throwUninitializedPropertyAccessException("cardAddGamepad");
								throw null;
							}
						} else {
							Intrinsics.throwUninitializedPropertyAccessException("textStatus");
							throw null;
						}
					} else {
						Intrinsics.throwUninitializedPropertyAccessException("layoutDisconnectGamepad");
						throw null;
					}
				}
			default:
				navigation_hub hub9 = this.hub;
				{
					Intrinsics.checkNotNullParameter(hub9, "this$0");
					GamepadAdminList gamepadAdminList5 = GamepadAdminList.INSTANCE;
					// Same check as code 2: Bluetooth first, then USB, and nothing when neither
					// applies.
					GamepadCore defaultGamepad6 = gamepadAdminList5.getDefaultGamepad();
					if (defaultGamepad6 != null && defaultGamepad6.isBluetoothConnected()) {
						hub9.showUpdateCancelledDialog();
						return;
					}
					GamepadCore defaultGamepad7 = gamepadAdminList5.getDefaultGamepad();
					if (defaultGamepad7 != null && defaultGamepad7.isUsbConnected()) {
						hub9.showUnsupportedGamepadDialog();
						return;
					}
					return;
				}
		}
	}
}
