/*
 * Gathers unrelated one-line callbacks in one class, so each constant can be passed wherever one
 * of its many interfaces is expected. a(Object) maps a cursor, repository, timestamp, model or
 * string to a value, and g(Object) tests a content type or a block. b(Object) reads the app's
 * target SDK from a Context, and c combines a lounge repository with a user-chats repository.
 * getKey keys a session by chat id, while d and h delegate JSON reading and string-list parsing.
 * Only a and g read the selector.
 */
package app.adapters;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.database.Cursor;
import android.util.JsonReader;
import android.util.Pair;

import com.dordavel.channel.plugin.android.activity.chat.type.ContentType;
import com.dordavel.channel.plugin.android.activity.photo_album.PhotoAlbumActivity;
import com.dordavel.channel.plugin.android.antlr.TextBlockLexer;
import com.dordavel.channel.plugin.android.enumerate.DayOfWeekType;
import com.dordavel.channel.plugin.android.model.repo.LoungeChatsRepo;
import com.dordavel.channel.plugin.android.model.repo.LoungeRepo;
import com.dordavel.channel.plugin.android.model.repo.PluginRepo;
import com.dordavel.channel.plugin.android.model.repo.UserChatsRepo;
import com.dordavel.channel.plugin.android.model.rest.Block;
import com.dordavel.channel.plugin.android.model.rest.File;
import com.dordavel.channel.plugin.android.model.rest.Message;
import com.dordavel.channel.plugin.android.model.rest.Session;
import com.dordavel.channel.plugin.android.store.callback.MapStateCallback;
import com.dordavel.channel.plugin.android.util.ParseUtils;
import com.dordavel.channel.plugin.android.util.TimeUtils;
import com.dordavel.channel.plugin.android.view.layout.message.TextMessageView;
import com.dordavel.channel.plugin.android.view.video_player.AbsVideoPlayerView;

import app.adapters.q_2;

import java.util.List;

// Each instance stands for one callback; the selector picks what a(Object) and g(Object) do.
public final class MappingDispatcher implements q_2.b_2, v9.g_2.a_2, w7.b_2.a_2, fc.c_2, fc.d_2, of.l_2, MapStateCallback, qd.h_2.a_2, nc.i_2, dh.m_2 {

  /**
   * Selector 11 has a case in a(Object) but no constant. The constants for selectors 1, 4, 8, 10,
   * 13, 14, 15 and 17 have no case and run its default branch.
   */
  public static final  MappingDispatcher  CURSOR_ROW_ID = new MappingDispatcher(0);
  public static final  MappingDispatcher  VIDEO_PLAYER_FUNCTION = new MappingDispatcher(1);
  public static final  MappingDispatcher  PLUGIN_USER_GETTER = new MappingDispatcher(3);
  public static final  MappingDispatcher  CONTENT_VALID_CHECK = new MappingDispatcher(4);
  public static final  MappingDispatcher  TIME_FORMATTER = new MappingDispatcher(5);
  public static final  MappingDispatcher  MESSAGE_ID_GETTER = new MappingDispatcher(6);
  public static final  MappingDispatcher  PHOTO_ALBUM_FILE_NAME = new MappingDispatcher(7);
  public static final  MappingDispatcher  TARGET_SDK_EXTRACTOR = new MappingDispatcher(8);
  public static final  MappingDispatcher  DAY_OF_WEEK_FROM_STRING = new MappingDispatcher(9);
  public static final  MappingDispatcher  LOUNGE_CHATS_COMBINER = new MappingDispatcher(10);
  public static final  MappingDispatcher  TEXT_LEXER_WRAPPER = new MappingDispatcher(12);
  public static final  MappingDispatcher  SESSION_KEY_GETTER = new MappingDispatcher(13);
  public static final  MappingDispatcher  EXTRACTORS_FACTORY = new MappingDispatcher(14);
  public static final  MappingDispatcher  JSON_VALUE_READER = new MappingDispatcher(15);
  public static final  MappingDispatcher  STRING_LIST_FUNCTION = new MappingDispatcher(17);

  public final  int selector;

  public MappingDispatcher(int selector) {
    this.selector = selector;
  }

  @Override
  public Object a(Object value) {
    switch(this.selector) {
      case 0: {
        Cursor cursor = (Cursor)value;
        a3.b_2 storeConstant = q_2.z;
        // Moves the cursor one row and reads that row's column-0 long. An empty cursor yields null
        // instead of a number.
        return !cursor.moveToNext() ? null : Long.valueOf(cursor.getLong(0));
      }
      case 3: {
        return ((PluginRepo)value).getUser();
      }
      case 5: {
        return TimeUtils.formatDatetime(((Long)value));
      }
      case 6: {
        return ((Message)value).getId();
      }
      case 7: {
        return PhotoAlbumActivity.w(((File)value));
      }
      case 9: {
        return DayOfWeekType.fromString(((String)value));
      }
      case 11: {
        return ParseUtils.f(((Pair)value));
      }
      case 12: {
        return new af.l_2(((TextBlockLexer)value));
      }
      default: {
        // Every selector without its own case lands here and needs a String. For example,
        // CONTENT_VALID_CHECK has no case in a(Object), so passing it a ContentType throws
        // ClassCastException.
        return AbsVideoPlayerView.c(((String)value));
      }
    }
  }

  @Override
  public String b(Object value) {
    ApplicationInfo applicationInfo = ((Context)value).getApplicationInfo();
    // A null ApplicationInfo yields an empty string; otherwise the target SDK int becomes its
    // decimal text, so 33 becomes "33".
    return applicationInfo == null ? "" : String.valueOf(applicationInfo.targetSdkVersion);
  }

  @Override
  public Object c(Object value, Object other) {
    // Ignores the selector: any instance casts the first argument to LoungeRepo and the second to
    // UserChatsRepo and builds a new combined repository from them.
    return new LoungeChatsRepo(((LoungeRepo)value), ((UserChatsRepo)other));
  }

  @Override
  public nc.g_2[] e() {
    // Builds a new one-element array on every call.
    return new nc.g_2[]{new sc.d_2(0)};
  }

  @Override
  public void f(Object value) {
    ((mc.a_2) value).b();
  }

  @Override
  public boolean g(Object value) {
    // Only selector 4 tests a ContentType; every other selector treats the value as a Block.
    switch(this.selector) {
      case 4: {
        return ((ContentType)value).isValid();
      }
      default: {
        return TextMessageView.c(((Block)value));
      }
    }
  }

  @Override
  public Object getKey(Object item) {
    // Ignores the selector; sessions that share a chat id get the same key.
    return ((Session)item).getChatId();
  }

  @Override
  public Object d(JsonReader reader) {
    // JSON reading is delegated to w7.b_2.a for every selector.
    return w7.b_2.a(reader);
  }

  public List h(String value) {
    // Not an interface override; parsing is delegated to dh.l_2.a whatever the selector.
    return dh.l_2.a(value);
  }
}
