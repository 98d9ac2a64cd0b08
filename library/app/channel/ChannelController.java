/*
 * Sets up and tears down the plugin runtime around one Application. The constructor keeps the
 * previous default exception handler, creates the socket manager, registers an ActivityInterceptor
 * and a LifecycleController, and installs ChannelUncaughtExceptionHandler with this controller.
 * BootSubscriber later reads application, lifecycle and actionHandler from it, and shutdown clears
 * the boot-time state and bootState. Binder calls delegate to BinderControllerSupport over the
 * binders collection.
 */
package app.channel;

import android.app.Application;

import androidx.lifecycle.w_2;

import com.dordavel.channel.plugin.android.ActivityInterceptor;
import com.dordavel.channel.plugin.android.ChannelActionHandler;
import com.dordavel.channel.plugin.android.activity.chat.manager.ChatManager;
import com.dordavel.channel.plugin.android.bind.BindAction;
import com.dordavel.channel.plugin.android.bind.Binder;
import com.dordavel.channel.plugin.android.bind.BinderCollection;
import com.dordavel.channel.plugin.android.bind.BinderController;
import com.dordavel.channel.plugin.android.enumerate.ActionType;
import com.dordavel.channel.plugin.android.global.Action;
import com.dordavel.channel.plugin.android.global.LifecycleController;
import com.dordavel.channel.plugin.android.manager.ChatVideoManager;
import com.dordavel.channel.plugin.android.socket.SocketManager;
import com.dordavel.channel.plugin.android.store.GlobalStore;
import com.dordavel.channel.plugin.android.store.base.Store;

import app.bind.BinderControllerSupport;
import app.crash.ChannelUncaughtExceptionHandler;

public class ChannelController implements BinderController {

  public BinderCollection binders = new BinderCollection();
  public Application application;
  public LifecycleController lifecycle;
  public ChannelActionHandler actionHandler;
  public Thread.UncaughtExceptionHandler defaultExceptionHandler;

  public ChannelController(Application application) {
    this.application = application;
    // This is captured before the replacement at the end of the constructor, so the handler
    // installed earlier stays reachable here.
    this.defaultExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
    this.actionHandler = new ChannelActionHandler();
    SocketManager.create(application);
    application.registerActivityLifecycleCallbacks(new ActivityInterceptor());
    this.lifecycle = new LifecycleController();
    // The same LifecycleController instance is passed on here and kept in lifecycle, which
    // BootSubscriber asks for foreground state.
    w_2.D.A.a(lifecycle);
    Thread.setDefaultUncaughtExceptionHandler(new ChannelUncaughtExceptionHandler(this));
  }

  public void shutdown() {
    this.actionHandler.unHandle();
    this.lifecycle.doOnDeactivated();
    // The channel id is cleared before disconnecting, undoing BootSubscriber, which set it from
    // the booted channel.
    SocketManager.setChannelId((String) null);
    SocketManager.disconnect();
    // SHUTDOWN is invoked before Action.release, and bootState goes false only after the stores
    // are destroyed.
    Action.invoke(ActionType.SHUTDOWN);
    Action.release();
    ChatManager.release();
    ChatVideoManager.get().clear();
    Store.destroy();
    GlobalStore.get().bootState.set(false);
  }

  @Override
  public void bind(Binder binder) {
    BinderControllerSupport.bind(this, binder);
  }

  @Override
  public void bind(Binder binder, BindAction bindAction) {
    BinderControllerSupport.bind(this, binder, bindAction);
  }

  @Override
  public void clear() {
    BinderControllerSupport.clear(this);
  }

  @Override
  public BinderCollection getBinderCollection() {
    return this.binders;
  }

  @Override
  public boolean isRunning(BindAction bindAction) {
    return BinderControllerSupport.isRunning(this, bindAction);
  }

  @Override
  public void unbind(BindAction bindAction) {
    BinderControllerSupport.unbind(this, bindAction);
  }

  @Override
  public void unbindAll() {
    BinderControllerSupport.unbindAll(this);
  }
}
