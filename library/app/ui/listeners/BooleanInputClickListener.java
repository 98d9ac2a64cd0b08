/*
 * Click listener that forwards each click, along with the clicked View, to one of two static
 * handlers on ProfileBotInputBooleanView. The handler is chosen by the action code passed to the
 * constructor.
 */
package app.ui.listeners;

import android.view.View;

import com.dordavel.channel.plugin.android.activity.chat.view.profilebot.ProfileBotInputBooleanView;

public final class BooleanInputClickListener implements View.OnClickListener {
  public final int action;
  public final ProfileBotInputBooleanView view;

  public BooleanInputClickListener(ProfileBotInputBooleanView view, int action) {
    this.action = action;
    this.view = view;
  }

  @Override
  public final void onClick(View view) {
    switch (this.action) {
      // Action 0 goes to a, and every other value, not only 1, goes to b.
      case 0:
        ProfileBotInputBooleanView.a(this.view, view);
        return;
      default:
        ProfileBotInputBooleanView.b(this.view, view);
        return;
    }
  }
}
