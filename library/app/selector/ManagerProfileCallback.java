/*
 * Forwards three values plus a stored Consumer to ManagerSelector when type is 0, and to
 * ProfileBotSelector otherwise.
 */
package app.selector;

import com.dordavel.channel.plugin.android.model.rest.Channel;
import com.dordavel.channel.plugin.android.model.rest.User;
import com.dordavel.channel.plugin.android.open.option.Language;
import com.dordavel.channel.plugin.android.selector.ManagerSelector;
import com.dordavel.channel.plugin.android.selector.ProfileBotSelector;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import app.functions.Consumer;
import app.functions.TripleConsumer;

public final class ManagerProfileCallback implements TripleConsumer {

  public final Consumer callback;
  public final int type;

  public ManagerProfileCallback(Consumer callback, int type) {
    this.type = type;
    this.callback = callback;
  }

  @SuppressWarnings("unchecked")
  @Override
  public final void accept(Object o, Object o2, Object o3) {
    // Type 0 expects a Map, a Collection and a Channel; other types expect a List, a User and a
    // Language, in that order.
    switch (type) {
      case 0:
        ManagerSelector.a(
          callback, (Map) o, (Collection) o2, (Channel) o3);
        break;
      default:
        ProfileBotSelector.a(
          callback, (List) o, (User) o2, (Language) o3);
        break;
    }
  }
}
