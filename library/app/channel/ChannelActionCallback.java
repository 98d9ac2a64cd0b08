/*
 * Adapts a one-argument Function call to one of four static ChannelActionHandler methods, chosen
 * by the type fixed at construction.
 */
package app.channel;

import com.dordavel.channel.plugin.android.ChannelActionHandler;
import com.dordavel.channel.plugin.android.model.etc.PushEvent;
import com.dordavel.channel.plugin.android.open.model.PopupData;

import app.functions.Function;

public final class ChannelActionCallback implements Function {

  public final ChannelActionHandler handler;
  public final int type;

  public ChannelActionCallback(ChannelActionHandler handler, int type) {
    this.type = type;
    this.handler = handler;
  }

  /**
   * The argument must match the type: a Boolean for 0, an Integer for 1 and PopupData for 2, or
   * the cast throws ClassCastException.
   */
  @SuppressWarnings("unchecked")
  @Override
  public final void call(Object o) {
    // type selects which handler callback receives the value
    switch (type) {
      case 0:
        ChannelActionHandler.a(
          handler, (Boolean) o);
        break;
      case 1:
        ChannelActionHandler.e(
          handler, (Integer) o);
        break;
      case 2:
        ChannelActionHandler.d(
          handler, (PopupData) o);
        break;
      // Every type other than 0, 1 and 2 lands here and expects a PushEvent.
      default:
        ChannelActionHandler.b(
          handler, (PushEvent) o);
        break;
    }
  }
}
