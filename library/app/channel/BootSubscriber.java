/*
 * Handles the reply to a boot request. A failure goes to BootManager with the caller's callback. A
 * PluginRepo instead drives the startup sequence: it saves the boot data, fills SettingsStore from
 * the config and saved preferences, and restores the JWT. It then registers push and the socket
 * channel, activates the ChannelController's handler and lifecycle, marks GlobalStore as booted
 * and reports SUCCESS. Push data is cleared and a popup chat fetched only after the callback has
 * run.
 */
package app.channel;

import com.dordavel.channel.plugin.android.action.ChatAction;
import com.dordavel.channel.plugin.android.action.EventAction;
import com.dordavel.channel.plugin.android.activity.chat.manager.ChatManager;
import com.dordavel.channel.plugin.android.global.PrefSupervisor;
import com.dordavel.channel.plugin.android.model.repo.PluginRepo;
import com.dordavel.channel.plugin.android.model.rest.Channel;
import com.dordavel.channel.plugin.android.model.rest.Plugin;
import com.dordavel.channel.plugin.android.model.rest.User;
import com.dordavel.channel.plugin.android.network.RestSubscriber;
import com.dordavel.channel.plugin.android.network.RetrofitException;
import com.dordavel.channel.plugin.android.open.callback.BootCallback;
import com.dordavel.channel.plugin.android.open.config.BootConfig;
import com.dordavel.channel.plugin.android.open.enumerate.BootStatus;
import com.dordavel.channel.plugin.android.push.ChannelPushManager;
import com.dordavel.channel.plugin.android.socket.SocketManager;
import com.dordavel.channel.plugin.android.store.GlobalStore;
import com.dordavel.channel.plugin.android.store.SettingsStore;
import com.dordavel.channel.plugin.android.store.TimerStore;
import com.dordavel.channel.plugin.android.util.BootManager;
import com.dordavel.channel.plugin.android.util.TimeUtils;

import app.adapters.MappingDispatcher;
import app.adapters.PredicateDispatcher;
import app.optional.Maybe;

public class BootSubscriber extends RestSubscriber<PluginRepo> {

  /**
   * These fields are set once in the constructor and read through locals in onNext; callback may
   * be null, which onNext checks before reporting.
   */
  public final BootCallback callback;
  public final BootConfig config;
  public final app.channel.ChannelController controller;

  public BootSubscriber(app.channel.ChannelController controller, BootCallback callback, BootConfig config) {
    this.controller = controller;
    this.callback = callback;
    this.config = config;
  }

  @Override
  public void onError(RetrofitException exception) {
    // A failed request never reaches onNext, so none of the stores are written and bootState is
    // left unchanged.
    BootManager.sendNetworkError(this.callback, exception);
  }

  @Override
  public void onNext(PluginRepo repo) {
    repo.set();
    app.channel.ChannelController controller = this.controller;
    BootConfig config = this.config;
    Channel channel = repo.getChannel();
    Plugin plugin = repo.getPlugin();
    User user = repo.getUser();
    BootCallback callback = this.callback;
    // The plugin and user ids are read directly, so the repo must carry both a plugin and a user
    // or this line throws NullPointerException.
    PrefSupervisor.setLatestBootData(controller.application, config, plugin.getId(), user.getId());
    // Language comes from the user, the next three settings from the BootConfig passed in, and the
    // last two from saved preferences.
    SettingsStore.get().language.set(user.getSystemLanguage());
    SettingsStore.get().channelButtonOptionState.set(config.getChannelButtonOption());
    SettingsStore.get().hidePopup.set(config.isHidePopup());
    SettingsStore.get().trackDefaultEvent.set(config.isTrackDefaultEvent());
    SettingsStore.get().showTranslation.set(PrefSupervisor.canTranslateMessage(controller.application));
    SettingsStore.get().raiseSoundVibrate.set(PrefSupervisor.isEnabledPopupAlarm(controller.application));
    ChatManager.initialize();
    // A JWT already held in memory is kept; only when GlobalStore has none is it restored from
    // preferences.
    if (GlobalStore.get().jwt.get() == null) {
      GlobalStore.get().jwt.set(
        PrefSupervisor.getJwt(controller.application));
    }
    ChannelPushManager.registerPushToken(controller.application);
    SocketManager.setChannelId(channel.getId());
    // Page view tracking needs both flags true, and trackDefaultEvent was taken from the config a
    // few steps above.
    if (SettingsStore.get().showLauncher.get() && SettingsStore.get().trackDefaultEvent.get()) {
      EventAction.trackPageView();
    }
    controller.actionHandler.handle();
    // Activation runs only if the app is in the foreground at boot time.
    if (controller.lifecycle.isForeground()) {
      controller.lifecycle.doOnActivated();
    }
    TimerStore.get().now.set(TimeUtils.getCurrentTime());
    // bootState turns true only after all the setup above, and ChannelController.shutdown sets it
    // back to false.
    GlobalStore.get().bootState.set(true);
    // With a null callback the success report is skipped, but the remaining steps still run.
    if (callback != null) {
      callback.onComplete(BootStatus.SUCCESS, com.dordavel.channel.plugin.android.open.model.User.newInstance(user));
    }
    PrefSupervisor.clearLatestPushData(controller.application);
    // Fetch the popup chat only when the booted user has one
    Object host = Maybe.of(repo).map(MappingDispatcher.PLUGIN_USER_GETTER).map(PredicateDispatcher.USER_POPUP_CHAT_ID_GETTER).value;
    // host holds the value from the two mapped getters; when it is null no popup chat is fetched.
    if (host != null) {
      String chatId = (String)host;
      ChatAction.fetchPopUpChat(repo.getUser().getPopUpChatId());
    }
  }
}
