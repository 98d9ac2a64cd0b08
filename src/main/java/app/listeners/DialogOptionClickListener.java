/*
 * Handles a dialog click for one of four screens; each constructor fixes both the target object
 * and the matching kind, and onClick casts target back according to kind. Kind 0 signs out and
 * restores the login controls, kind 1 switches the selected gamepad and reopens the button-option
 * screen, kind 2 opens a troubleshooting link, and kind 3 navigates to the directions destination.
 */
package app.listeners;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import androidx.navigation.fragment.NavHostFragment;

import com.tellaren.shaksapp.PolicyActivity;
import com.tellaren.shaksapp.R;
import com.tellaren.shaksapp.gamepad.ButtonOptionActivity;
import com.tellaren.shaksapp.test.TestGamepadActivity;
import com.tellaren.shaksapp.ui.directions.GuideGamepadFragment;

import com.google.firebase.auth.FirebaseAuth;

import gamepad2.GamepadAdminList;
import kotlin.jvm.internal.Intrinsics;


public final class DialogOptionClickListener implements DialogInterface.OnClickListener {

    public final int kind;
    /**
     * Typed only as Object; the cast in each branch holds because the constructors are the only
     * place kind and target are set, and they always set them together.
     */
    public final Object target;

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        switch (kind) {
            case 0:
                PolicyActivity policyActivity = (PolicyActivity) this.target;
                Intrinsics.checkNotNullParameter(policyActivity, "this$0");
                dialogInterface.dismiss();
                FirebaseAuth.getInstance().signOut();
                // After sign-out the login options are shown again and the state button is
                // re-enabled with the guest-login label.
                policyActivity.loginOptionsLayout().setVisibility(View.VISIBLE);
                policyActivity.loginStateButton().setEnabled(true);
                policyActivity.loginStateButton().setText(R.string.text_guest_login);
                return;
            case 1:
                Activity activity = (ButtonOptionActivity) this.target;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                GamepadAdminList gamepadAdminList = GamepadAdminList.INSTANCE;
                // i is the position of the clicked item, so the dialog's items must be listed in
                // the same order as getAddressList(); for example, clicking the third item selects
                // the address at index 2.
                Object address = gamepadAdminList.getAddressList().get(i);
                Intrinsics.checkNotNullExpressionValue(address, "GamepadAdminList.getGamepadAddressList()[which]");
                gamepadAdminList.selectGamepad((String) address);
                dialogInterface.dismiss();
                // Finishing and then starting a new ButtonOptionActivity reopens the screen after
                // the selection has changed.
                activity.finish();
                activity.startActivity(new Intent(activity, ButtonOptionActivity.class));
                return;
            case 2:
                Activity activity2 = (TestGamepadActivity) this.target;
                Intrinsics.checkNotNullParameter(activity2, "this$0");
                dialogInterface.dismiss();
                com.google.firebase.remoteconfig.FirebaseRemoteConfig remoteConfig = com.google.firebase.remoteconfig.FirebaseRemoteConfig.getInstance();
                String link = remoteConfig.getValue("troubleshoot_virtual_device_link").asString();
                Intrinsics.checkNotNullExpressionValue(link, "Firebase.remoteConfig[\"t\u2026_device_link\"].asString()");
                // isBlank is true for empty or whitespace-only text, so an unset remote value
                // falls back to the bundled string resource.
                if (kotlin.text.StringsKt.isBlank(link)) {
                    link = activity2.getString(R.string.link_troubleshoot_virtual_device_link);
                    Intrinsics.checkNotNullExpressionValue(link, "getString(R.string.link_\u2026hoot_virtual_device_link)");
                }
                activity2.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(link)));
                return;
            // Any kind other than 0, 1 or 2 lands here, and the constructors only ever produce
            // kind 3 for this case.
            default:
                GuideGamepadFragment guideGamepadFragment = (GuideGamepadFragment) this.target;
                Intrinsics.checkNotNullParameter(guideGamepadFragment, "this$0");
                dialogInterface.dismiss();
                NavHostFragment.findNavController(guideGamepadFragment).navigate(R.id.navigation_directions, null, null);
                return;
        }
    }

    public DialogOptionClickListener(PolicyActivity target) {
        this.kind = 0;
        this.target = target;
    }

    public DialogOptionClickListener(ButtonOptionActivity target) {
        this.kind = 1;
        this.target = target;
    }

    public DialogOptionClickListener(TestGamepadActivity target) {
        this.kind = 2;
        this.target = target;
    }

    public DialogOptionClickListener(GuideGamepadFragment target) {
        this.kind = 3;
        this.target = target;
    }
}
