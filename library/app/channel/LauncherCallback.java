/*
 * Lets one ChannelLauncherView receive either a ChannelButtonOption through call, or a Plugin,
 * Integer and Boolean through accept, forwarding each to a static ChannelLauncherView method.
 */
package app.channel;

import com.dordavel.channel.plugin.android.ChannelLauncherView;
import com.dordavel.channel.plugin.android.model.rest.Plugin;
import com.dordavel.channel.plugin.android.open.option.ChannelButtonOption;

import app.functions.Function;
import app.functions.TripleConsumer;

public final class LauncherCallback implements Function, TripleConsumer {

  public final ChannelLauncherView launcherView;

  public LauncherCallback(ChannelLauncherView launcherView, int type) {
    this.launcherView = launcherView;
  }

  @SuppressWarnings("unchecked")
  @Override
  public void call(Object o) {
    ChannelLauncherView.a(
      launcherView, (ChannelButtonOption) o);
  }

  /**
   * The arguments are cast in order, so they must arrive as Plugin, Integer, then Boolean, or a
   * ClassCastException follows.
   */
  @SuppressWarnings("unchecked")
  @Override
  public void accept(Object o, Object o2, Object o3) {
    ChannelLauncherView.b(
      launcherView, (Plugin) o, (Integer) o2, (Boolean) o3);
  }
}
