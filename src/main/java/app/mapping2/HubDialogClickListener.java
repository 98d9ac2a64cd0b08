/*
 * Handles clicks in navigation_hub dialogs, using the hub and a kind code fixed at construction.
 * Kind 0 opens this app's system details settings. Any other kind treats which as an index into
 * GamepadAdminList's address list and selects that gamepad.
 */
package app.mapping2;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tellaren.shaksapp.ui.hub.navigation_hub;

import gamepad.GamepadCore;
import gamepad2.Gamepad;
import gamepad2.GamepadAdminList;
import kotlin.jvm.internal.Intrinsics;

public final class HubDialogClickListener implements DialogInterface.OnClickListener {
	public final int kind;
	public final navigation_hub hub;
	
	public HubDialogClickListener(navigation_hub hub, int kind) {
		this.kind = kind;
		this.hub = hub;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		switch (this.kind) {
			case 0:
				navigation_hub hub = this.hub;

				Intrinsics.checkNotNullParameter(hub, "this$0");
				// The dialog is dismissed before the settings screen starts, which is opened with
				// a package: URI built from the hub's own package name.
				dialog.dismiss();
				hub.startActivity(new Intent("android.settings.APPLICATION_DETAILS_SETTINGS", Uri.parse("package:" + hub.requireContext().getPackageName())));
				return;
			default:
				navigation_hub hub2 = this.hub;

				Intrinsics.checkNotNullParameter(hub2, "this$0");
				hub2.callbacksMuted = true;
				GamepadAdminList gamepadAdminList = GamepadAdminList.INSTANCE;
				// which is used directly as an index, so it must lie within the current address
				// list or get throws.
				Object obj = gamepadAdminList.getAddressList().get(which);
				Intrinsics.checkNotNullExpressionValue(obj, "GamepadAdminList.getGamepadAddressList()[which]");
				GamepadCore selectGamepad = gamepadAdminList.selectGamepad((String) obj);
				// When selection returns null, callbacksMuted stays true and the views are left
				// unchanged; the dialog is still dismissed below.
				if (selectGamepad != null) {
					hub2.callbacksMuted = false;
					TextView textView = hub2.textGamepad;
					if (textView != null) {
						textView.setText(selectGamepad.deviceName);
						Log.i("NavigationHub", "onCreateView: " + selectGamepad.deviceName + " - battery: " + selectGamepad.getBattery());
						ImageView imageView = hub2.imageBattery;
						if (imageView != null) {
							// Gamepad.batteryIcon maps the battery level to a drawable resource.
							imageView.setImageResource(Gamepad.batteryIcon(selectGamepad.getBattery()));
							View view = hub2.layoutDisconnectGamepad;
							if (view != null) {
								view.setVisibility(View.GONE);
							} else {
								Intrinsics.throwUninitializedPropertyAccessException("layoutDisconnectGamepad");
								throw null;
							}
						} else {
							Intrinsics.throwUninitializedPropertyAccessException("imageBattery");
							throw null;
						}
					} else {
						Intrinsics.throwUninitializedPropertyAccessException("textGamepad");
						throw null;
					}
				}
				dialog.dismiss();
				return;
		}
	}
}
