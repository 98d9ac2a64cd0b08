/*
 * Handles clicks for the game list dialog, and the action code given at construction picks the
 * behaviour: 0 dismisses, 1 fills the preview from a local mapping record, 2 fills it from an
 * online entry, and any other code confirms. The two fill actions write the owner's lastGameId,
 * image, description and tabTitles, and enable or disable the four radio buttons to match. The
 * confirm action reads tabTitles at owner.unusedIndex, which RadioCheckListener updates from the
 * checked button. It therefore hands over whatever titles the last fill action left in the owner.
 */
package app.mapping;

import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.core.view.ViewGroupKt;

import com.tellaren.shaksapp.R;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

// -------------------
// View.OnClickListener
public final class OptionClickListener implements View.OnClickListener {
  
  /**
   * Selects the branch in onClick; 0, 1 and 2 are matched explicitly, and every other value goes
   * to the confirm branch.
   */
  public final int action;
  /**
   * Dialog whose views and fields each branch reads and writes; several listeners share its state.
   */
  public final GameListDialogFragment owner;
  
  // ---------------------------------------------
  public OptionClickListener(GameListDialogFragment dialog, int action) {
    super();
    this.action = action;
    this.owner = dialog;
  }
  
  @Override
  public final void onClick(View view) {
    GameListDialogFragment owner = this.owner;
    // Closes the dialog without calling the selection listener.
    if (action == 0) {
      int i = GameListDialogFragment.REQUEST_CODE_NONE;
      // -------------------
      // This mean NO SELECT
      Intrinsics.checkNotNullParameter(owner, "this$0");
      owner.dismiss();
    } else if (action == 1) { // list item selected
      int i = GameListDialogFragment.REQUEST_CODE_NONE;
      Intrinsics.checkNotNullParameter(owner, "this$0");
      Button button = owner.buttonOK;
      if (button != null) {
        // OK becomes usable only after a row has been picked.
        button.setEnabled(true);
        // The clicked row's tag holds the game id; a row without a tag makes toString throw a
        // NullPointerException.
        owner.lastGameId = view.getTag().toString();
        // Field 2 of the record names the cached icon, e.g. a value "abc" looks for
        // cacheDir/abc.png.
        String packageName = MappingDatabase.getMappingField(owner.lastGameId, 2);
        File imageFile = new File(String.valueOf(owner.requireContext().getCacheDir()), packageName + ".png");
        // Without a cached PNG the bundled gamepad logo is shown instead.
        if (imageFile.exists()) {
          ImageView image = owner.imageView;
          if (image != null) {
            image.setImageURI(Uri.fromFile(imageFile));
          } else {
            Intrinsics.throwUninitializedPropertyAccessException("imageTarget");
            throw null;
          }
        } else {
          ImageView image = owner.imageView;
          if (image != null) {
            image.setImageResource(R.drawable.ic_shaks_gamepad_logo);
          } else {
            Intrinsics.throwUninitializedPropertyAccessException("imageTarget");
            throw null;
          }
        }
        TextView description = owner.textDesc;
        if (description != null) {
          // The message template gets one argument, field 1 of the same record.
          String format = owner.getString(R.string.text_load_data_msg);
          Intrinsics.checkNotNullExpressionValue(format, "getString(R.string.text_load_data_msg)");
          Object[] args = new Object[] {MappingDatabase.getMappingField(owner.lastGameId, 1)};
          String addText = String.format(format, Arrays.copyOf(args, 1));
          Intrinsics.checkNotNullExpressionValue(addText, "format(format, *args)");
          description.setText(addText);
        } else {
          Intrinsics.throwUninitializedPropertyAccessException("textDescription");
          throw null;
        }
        
        // The returned array can be shorter than the tab columns, so each index below is checked
        // against its length.
        String[] record = MappingDatabase.findMappingRecord(owner.lastGameId);
        
        i = 0;
        int t = 4;
        while (i < t) {
          int j = i + 1;
          List<String> list = owner.tabTitles;
          String str;
          // Tab i reads column 4, 6, 8 or 10 for i = 0..3. For a record of length 7, tabs 0 and 1
          // get record[4] and record[6], while tabs 2 and 3 get empty strings and their buttons
          // are disabled.
          if (record.length > ((i == 1) ? 6 : (i == 2) ? 8 : (i == 3 ? 10 : 4))) {
            str = record[(i == 1) ? 6 : (i == 2) ? 8 : (i == 3 ? 10 : 4)];
          } else {
            str = new String();
          }
          // set replaces an entry, so tabTitles must already hold at least four elements.
          list.set(i, str);
          RadioGroup radioGroup = owner.radioGroup;
          if (radioGroup != null) {
            // The i-th child of the radio group belongs to tab i, so tabTitles and the buttons
            // share indexes.
            View btn = ViewGroupKt.get(radioGroup, i);
            btn.setEnabled(!StringsKt.isBlank(owner.tabTitles.get(i)));
          } else {
            Intrinsics.throwUninitializedPropertyAccessException("radioGroup");
            throw null;
          }
          i = j;
        }
        
        // check first item
        RadioGroup radioGroup = owner.radioGroup;
        if (radioGroup != null) {
          // Tab 0 is checked even when its title is blank and its button is disabled.
          radioGroup.check(ViewGroupKt.get(radioGroup, 0).getId());
        } else {
          Intrinsics.throwUninitializedPropertyAccessException("radioGroup");
          throw null;
        }
      } else {
        Intrinsics.throwUninitializedPropertyAccessException("buttonOK");
        throw null;
      }
    } else if (action == 2) {
      int i = GameListDialogFragment.REQUEST_CODE_NONE;
      // -------------------
      // This mean ONLINE ENTRY ITEM SELECTED
      Intrinsics.checkNotNullParameter(owner, "this$0");
      Button button = owner.buttonOK;
      if (button != null) {
        button.setEnabled(true);
        owner.lastGameId = view.getTag().toString();
        
        // Online entries are looked up by the same tag id; without an entry only the OK button and
        // lastGameId change.
        Map record = owner.mappingMap.get(owner.lastGameId);
        if (record != null) {
          // A missing key becomes the text "null", so the icon path would end in null.png.
          String packageName = String.valueOf(record.get("packageName"));
          File imageFile = new File(String.valueOf(owner.requireContext().getCacheDir()), packageName + ".png");
          if (imageFile.exists()) {
            ImageView image = owner.imageView;
            if (image != null) {
              image.setImageURI(Uri.fromFile(imageFile));
            } else {
              Intrinsics.throwUninitializedPropertyAccessException("imageTarget");
              throw null;
            }
          } else {
            ImageView image = owner.imageView;
            if (image != null) {
              image.setImageResource(R.drawable.ic_shaks_gamepad_logo);
            } else {
              Intrinsics.throwUninitializedPropertyAccessException("imageTarget");
              throw null;
            }
          }
          TextView description = owner.textDesc;
          if (description != null) {
            String msg = owner.getString(R.string.text_load_online_data_msg);
            Intrinsics.checkNotNullExpressionValue(msg, "getString(R.string.text_load_online_data_msg)");
            // A missing username is formatted as the text "null".
            Object[] args = new Object[] { record.get("username")};
            String addText = String.format(msg, Arrays.copyOf(args, 1));
            Intrinsics.checkNotNullExpressionValue(addText, "format(format, *args)");
            description.setText(addText);
          } else {
            Intrinsics.throwUninitializedPropertyAccessException("textDescription");
            throw null;
          }
          
          i = 0;
          while (i < 4) {
            // Tabs 0..3 read the keys data0..data3.
            String dataKey = "data0";
            if (i == 1) dataKey = "data1";
            if (i == 2) dataKey = "data2";
            if (i == 3) dataKey = "data3";
            // String.valueOf turns a missing key into the text "null", which is why the enable
            // test also rejects that exact string.
            owner.tabTitles.set(i, String.valueOf(record.get(dataKey)));
            RadioGroup radioGroup = owner.radioGroup;
            if (radioGroup != null) {
              View btn = ViewGroupKt.get(radioGroup, i);
              // A tab is usable only when its title is neither blank nor "null". For example,
              // data2 absent gives "null" and disables button 2.
              btn.setEnabled(!StringsKt.isBlank(owner.tabTitles.get(i)) && !Intrinsics.areEqual(owner.tabTitles.get(i), "null"));
              Log.i("onOnlineItemSelected", "target-" + i + ": " + owner.tabTitles.get(i) + " > " + ViewGroupKt.get(radioGroup, i) );
            } else {
              Intrinsics.throwUninitializedPropertyAccessException("radioGroup");
              throw null;
            }
            // foreach next
            i = (i + 1);
          }
          
          // check first item
          RadioGroup radioGroup = owner.radioGroup;
          if (radioGroup != null) {
            radioGroup.check(ViewGroupKt.get(radioGroup, 0).getId());
          } else {
            Intrinsics.throwUninitializedPropertyAccessException("radioGroup");
            throw null;
          }
        }
      } else {
        Intrinsics.throwUninitializedPropertyAccessException("buttonOK");
        throw null;
      }
    } else {
      int i = GameListDialogFragment.REQUEST_CODE_NONE;
      // hand the label of the checked target to the listener, then close
      Intrinsics.checkNotNullParameter(owner, "this$0");
      // The confirm branch passes on the title of the checked tab.
      GameListDialogFragment.SelectionListener listener = owner.selectionListener;
      if (listener != null) {
        // unusedIndex is the checked button's position; -1, from a view outside the group, makes
        // get throw.
        listener.onSelected(owner.tabTitles.get(owner.unusedIndex));
      }
      // The dialog closes whether or not a listener is set.
      owner.dismiss();
    }
  }
}
