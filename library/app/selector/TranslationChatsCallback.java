/*
 * Holds a string key and a Function, and forwards them to TranslationSelector when called with one
 * Map, or to ChatsSelector when given two Maps and a Channel.
 */
package app.selector;

import com.dordavel.channel.plugin.android.model.rest.Channel;
import com.dordavel.channel.plugin.android.selector.ChatsSelector;
import com.dordavel.channel.plugin.android.selector.TranslationSelector;

import java.util.Map;

import app.functions.Function;
import app.functions.TripleConsumer;

public final class TranslationChatsCallback implements TripleConsumer, Function {

  public final String key;
  public final Function callback;

  public TranslationChatsCallback(String key, Function callback) {
    this.key = key;
    this.callback = callback;
  }

  /**
   * Sets the same two fields as the first constructor with the parameters reversed, so chatId ends
   * up in key.
   */
  public TranslationChatsCallback(Function callback, String chatId) {
    this.callback = callback;
    this.key = chatId;
  }

  @SuppressWarnings("unchecked")
  @Override
  public void call(Object o) {
    // TranslationSelector receives the callback before the key, while ChatsSelector in accept
    // receives the key first.
    TranslationSelector.b(
      callback, key, (Map) o);
  }

  @SuppressWarnings("unchecked")
  @Override
  public void accept(Object o, Object o2, Object o3) {
    ChatsSelector.b(
      key, callback, (Map) o, (Map) o2, (Channel) o3);
  }
}
