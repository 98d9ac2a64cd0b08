/*
 * Routes a value to one of three view updates on the held controller, picked by type: toggling the
 * controller's own visibility, showing or hiding a launcher view, or choosing which of two views
 * displays a message.
 */
package app.channel;

import android.view.View;
import android.widget.FrameLayout;

import com.dordavel.channel.plugin.android.ChannelLauncherView;
import com.dordavel.channel.plugin.android.a_2;
import com.dordavel.channel.plugin.android.model.rest.Message;

import java.util.Objects;

import app.functions.Function;

public final class MessageViewCallback implements Function {

  public final a_2 controller;
  public final int type;
  public MessageViewCallback(a_2 controller, int type) {
    this.type = type;
    this.controller = controller;
  }

  @SuppressWarnings("unchecked")
  @Override
  public final void call(Object o) {
    switch (type) {
      case 0:
        // Type 0 needs the controller to be a FrameLayout at runtime; false uses GONE, so the view
        // also gives up its layout space.
        FrameLayout frameLayout = (FrameLayout) controller;
        Boolean shouldShow = (Boolean)o;
        Objects.requireNonNull(frameLayout);
        frameLayout.setVisibility(shouldShow ? View.VISIBLE : View.GONE);
        break;
      case 1:
        a_2 view = controller;
        Boolean bool = (Boolean)o;
        Objects.requireNonNull(view);
        // Unboxing here throws NullPointerException if the value is null.
        boolean show = bool;
        ChannelLauncherView launcherView = view.w;
        if (show) {
          launcherView.show();
        } else {
          launcherView.hide();
        }
        break;
      default:
        a_2 parent = controller;
        Message coming = (Message)o;
        Objects.requireNonNull(parent);
        // For a non-null message exactly one of the two views shows it and the other is reset; a
        // null message resets both.
        if (coming != null) {
          // Full screen marketing messages use the other popup view
          if (coming.getMarketing() != null && coming.getMarketing().isFullScreen()) {
            parent.y.resetView();
            parent.x.show(coming);
          } else {
            parent.x.resetView();
            parent.y.show(coming);
          }
        } else {
          parent.x.resetView();
          parent.y.resetView();
        }
        break;
    }
  }
}
