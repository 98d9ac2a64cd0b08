package app.mapping;

import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.widget.p_2;

import com.tellaren.shaksapp.R;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import text.StringUtils;

// -------------------
// View.OnClickListener
public final class OptionClickListener implements View.OnClickListener {
  
  /**
   * 0 closes with nothing chosen, 1 loads a local list item, 2 loads an online entry, and any
   * other value confirms the checked target.
   */
  public final int action;
  public final KeyMappingDialogFragment owner;
  
  // ---------------------------------------------
  public OptionClickListener(KeyMappingDialogFragment dialog, int action) {
    super();
    this.action = action;
    this.owner = dialog;
  }
  
  @Override
  public final void onClick(View view) {
    KeyMappingDialogFragment owner = this.owner;
    if (action == 0) {
      int i = KeyMappingDialogFragment.REQUEST_CODE_NONE;
      // -------------------
      // This mean NO SELECT
      p1.x_2.e(owner, "this$0");
      owner.z0();
    } else if (action == 1) { // list item selected
      int i = KeyMappingDialogFragment.REQUEST_CODE_NONE;
      p1.x_2.e(owner, "this$0");
      Button button = owner.buttonOK;
      if (button != null) {
        button.setEnabled(true);
        // The clicked view's tag carries the game id. A view without a tag throws
        // NullPointerException here.
        owner.lastGameId = view.getTag().toString();
        String packageName = MappingDatabase.getMappingField(owner.lastGameId, 2);
        // The cached icon is <cacheDir>/<packageName>.png. Without it the default gamepad logo is
        // shown.
        File imageFile = new File(String.valueOf(owner.m0().getCacheDir()), packageName + ".png");
        if (imageFile.exists()) {
          ImageView image = owner.imageView;
          if (image != null) {
            image.setImageURI(Uri.fromFile(imageFile));
          } else {
            p1.x_2.q("imageTarget");
            throw null;
          }
        } else {
          ImageView image = owner.imageView;
          if (image != null) {
            image.setImageResource(R.drawable.ic_shaks_gamepad_logo);
          } else {
            p1.x_2.q("imageTarget");
            throw null;
          }
        }
        TextView description = owner.textDesc;
        if (description != null) {
          String format = owner.F(R.string.text_load_data_msg);
          p1.x_2.d(format, "getString(R.string.text_load_data_msg)");
          Object[] args = new Object[] {MappingDatabase.getMappingField(owner.lastGameId, 1)};
          // The format string takes one argument, field 1 of the mapping record.
          String addText = String.format(format, Arrays.copyOf(args, 1));
          p1.x_2.d(addText, "format(format, *args)");
          description.setText(addText);
        } else {
          p1.x_2.q("textDescription");
          throw null;
        }
        
        String[] record = MappingDatabase.findMappingRecord(owner.lastGameId);
        
        i = 0;
        int t = 4;
        while (i < t) {
          int j = i + 1;
          List<String> list = owner.tabLabels;
          String str;
          // Tab i reads column 4, 6, 8 or 10 for i = 0 to 3. A record too short for that column
          // gives an empty label, which disables the button. For example, a 9-element record fills
          // tabs 0 to 2 and leaves tab 3 empty.
          if (record.length > ((i == 1) ? 6 : (i == 2) ? 8 : (i == 3 ? 10 : 4))) {
            str = record[(i == 1) ? 6 : (i == 2) ? 8 : (i == 3 ? 10 : 4)];
          } else {
            str = new String();
          }
          list.set(i, str);
          RadioGroup radioGroup = owner.radioGroup;
          if (radioGroup != null) {
            // The i-th child of the radio group belongs to tab i, so tabLabels and the buttons
            // share indexes.
            View btn = p_2.b(radioGroup, i);
            btn.setEnabled(!StringUtils.isBlank(owner.tabLabels.get(i)));
          } else {
            p1.x_2.q("radioGroup");
            throw null;
          }
          i = j;
        }
        
        // check first item
        RadioGroup radioGroup = owner.radioGroup;
        if (radioGroup != null) {
          // The first button is checked even when its label is blank and it is disabled.
          radioGroup.check(p_2.b(radioGroup, 0).getId());
        } else {
          p1.x_2.q("radioGroup");
          throw null;
        }
      } else {
        p1.x_2.q("buttonOK");
        throw null;
      }
    } else if (action == 2) {
      int i = KeyMappingDialogFragment.REQUEST_CODE_NONE;
      // -------------------
      // This mean ONLINE ENTRY ITEM SELECTED
      p1.x_2.e(owner, "this$0");
      Button button = owner.buttonOK;
      if (button != null) {
        button.setEnabled(true);
        owner.lastGameId = view.getTag().toString();
        
        // An id missing from mappingMap leaves OK enabled but the image, text and tabs unchanged.
        Map record = owner.mappingMap.get(owner.lastGameId);
        if (record != null) {
          // String.valueOf turns a missing packageName into "null", so the lookup is then for
          // null.png.
          String packageName = String.valueOf(record.get("packageName"));
          File imageFile = new File(String.valueOf(owner.m0().getCacheDir()), packageName + ".png");
          if (imageFile.exists()) {
            ImageView image = owner.imageView;
            if (image != null) {
              image.setImageURI(Uri.fromFile(imageFile));
            } else {
              p1.x_2.q("imageTarget");
              throw null;
            }
          } else {
            ImageView image = owner.imageView;
            if (image != null) {
              image.setImageResource(R.drawable.ic_shaks_gamepad_logo);
            } else {
              p1.x_2.q("imageTarget");
              throw null;
            }
          }
          TextView description = owner.textDesc;
          if (description != null) {
            String msg = owner.F(R.string.text_load_online_data_msg);
            p1.x_2.d(msg, "getString(R.string.text_load_online_data_msg)");
            Object[] args = new Object[] { record.get("username")};
            String addText = String.format(msg, Arrays.copyOf(args, 1));
            p1.x_2.d(addText, "format(format, *args)");
            description.setText(addText);
          } else {
            p1.x_2.q("textDescription");
            throw null;
          }
          
          i = 0;
          while (i < 4) {
            String dataKey = "data0";
            if (i == 1) dataKey = "data1";
            if (i == 2) dataKey = "data2";
            if (i == 3) dataKey = "data3";
            // A missing dataN key becomes the text "null" here, which is why the enable check
            // below also tests against "null".
            owner.tabLabels.set(i, String.valueOf(record.get(dataKey)));
            RadioGroup radioGroup = owner.radioGroup;
            if (radioGroup != null) {
              View btn = p_2.b(radioGroup, i);
              btn.setEnabled(!StringUtils.isBlank(owner.tabLabels.get(i)) && !p1.x_2.a(owner.tabLabels.get(i), "null"));
              Log.i("onOnlineItemSelected", "target-" + i + ": " + owner.tabLabels.get(i) + " > " + p_2.b(radioGroup, i) );
            } else {
              p1.x_2.q("radioGroup");
              throw null;
            }
            // foreach next
            i = (i + 1);
          }
          
          // check first item
          RadioGroup radioGroup = owner.radioGroup;
          if (radioGroup != null) {
            radioGroup.check(p_2.b(radioGroup, 0).getId());
          } else {
            p1.x_2.q("radioGroup");
            throw null;
          }
        }
      } else {
        p1.x_2.q("buttonOK");
        throw null;
      }
    } else {
      int i = KeyMappingDialogFragment.REQUEST_CODE_NONE;
      // hand the label of the checked target to the listener, then close
      p1.x_2.e(owner, "this$0");
      KeyMappingDialogFragment.OnTargetSelectedListener listener = owner.targetListener;
      if (listener != null) {
        // The label sent is the one for the radio button last reported through unusedIndex. The
        // listener is optional, and the dialog closes either way.
        listener.onTargetSelected(owner.tabLabels.get(owner.unusedIndex));
      }
      owner.z0();
    }
  }
}
