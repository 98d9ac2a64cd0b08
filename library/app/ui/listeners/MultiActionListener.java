/*
 * Adapts one target object to twelve callback interfaces, so a single instance can be handed to
 * dialogs, views, boot code, deserializers and Rx-style pipelines. Each constructor overload
 * stores the target with a fixed integer kind. Each callback casts target to the type its kind
 * implies and forwards its own arguments, mostly to a static helper that takes the target first.
 * Only call, onHeaderLoaded and onWatchedTextChanged choose among several destinations. Both
 * fields are final, so an instance's routing never changes after construction, and handing it to
 * an interface that its target's class does not fit ends in a ClassCastException at the first
 * callback.
 */
package app.ui.listeners;

import android.app.Activity;
import android.view.View;

import com.dordavel.channel.plugin.android.activity.chat.view.profilebot.ProfileBotInputMobileNumberView;
import com.dordavel.channel.plugin.android.activity.chat.view.viewholder.TranslationContentView;
import com.dordavel.channel.plugin.android.activity.chats.ChatsActivity;
import com.dordavel.channel.plugin.android.activity.common.error.OnErrorRefreshClickListener;
import com.dordavel.channel.plugin.android.activity.common.navigation.ChannelInfoNavigationView;
import com.dordavel.channel.plugin.android.activity.lounge.view.FollowingManagersView;
import com.dordavel.channel.plugin.android.activity.lounge.view.LoungeHeaderView;
import com.dordavel.channel.plugin.android.activity.lounge.view.lounge_media.LoungeMediaErrorCardView;
import com.dordavel.channel.plugin.android.activity.profile.EditProfileActivity;
import com.dordavel.channel.plugin.android.activity.profile.view.EditProfileDateView;
import com.dordavel.channel.plugin.android.activity.profile.view.EditProfileNumberView;
import com.dordavel.channel.plugin.android.activity.profile.view.EditProfileStringView;
import com.dordavel.channel.plugin.android.activity.settings.SettingsActivity;
import com.dordavel.channel.plugin.android.base.AbstractPresenter;
import com.dordavel.channel.plugin.android.deserializer.MessageDeserializer;
import com.dordavel.channel.plugin.android.enumerate.ActionType;
import com.dordavel.channel.plugin.android.enumerate.SocketStatus;
import com.dordavel.channel.plugin.android.enumerate.StartButtonState;
import com.dordavel.channel.plugin.android.global.Api;
import com.dordavel.channel.plugin.android.global.LifecycleController;
import com.dordavel.channel.plugin.android.model.etc.TranslationInfo;
import com.dordavel.channel.plugin.android.model.repo.PackageRepo;
import com.dordavel.channel.plugin.android.model.rest.Channel;
import com.dordavel.channel.plugin.android.model.rest.Plugin;
import com.dordavel.channel.plugin.android.model.rest.SupportBotButton;
import com.dordavel.channel.plugin.android.open.callback.BootCallback;
import com.dordavel.channel.plugin.android.open.config.BootConfig;
import com.dordavel.channel.plugin.android.open.enumerate.BootStatus;
import com.dordavel.channel.plugin.android.open.model.User;
import com.dordavel.channel.plugin.android.open.option.Language;
import com.dordavel.channel.plugin.android.push.ChannelPushClient;
import com.dordavel.channel.plugin.android.util.ParseUtils;
import com.dordavel.channel.plugin.android.util.RxUtils;
import com.dordavel.channel.plugin.android.util.TimeUtils;
import com.dordavel.channel.plugin.android.view.button.ChatStartButton;
import com.dordavel.channel.plugin.android.view.dialog.CountryCodeDialog;
import com.dordavel.channel.plugin.android.view.handler.EditTextChangedListener;
import com.dordavel.channel.plugin.android.view.layout.WatchedEditText;
import com.dordavel.channel.plugin.android.view.popup.FullScreenPopupView;
import com.dordavel.channel.plugin.android.view.textview.CHTextView;
import com.dordavel.channel.plugin.android.view.toast.SocketErrorToast;
import com.dordavel.channel.plugin.android.view.toggle.CHToggleView;
import com.dordavel.channel.plugin.android.view.video_player.AbsVideoPlayerView;
import com.dordavel.channel.plugin.android.view.video_player.OnFullScreenPopUpClickListener;

import java.util.List;

import callbacks.ActionListener;
import callbacks.Listener;
import callbacks.ValueConsumer;
import functions.Action2;
import functions.Action3;
import functions.Consumer;
import functions.Function;
import functions.TripleConsumer;
import model.Payload;

// One listener class for many targets; kind selects which target method a callback goes to.
public final class MultiActionListener implements CountryCodeDialog.OnCountryCodeSelectListener, ActionListener, Function, TripleConsumer, Consumer,
    EditTextChangedListener, OnErrorRefreshClickListener, Listener, Action3, BootCallback, ValueConsumer, OnFullScreenPopUpClickListener {
  /**
   * Set only by the constructor overload. Only call, onHeaderLoaded and onWatchedTextChanged read
   * it; every other callback casts target to one fixed type whatever the kind.
   */
  public final int kind;
  /**
   * Its runtime class, not kind, decides whether the casts in most callbacks succeed; it is passed
   * on as the first argument of nearly every forwarded call.
   */
  public final Object target;

  /**
   * Overloads are chosen by the argument's compile-time type, so any target passed as a plain View
   * gets kind 27, even if its class has its own constructor.
   */
  public MultiActionListener(View target) {
    // Kind 27 is read only by call, which sends this View and a SocketStatus to
    // SocketErrorToast.b.
    this.kind = 27;
    this.target = target;
  }

  public MultiActionListener(ProfileBotInputMobileNumberView target) {
    // No switch tests kind 0; onCountryCodeSelected casts target without looking at kind.
    this.kind = 0;
    this.target = target;
  }

  public MultiActionListener(TranslationContentView target) {
    this.kind = 2;
    this.target = target;
  }

  public MultiActionListener(ChatsActivity target) {
    this.kind = 3;
    this.target = target;
  }

  public MultiActionListener(ChannelInfoNavigationView target) {
    // Kind 4 is the one case onHeaderLoaded tests explicitly.
    this.kind = 4;
    this.target = target;
  }

  public MultiActionListener(FollowingManagersView target) {
    this.kind = 5;
    this.target = target;
  }

  public MultiActionListener(LoungeHeaderView target) {
    // Kind 6 has no case of its own and reaches LoungeHeaderView through the default branch of
    // onHeaderLoaded.
    this.kind = 6;
    this.target = target;
  }

  public MultiActionListener(LoungeMediaErrorCardView target) {
    this.kind = 7;
    this.target = target;
  }

  public MultiActionListener(EditProfileActivity target) {
    this.kind = 8;
    this.target = target;
  }

  public MultiActionListener(EditProfileDateView target) {
    // In call, kind 9 passes a Long to the view's own setValue rather than to a static helper.
    this.kind = 9;
    this.target = target;
  }

  public MultiActionListener(EditProfileNumberView target) {
    this.kind = 10;
    this.target = target;
  }

  public MultiActionListener(EditProfileStringView target) {
    // Kind 11 has no case and reaches EditProfileStringView through the default of
    // onWatchedTextChanged.
    this.kind = 11;
    this.target = target;
  }

  public MultiActionListener(SettingsActivity target) {
    // Used by onRefreshClick, which ignores kind.
    this.kind = 12;
    this.target = target;
  }

  public MultiActionListener(AbstractPresenter target) {
    this.kind = 13;
    this.target = target;
  }

  public MultiActionListener(MessageDeserializer target) {
    this.kind = 14;
    this.target = target;
  }

  /**
   * Same rule: a target typed as plain Activity gets kind 18, the kind onComplete expects.
   */
  public MultiActionListener(Activity target) {
    this.kind = 18;
    this.target = target;
  }

  public MultiActionListener(BootConfig target) {
    // Used by apply, which pairs this config with a PackageRepo in Api.a.
    this.kind = 16;
    this.target = target;
  }

  public MultiActionListener(LifecycleController target) {
    this.kind = 17;
    this.target = target;
  }

  public MultiActionListener(TimeUtils.OnWaitSuccessListener target) {
    this.kind = 21;
    this.target = target;
  }

  public MultiActionListener(ChatStartButton target) {
    this.kind = 22;
    this.target = target;
  }

  public MultiActionListener(WatchedEditText target) {
    this.kind = 23;
    this.target = target;
  }

  public MultiActionListener(FullScreenPopupView target) {
    this.kind = 25;
    this.target = target;
  }

  public MultiActionListener(CHTextView target) {
    this.kind = 26;
    this.target = target;
  }

  public MultiActionListener(CHToggleView target) {
    // Kind 28 has no case in call and reaches CHToggleView through the default branch.
    this.kind = 28;
    this.target = target;
  }

  public MultiActionListener(Action2 target) {
    // In call, kind 20 hands this action and a Long value to RxUtils.a.
    this.kind = 20;
    this.target = target;
  }

  /**
   * The Long target that onPlayerEvent reads.
   */
  public MultiActionListener(Long target) {
    this.kind = 1;
    this.target = target;
  }

  /**
   * The Integer target that isValid reads.
   */
  public MultiActionListener(Integer target) {
    this.kind = 19;
    this.target = target;
  }

  /**
   * Valid only for kind 14; any other target fails the MessageDeserializer cast with
   * ClassCastException.
   */
  @Override
  public Object deserializeButton(Object button) {
    // The SupportBotButton cast sits in the argument list, so a button of another type throws
    // before MessageDeserializer.a runs; the helper's result is returned unchanged.
    return MessageDeserializer.a((MessageDeserializer) this.target, (SupportBotButton) button);
  }

  @Override
  public void onPlayerEvent(Object value) {
    // No kind check: value must be a String, and the Long target and the String go to
    // AbsVideoPlayerView.a in that order.
    AbsVideoPlayerView.a((Long) this.target, (String) value);
  }

  /**
   * Expects kind 5; managers must be a List and flag a Boolean.
   */
  @Override
  public void onFollowersLoaded(Object managers, Object flag) {
    FollowingManagersView.a((FollowingManagersView) this.target, (List) managers, (Boolean) flag);
  }

  /**
   * Expects kind 16, with repo a PackageRepo.
   */
  @Override
  public Object apply(Object repo) {
    // The value Api.a produces is handed back to the Function caller as is.
    return Api.a((BootConfig) this.target, (PackageRepo) repo);
  }

  @Override
  public void call(Object value) {
    // The value's runtime type depends on kind: Language for 7, 23, 26 and 28, Long for 9, 17 and
    // 20, Integer for 21. A mismatch throws ClassCastException.
    switch (this.kind) {
    case 2:
      TranslationContentView.a((TranslationContentView) this.target, (TranslationInfo) value);
      return;
    case 3:
      ChatsActivity.y((ChatsActivity) this.target, (StartButtonState) value);
      return;
    case 7:
      LoungeMediaErrorCardView.d((LoungeMediaErrorCardView) this.target, (Language) value);
      return;
    case 8:
      EditProfileActivity.x((EditProfileActivity) this.target, (String) value);
      return;
    // This and case 13 call instance methods on the target; the other cases go through static
    // helpers.
    case 9:
      ((EditProfileDateView) this.target).setValue((Long) value);
      return;
    case 13:
      ((AbstractPresenter) this.target).handleAction((ActionType) value);
      return;
    case 17:
      // Same Long value type as kinds 9 and 20, so a Long reaching the wrong kind still fails on
      // the target cast, not on the value cast.
      LifecycleController.i((LifecycleController) this.target, (Long) value);
      return;
    case 20:
      RxUtils.a((Action2) this.target, (Long) value);
      return;
    case 21:
      TimeUtils.a((TimeUtils.OnWaitSuccessListener) this.target, (Integer) value);
      return;
    // Example: a listener built from a ChatStartButton has kind 22, so call(plugin) jumps here and
    // passes button and plugin to ChatStartButton.a; the same listener given a Language value
    // throws ClassCastException.
    case 22:
      ChatStartButton.a((ChatStartButton) this.target, (Plugin) value);
      return;
    case 23:
      WatchedEditText.a((WatchedEditText) this.target, (Language) value);
      return;
    case 26:
      CHTextView.c((CHTextView) this.target, (Language) value);
      return;
    // Only listeners built through the View overload carry kind 27.
    case 27:
      SocketErrorToast.b((View) this.target, (SocketStatus) value);
      return;
    // Kind 28 and every kind without its own case land here, so they must hold a CHToggleView.
    default:
      CHToggleView.a((CHToggleView) this.target, (Language) value);
      return;
    }
  }

  @Override
  public void onHeaderLoaded(Object plugin, Object channel, Object count) {
    // Kind 4 goes to ChannelInfoNavigationView; every other kind, meant to be 6, is cast to
    // LoungeHeaderView.
    switch (this.kind) {
    // count must arrive as a Long; a boxed Integer count throws ClassCastException even though
    // both are numbers.
    case 4:
      ChannelInfoNavigationView.a((ChannelInfoNavigationView) this.target, (Plugin) plugin, (Channel) channel, (Long) count);
      return;
    default:
      LoungeHeaderView.b((LoungeHeaderView) this.target, (Plugin) plugin, (Channel) channel, (Long) count);
      return;
    }
  }

  @Override
  public boolean isValid(Object payload) {
    // The boolean comes straight from ParseUtils.g, which takes the Integer target first; a Long
    // target from the Long overload fails this cast.
    return ParseUtils.g((Integer) this.target, (Payload) payload);
  }

  /**
   * Expects kind 18; status and user are forwarded unchanged.
   */
  @Override
  public void onComplete(BootStatus status, User user) {
    // Unlike the other callbacks, status and user need no casts because the interface already
    // types them.
    ChannelPushClient.a((Activity) this.target, status, user);
  }

  /**
   * Expects kind 0; the selected index and country code are forwarded as given.
   */
  @Override
  public void onCountryCodeSelected(int index, String countryCode) {
    // The int index is passed unboxed, so no ClassCastException can come from it; only the target
    // cast can fail.
    ProfileBotInputMobileNumberView.c((ProfileBotInputMobileNumberView) this.target, index, countryCode);
  }

  @Override
  public void onFullScreenPopUpClick() {
    // Expects kind 25.
    FullScreenPopupView.f((FullScreenPopupView) this.target);
  }

  @Override
  public void onRefreshClick() {
    // Expects kind 12.
    SettingsActivity.v((SettingsActivity) this.target);
  }

  @Override
  public void onWatchedTextChanged(String text) {
    // Kind 10 goes to the number view; every other kind, meant to be 11, is cast to
    // EditProfileStringView.
    switch (this.kind) {
    case 10:
      // text is forwarded unchanged; no number parsing happens here even for the number view.
      EditProfileNumberView.b((EditProfileNumberView) this.target, text);
      return;
    // Any kind other than 10 takes this branch.
    default:
      EditProfileStringView.a((EditProfileStringView) this.target, text);
    }
  }
}
