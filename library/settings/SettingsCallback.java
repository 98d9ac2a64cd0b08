/*
 * Adapts SettingsPresenter static methods to Consumer and Function callbacks. onLoaded casts its
 * two arguments to a List and a User and passes them to c, while call chooses a method by kind.
 */
package settings;

import com.dordavel.channel.plugin.android.activity.settings.SettingsPresenter;
import com.dordavel.channel.plugin.android.enumerate.FetchState;
import com.dordavel.channel.plugin.android.model.rest.User;
import com.dordavel.channel.plugin.android.open.option.Language;

import java.util.List;

import functions.Consumer;
import functions.Function;

public final class SettingsCallback implements Consumer, Function {

  public final SettingsPresenter presenter;

  public final int kind;

  public SettingsCallback(SettingsPresenter presenter, int kind) {
    this.presenter = presenter;
    this.kind = kind;
  }

  @Override
  public void onLoaded(Object x, Object y) {
    SettingsPresenter.c(presenter, (List) x, (User) y);
  }

  @Override
  public void call(Object c) {
    // kind 0 passes a Language to b, 1 passes a FetchState to a, and any other value passes a
    // Boolean to d; an argument of another type fails the cast.
    switch (kind) {
      case 0:
        SettingsPresenter.b(presenter, (Language) c);
        break;
      case 1:
        SettingsPresenter.a(presenter, (FetchState) c);
        break;
      default:
        SettingsPresenter.d(presenter, (Boolean) c);
        break;
    }
  }
}
