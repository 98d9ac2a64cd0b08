/*
 * Live byte counter for a text field in GamepadOptionActivity's popup: on every edit it measures
 * the whole text as UTF-8, writes the count against a limit of 30 into the popup's text_counter
 * view, and switches the counter color at the limit. The counter only reports and does not block
 * or trim input. The activity's popupLayout must be assigned before typing starts.
 */
package gamepad2;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.tellaren.shaksapp.R;
import com.tellaren.shaksapp.gamepad.GamepadOptionActivity;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Charsets;

import java.nio.charset.Charset;
import java.util.Arrays;

public final class ByteCounterTextWatcher implements TextWatcher {
  public final GamepadOptionActivity activity;

  @Override
  public void afterTextChanged(Editable editable) {
    Intrinsics.checkNotNullParameter(editable, "editable");
  }

  @Override
  public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
    Intrinsics.checkNotNullParameter(charSequence, "charSequence");
  }

  @Override
  public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
    Intrinsics.checkNotNullParameter(charSequence, "charSequence");
    View view = this.activity.popupLayout;
    if (view != null) {
      View findViewById = view.findViewById(R.id.text_counter);
      Intrinsics.checkNotNullExpressionValue(findViewById, "popupLayout.findViewById(R.id.text_counter)");
      TextView textView = (TextView) findViewById;
      String charSequence2 = charSequence.toString();
      Charset charset = Charsets.UTF_8;
      // Bytes, not characters, are counted: "héllo" is 5 characters but 6 UTF-8 bytes because é
      // takes two, so the counter reads "6/30 bytes".
      byte[] bytes = charSequence2.getBytes(charset);
      Intrinsics.checkNotNullExpressionValue(bytes, "this as java.lang.String).getBytes(charset)");
      String format = String.format("%d/30 bytes", Arrays.copyOf(new Object[]{Integer.valueOf(bytes.length)}, 1));
      Intrinsics.checkNotNullExpressionValue(format, "format(format, *args)");
      textView.setText(format);
      // Exactly 30 bytes already switches to the accent color; below 30 the secondary color is set
      // again, so deleting text undoes the highlight.
      if (bytes.length >= 30) {
        Context baseContext = this.activity.getBaseContext();
        int i4 = R.color.colorAccent;
        textView.setTextColor(ContextCompat.getColor(baseContext, i4));
        return;
      }
      Context baseContext2 = this.activity.getBaseContext();
      int i5 = R.color.textColorSecondary;
      textView.setTextColor(ContextCompat.getColor(baseContext2, i5));
      return;
    }
    // A null popupLayout means the activity property was never assigned, so a Kotlin
    // uninitialized-property exception is thrown.
    Intrinsics.throwUninitializedPropertyAccessException("popupLayout");
    throw null;
  }

  public ByteCounterTextWatcher(GamepadOptionActivity gamepadOptionActivity) {
    this.activity = gamepadOptionActivity;
  }
}
