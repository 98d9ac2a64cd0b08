/*
 * Click listener that passes each click, along with the clicked View, to one of two static
 * handlers on ProfileBotInputMobileNumberView. The handler is picked by the action code fixed at
 * construction.
 */
package app.ui.listeners;

import android.view.View;

import com.dordavel.channel.plugin.android.activity.chat.view.profilebot.ProfileBotInputMobileNumberView;

public final class MobileNumberInputClickListener implements View.OnClickListener {
  public final int action;
  public final ProfileBotInputMobileNumberView view;

  public MobileNumberInputClickListener(ProfileBotInputMobileNumberView view, int action) {
    this.action = action;
    this.view = view;
  }

  @Override
  public final void onClick(View view) {
    switch (this.action) {
      // Action 0 calls a, and any other value, including negative ones, falls through to d.
      case 0:
        ProfileBotInputMobileNumberView.a(this.view, view);
        return;
      default:
        ProfileBotInputMobileNumberView.d(this.view, view);
        return;
    }
  }
}
