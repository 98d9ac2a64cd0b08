/*
 * Gathers small, unrelated callbacks in one class, so one object can be passed to any of the
 * interfaces it implements. a(Object) turns a cursor, queue, model or string into a value.
 * b(Object) classifies the device from a Context, updated compares two booleans, and e() and f()
 * create or drive other components. Only a(Object) reads the selector; the other methods behave
 * the same for every constant.
 */
package app.adapters;

import android.content.Context;
import android.database.Cursor;
import android.os.Build;

import com.dordavel.channel.plugin.android.activity.chat.model.SendItem;
import com.dordavel.channel.plugin.android.antlr.TextBlockParser;
import com.dordavel.channel.plugin.android.enumerate.DayOfWeekType;
import com.dordavel.channel.plugin.android.model.rest.Channel;
import com.dordavel.channel.plugin.android.model.rest.Message;
import com.dordavel.channel.plugin.android.model.rest.ProfileBotSchema;
import com.dordavel.channel.plugin.android.store.callback.StateCallback;
import com.dordavel.channel.plugin.android.store.state.BooleanState;
import com.dordavel.channel.plugin.android.util.ParseUtils;

import app.adapters.q_2;
import media.c0_2;

import java.util.ArrayList;
import java.util.Queue;

// Each instance stands for one callback; the selector picks what a(Object) does.
public final class FunctionDispatcher implements q_2.b_2, v9.g_2.a_2, a3.e_2, fc.c_2, StateCallback, qd.h_2.a_2, nc.i_2 {

  /**
   * Selectors 1, 9, 13 and 14 have constants but no case in a(Object), so those constants run its
   * default branch.
   */
  public static final  FunctionDispatcher  BLOB_CONCATENATOR = new FunctionDispatcher(0);

  public static final  FunctionDispatcher  SESSION_FUNCTION = new FunctionDispatcher(1);

  public static final  FunctionDispatcher  VALUE_GETTER = new FunctionDispatcher(2);

  public static final  FunctionDispatcher  CHANNEL_ID_GETTER = new FunctionDispatcher(3);

  public static final  FunctionDispatcher  SEND_ITEM_POLLER = new FunctionDispatcher(4);

  public static final  FunctionDispatcher  MESSAGE_ID_GETTER = new FunctionDispatcher(6);

  public static final  FunctionDispatcher  PROFILE_NAME_GETTER = new FunctionDispatcher(7);

  public static final  FunctionDispatcher  DAY_OF_WEEK_STRING_GETTER = new FunctionDispatcher(8);

  public static final  FunctionDispatcher  DEVICE_TYPE_EXTRACTOR = new FunctionDispatcher(9);
  public static final  FunctionDispatcher  PARSE_UTILS_FUNCTION = new FunctionDispatcher(10);
  public static final  FunctionDispatcher  TAG_NAME_GETTER = new FunctionDispatcher(11);
  public static final  FunctionDispatcher  LOWERCASE_FUNCTION = new FunctionDispatcher(12);
  public static final  FunctionDispatcher  BOOLEAN_STATE_CALLBACK = new FunctionDispatcher(13);
  public static final  FunctionDispatcher  EXTRACTORS_FACTORY = new FunctionDispatcher(14);

  public final  int selector;

  /**
   * The selector is not checked; any int is accepted, and a value without a case falls to the
   * default branch of a(Object).
   */
  public FunctionDispatcher(int selector) {
    this.selector = selector;
  }

  @Override
  public nc.g_2[] e() {
    // Builds a new one-element array on every call.
    return new nc.g_2[]{new tc.c_2()};
  }

  @Override
  public void f(Object value) {
    ((mc.a_2) value).d();
  }

  @Override
  public final Object a(Object value) {
    switch(this.selector) {
      case 0: {
        // concatenates the blobs of all rows into one array
        Cursor cursor = (Cursor)value;
        a3.b_2 storeConstant = q_2.z;
        ArrayList blobs = new ArrayList();
        int totalLength = 0;
        // The first pass collects every row's column-0 blob and sums their lengths, so the result
        // is allocated once at the exact size. A cursor with no rows yields an empty array, and a
        // null blob makes blob.length throw.
        while(cursor.moveToNext()) {
          byte[] blob = cursor.getBlob(0);
          blobs.add(blob);
          totalLength += blob.length;
        }
        byte[] result = new byte[totalLength];
        int offset = 0;
        for(int i = 0; i < blobs.size(); ++i) {
          byte[] part = (byte[])blobs.get(i);
          // Each part is copied at the running offset; for parts of 3 and 5 bytes, the second
          // starts at offset 3 and the result holds 8 bytes.
          System.arraycopy(part, 0, result, offset, part.length);
          offset += part.length;
        }
        return result;
      }
      case 2: {
        return ((u9.i_2)value).m();
      }
      case 3: {
        return ((Channel)value).getId();
      }
      case 4: {
        // poll returns null on an empty queue, so this result can be null.
        return (SendItem)((Queue)value).poll();
      }
      case 6: {
        return ((Message)value).getId();
      }
      case 7: {
        return ((ProfileBotSchema)value).getNameI18n();
      }
      case 8: {
        return ((DayOfWeekType)value).getString();
      }
      case 10: {
        return ParseUtils.b(value);
      }
      case 11: {
        return ((TextBlockParser.AttributeContext)value).TAG_NAME();
      }
      case 12: {
        return ((String)value).toLowerCase();
      }
      // Every selector without its own case lands here and casts the value to c0_2, so a value of
      // any other type throws ClassCastException.
      default: {
        return ((c0_2)value).B();
      }
    }
  }

  @Override
  public String b(Object value) {
    Context context = (Context)value;
    // Features are checked in a fixed order of television, watch, then automotive, so a device
    // reporting several gets the first match. The embedded check runs only on API 26 and above,
    // and every other device yields an empty string.
    int sdkInt = Build.VERSION.SDK_INT;
    if(context.getPackageManager().hasSystemFeature("android.hardware.type.television")) {
      return "tv";
    }
    if(context.getPackageManager().hasSystemFeature("android.hardware.type.watch")) {
      return "watch";
    }
    if(context.getPackageManager().hasSystemFeature("android.hardware.type.automotive")) {
      return "auto";
    }
    return sdkInt < 26 || !context.getPackageManager().hasSystemFeature("android.hardware.type.embedded") ? "" : "embedded";
  }

  @Override
  public boolean updated(Object oldValue, Object cur) {
    // Casts both values to Boolean and leaves the change test to BooleanState.a.
    return BooleanState.a(((Boolean)oldValue), ((Boolean)cur));
  }
}
