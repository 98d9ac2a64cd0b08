/*
 * Applies a fixed Language to one input and returns the result, using AppMessengerSelector for
 * type 0 and MessageUtils for any other type.
 */
package app.selector;

import com.dordavel.channel.plugin.android.model.rest.AppMessenger;
import com.dordavel.channel.plugin.android.model.rest.I18n;
import com.dordavel.channel.plugin.android.open.option.Language;
import com.dordavel.channel.plugin.android.selector.AppMessengerSelector;
import com.dordavel.channel.plugin.android.util.MessageUtils;

import app.mapping.Listener;

public final class LanguageSelectorFunction implements Listener {

  public final int type;
  public final Language language;

  public LanguageSelectorFunction(Language language, int type) {
    this.type = type;
    this.language = language;
  }

  @SuppressWarnings("unchecked")
  @Override
  public final Object apply(Object o) {
    Object stateSender;
    // The input must be an AppMessenger for type 0 and an I18n otherwise; the helper's return
    // value is passed back unchanged.
    switch (type) {
      case 0:
        stateSender = AppMessengerSelector.b(
          language, (AppMessenger) o);
        break;
      default:
        stateSender = MessageUtils.a(
          language, (I18n) o);
        break;
    }
    return stateSender;
  }
}
