/*
 * Gathers unrelated callbacks in one class, and its shared constants are handed to the many
 * interfaces it implements. a(Object) switches on the selector to step a cursor, read a model
 * field, measure a queue or build a text parser. The other methods ignore the selector. b reads
 * the app's minimum SDK, g tests photo-album files, and call forwards a Long to
 * LifecycleController.g. getKey keys messages by chat id.
 */
package app.adapters;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.database.Cursor;
import android.os.Build;
import android.util.JsonReader;
import android.util.Pair;

import com.dordavel.channel.plugin.android.activity.photo_album.PhotoAlbumStorage;
import com.dordavel.channel.plugin.android.antlr.TextBlockParser;
import com.dordavel.channel.plugin.android.enumerate.DayOfWeekType;
import com.dordavel.channel.plugin.android.global.LifecycleController;
import com.dordavel.channel.plugin.android.model.rest.Block;
import com.dordavel.channel.plugin.android.model.rest.File;
import com.dordavel.channel.plugin.android.model.rest.Message;
import com.dordavel.channel.plugin.android.model.rest.Reaction;
import com.dordavel.channel.plugin.android.model.rest.User;
import com.dordavel.channel.plugin.android.store.callback.MapStateCallback;
import com.dordavel.channel.plugin.android.util.ParseUtils;
import com.dordavel.channel.plugin.android.view.video_player.AbsVideoPlayerView;

import app.adapters.q_2;

import java.util.Queue;

// Each instance stands for one callback; the selector picks what a(Object) does.
public final class PredicateDispatcher implements q_2.b_2, v9.g_2.a_2, w7.b_2.a_2, g8.c_2.a_2.a_3, fc.c_2, fc.d_2, of.b_2, MapStateCallback, qd.h_2.a_2, nc.i_2 {

  /**
   * Selectors 1, 2, 3, 8, 9, 11, 15 and 16 have no case in a(Object) and run its default branch;
   * selector 12 has a case but no constant.
   */
  public static final PredicateDispatcher CURSOR_HAS_NEXT = new PredicateDispatcher(0);

  public static final PredicateDispatcher MIN_SDK_EXTRACTOR = new PredicateDispatcher(1);

  public static final PredicateDispatcher JSON_VALUE_READER = new PredicateDispatcher(2);

  public static final PredicateDispatcher VIDEO_PLAYER_FUNCTION = new PredicateDispatcher(3);

  public static final PredicateDispatcher  USER_POPUP_CHAT_ID_GETTER = new PredicateDispatcher(4);

  public static final PredicateDispatcher QUEUE_SIZE = new PredicateDispatcher(5);

  public static final PredicateDispatcher REACTION_COUNT = new PredicateDispatcher(6);

  public static final PredicateDispatcher WEB_PAGE_GETTER = new PredicateDispatcher(7);

  public static final PredicateDispatcher FILE_FILTER = new PredicateDispatcher(8);

  public static final PredicateDispatcher LIFECYCLE_ACTION = new PredicateDispatcher(9);

  public static final PredicateDispatcher DAY_OF_WEEK_INDEX = new PredicateDispatcher(10);

  public static final PredicateDispatcher MESSAGE_CHAT_ID_KEY = new PredicateDispatcher(11);

  public static final PredicateDispatcher TEXT_PARSER_FACTORY = new PredicateDispatcher(13);
  public static final PredicateDispatcher FORMATTED_SPAN_GETTER = new PredicateDispatcher(14);
  public static final PredicateDispatcher LISTENER_EVENT = new PredicateDispatcher(15);
  public static final PredicateDispatcher EXTRACTORS_FACTORY = new PredicateDispatcher(16);

  public final int selector;

  public PredicateDispatcher(int selector) {
    this.selector = selector;
  }

  @Override
  public Object a(Object value) {
    switch(this.selector) {
      case 0: {
        // Moves the cursor forward one row and returns, as a Boolean, whether a row was there, so
        // repeated calls walk through the rows.
        return ((Cursor)value).moveToNext();
      }
      case 4: {
        return ((User)value).getPopUpChatId();
      }
      case 5: {
        return ((Queue)value).size();
      }
      case 6: {
        return ((Reaction)value).getCount();
      }
      case 7: {
        return ((Message)value).getWebPage();
      }
      case 10: {
        return ((DayOfWeekType)value).getIndex();
      }
      case 12: {
        return ParseUtils.d(((Pair)value));
      }
      case 13: {
        return new TextBlockParser(((af.l_2)value));
      }
      case 14: {
        return ((Block)value).getFormattedSpanMessage();
      }
      default: {
        // Every selector without its own case lands here and needs a String; for example, passing
        // a Context to MIN_SDK_EXTRACTOR's a(Object) throws ClassCastException.
        return AbsVideoPlayerView.d(((String)value));
      }
    }
  }

  @Override
  public String b(Object value) {
    ApplicationInfo applicationInfo = ((Context)value).getApplicationInfo();
    // minSdkVersion is read only on API 24 and up. Below that, or with no ApplicationInfo, the
    // result is empty, so on API 23 an app with minSdkVersion 21 still yields "".
    return applicationInfo != null && Build.VERSION.SDK_INT >= 24 ? String.valueOf(applicationInfo.minSdkVersion) : "";
  }

  @Override
  public nc.g_2[] e() {
    // Builds a new one-element array on every call.
    return new nc.g_2[]{new sc.g_2(0)};
  }

  @Override
  public void call(Object value) {
    // Only a Long is accepted; any other type makes the cast throw ClassCastException.
    LifecycleController.g((Long)value);
  }

  @Override
  public Object d(JsonReader reader) {
    return w7.b_2.a(reader);
  }

  @Override
  public void f(Object value) {
    ((mc.a_2) value).b();
  }

  @Override
  public boolean g(Object value) {
    // Ignores the selector and leaves the File test to PhotoAlbumStorage.a.
    return PhotoAlbumStorage.a(((File)value));
  }

  @Override
  public Object getKey(Object item) {
    // Messages that share a chat id get the same key.
    return ((Message)item).getChatId();
  }
}
