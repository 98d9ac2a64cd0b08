/*
 * Click handler for GamepadOptionActivity controls, where the action code fixed at construction
 * picks one of six behaviors around the default gamepad from GamepadAdminList. Most actions open
 * an AlertDialog whose item or button clicks go to other listeners; the rest reconnect, show a
 * hint, or launch SettingStickActivity. The default gamepad is fetched anew at each use, so each
 * null check guards only its own call.
 */
package gamepad2;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import app.listeners.ForceCloseDialogListener;
import app.mapping2.DismissActionListener;
import com.tellaren.shaksapp.R;
import com.tellaren.shaksapp.gamepad.GamepadOptionActivity;
import com.tellaren.shaksapp.gamepad.SettingStickActivity;
import gamepad.GamepadCore;
import kotlin.jvm.internal.Intrinsics;

public final class GamepadOptionClickListener2 implements View.OnClickListener {
  public final int action;
  public final GamepadOptionActivity activity;

  public GamepadOptionClickListener2(GamepadOptionActivity gamepadOptionActivity, int i) {
    this.action = i;
    this.activity =  gamepadOptionActivity;
  }

  @Override
  public final void onClick(View view) {
    int i = this.action;
    if (i != 0) {
      // str stays null unless the last branch finds a default gamepad.
      String str = null;
      if (i == 1) {
        GamepadOptionActivity gamepadOptionActivity = this.activity;
        Intrinsics.checkNotNullParameter(gamepadOptionActivity, "this$0");
        GamepadAdminList gamepadAdminList = GamepadAdminList.INSTANCE;
        // The default address is read before the dialog opens, so the dismiss listener receives
        // the address as it was when the list was shown.
        String defaultAddress2 = gamepadAdminList.getDefaultAddress();
        AlertDialog.Builder builder = new AlertDialog.Builder(gamepadOptionActivity);
        builder.setTitle(R.string.text_change_gamepad);
        builder.setItems(gamepadAdminList.getGamepadNames(), new GamepadOptionClickListener(gamepadOptionActivity, 0));
        builder.setOnDismissListener(new DismissActionListener(defaultAddress2, gamepadOptionActivity));
        builder.create().show();
      } else if (i == 2) {
        GamepadOptionActivity gamepadOptionActivity2 = this.activity;
        Intrinsics.checkNotNullParameter(gamepadOptionActivity2, "this$0");
        GamepadAdminList gamepadAdminList2 = GamepadAdminList.INSTANCE;
        GamepadCore defaultGamepad = gamepadAdminList2.getDefaultGamepad();
         // Status 0 takes the refresh path; a missing gamepad fails this test and falls through to
         // the rename dialog.
         int i6 = (defaultGamepad != null && defaultGamepad.status == 0) ? 1 : 0;
        if (i6 != 0) {
          Gamepad defaultGamepad2 = gamepadAdminList2.getDefaultGamepad();
          if (defaultGamepad2 != null) {
            defaultGamepad2.refreshBrand(true);
          }
          Toast.makeText(gamepadOptionActivity2, gamepadOptionActivity2.getString(R.string.text_find_gamepads), 0).show();
        } else {
          // Four rename choices: a default entry, two fixed controller names and a direct-entry
          // option; DialogClickListener receives this same array along with the click.
          String[] strArr = {gamepadOptionActivity2.getString(R.string.text_default), "Xbox Wireless Controller", "Microsoft X-box 360 pad", gamepadOptionActivity2.getString(R.string.text_setting_directly)};
          AlertDialog.Builder builder2 = new AlertDialog.Builder(gamepadOptionActivity2);
          builder2.setTitle(R.string.title_gamepad_name_change);
          GamepadCore defaultGamepad3 = gamepadAdminList2.getDefaultGamepad();
          int i7;
          // Renaming is refused when status is 7 or the gamepad is on USB, and a message with a
          // single button then replaces the list. With no default gamepad both tests fail and the
          // list is shown.
          if (defaultGamepad3 != null && defaultGamepad3.status == 7) {
            i7 = 1;
          } else {
            GamepadCore gamepadCore = gamepadAdminList2.getDefaultGamepad();
            i7 = (gamepadCore != null && gamepadCore.isUsbConnected()) ? 1 : 0;
          }
          if (i7 != 0) {
            builder2.setMessage(R.string.text_error_not_availabe_service);
            builder2.setPositiveButton(17039370, ForceCloseDialogListener.DISMISS_GAMEPAD_OPTION);
          } else {
            builder2.setItems(strArr, new DialogClickListener(gamepadOptionActivity2, strArr));
          }
          Dialog create = builder2.create();
          Intrinsics.checkNotNullExpressionValue(create, "builder.create()");
          create.show();
        }
      } else if (i == 3) {
        GamepadOptionActivity gamepadOptionActivity3 = this.activity;
        Intrinsics.checkNotNullParameter(gamepadOptionActivity3, "this$0");
        AlertDialog.Builder builder3 = new AlertDialog.Builder(gamepadOptionActivity3);
        builder3.setTitle(R.string.text_delete_gamepad);
        builder3.setMessage(R.string.text_delete_gamepad_request);
        // Confirming runs GamepadOptionClickListener with action 2; cancelling dismisses through
        // CancelDismissListener.
        builder3.setPositiveButton(R.string.disconnect, new GamepadOptionClickListener(gamepadOptionActivity3, 2));
        builder3.setNegativeButton(17039360, CancelDismissListener.gamepadOptionDismiss);
        Dialog create2 = builder3.create();
        Intrinsics.checkNotNullExpressionValue(create2, "builder.create()");
        create2.show();
      } else if (i == 4) {
        GamepadOptionActivity gamepadOptionActivity4 = this.activity;
        Intrinsics.checkNotNullParameter(gamepadOptionActivity4, "this$0");
        GamepadAdminList gamepadAdminList3 = GamepadAdminList.INSTANCE;
        GamepadCore defaultGamepad4 = gamepadAdminList3.getDefaultGamepad();
        if (defaultGamepad4 != null) {
          // The activity is set as listener before reconnect() so it is registered when the
          // reconnect starts; both steps are skipped without a default gamepad.
          defaultGamepad4.listener = gamepadOptionActivity4;
        }
        Gamepad defaultGamepad5 = gamepadAdminList3.getDefaultGamepad();
        if (defaultGamepad5 != null) {
          defaultGamepad5.reconnect();
        }
      } else {
        GamepadOptionActivity gamepadOptionActivity5 = this.activity;
        Intrinsics.checkNotNullParameter(gamepadOptionActivity5, "this$0");
        // Cleared before startActivity, since launching the new screen sends this activity to the
        // background.
        gamepadOptionActivity5.disconnectOnStop = false;
        Intent intent = new Intent(gamepadOptionActivity5, SettingStickActivity.class);
        GamepadCore defaultGamepad6 = GamepadAdminList.INSTANCE.getDefaultGamepad();
        if (defaultGamepad6 != null) {
          str = defaultGamepad6.description;
        }
        // The extra named intent_address carries the gamepad's description field, or null when
        // there is no default gamepad.
        gamepadOptionActivity5.startActivity(intent.putExtra("intent_address", str));
      }
    } else {
      GamepadOptionActivity gamepadOptionActivity6 = this.activity;
      Intrinsics.checkNotNullParameter(gamepadOptionActivity6, "this$0");
      // Action 0 only shows a toast asking for a long click; a short click does nothing else.
      Toast.makeText(gamepadOptionActivity6, gamepadOptionActivity6.getString(R.string.text_need_long_click), 0).show();
    }
  }
}
