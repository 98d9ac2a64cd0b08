/*
 * Wraps another TripleConsumer so that three values reach either BootDataSelector or
 * GlobalSelector, depending on the type set at construction.
 */
package app.selector;

import com.dordavel.channel.plugin.android.model.rest.Channel;
import com.dordavel.channel.plugin.android.model.rest.Message;
import com.dordavel.channel.plugin.android.model.rest.Plugin;
import com.dordavel.channel.plugin.android.model.rest.User;
import com.dordavel.channel.plugin.android.open.option.Language;
import com.dordavel.channel.plugin.android.selector.BootDataSelector;
import com.dordavel.channel.plugin.android.selector.GlobalSelector;

import app.functions.TripleConsumer;

public final class BootDataCallback implements TripleConsumer {

  public final TripleConsumer callback;
  public final int type;

  public BootDataCallback(TripleConsumer callback, int type) {
    this.type = type;
    this.callback = callback;
  }

  @SuppressWarnings("unchecked")
  @Override
  public final void accept(Object o, Object o2, Object o3) {
    // Type 0 expects a Plugin, Channel and Language, and any other type expects a Plugin, Message
    // and User; the wrapped callback is passed along in both cases.
    switch (type) {
      case 0:
        BootDataSelector.a(
          callback, (Plugin) o, (Channel) o2, (Language) o3);
        break;
      default:
        GlobalSelector.b(
          callback, (Plugin) o, (Message) o2, (User) o3);
        break;
    }
  }
}
