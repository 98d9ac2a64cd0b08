/*
 * Applies a stick button's settings when a dialog button is clicked. It parses both position
 * fields, hands the position to the activity and scales the view from the seek bar. It then picks
 * a mode by comparing the spinner's label with two string resources. The slide label records
 * mapping code 15 and uses the drag icons; the move label and any other label record code 11 and
 * use the plain icons. The mapping entry, if present, gets the raw seek progress, and the icon
 * changes only for the two touch stick views. Finally the dialog is dismissed and the activity
 * refreshes its buttons.
 */
package app.mapping;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Spinner;

import androidx.core.content.ContextCompat;

import com.tellaren.shaksapp.R;
import com.tellaren.shaksapp.services.KeyMappingActivity;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import kotlin.jvm.internal.Intrinsics;

public final class StickSettingsDialogListener implements DialogInterface.OnClickListener {
    public final EditText editPosX;
    public final EditText editPosY;
    public final KeyMappingActivity activity;
    public final ImageView button;
    /**
     * Its progress both sets the view scale and is stored unchanged in the mapping entry.
     */
    public final SeekBar seekCircleSize;
    /**
     * Its selected position indexes R.array.mapping_stick_options directly, so a selection must
     * exist within that array's range.
     */
    public final Spinner spinner;

    public StickSettingsDialogListener(EditText editPosX, EditText editPosY, KeyMappingActivity activity, ImageView button, SeekBar seekCircleSize, Spinner spinner) {
        this.editPosX = editPosX;
        this.editPosY = editPosY;
        this.activity = activity;
        this.button = button;
        this.seekCircleSize = seekCircleSize;
        this.spinner = spinner;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        EditText editPosX = this.editPosX;
        EditText editPosY = this.editPosY;
        KeyMappingActivity activity = this.activity;
        ImageView button = this.button;
        SeekBar seekCircleSize = this.seekCircleSize;
        Spinner spinner = this.spinner;
        Intrinsics.checkNotNullParameter(editPosX, "$editPosX");
        Intrinsics.checkNotNullParameter(editPosY, "$editPosY");
        Intrinsics.checkNotNullParameter(activity, "this$0");
        Intrinsics.checkNotNullParameter(button, "$b");
        Intrinsics.checkNotNullParameter(seekCircleSize, "$seekCircleSize");
        Intrinsics.checkNotNullParameter(dialog, "dialog");
        // Float.parseFloat throws NumberFormatException on empty or non-numeric text. Then the
        // dialog is dismissed and nothing is applied.
        float posX;
        float posY;
        try {
            posX = Float.parseFloat(editPosX.getText().toString());
            posY = Float.parseFloat(editPosY.getText().toString());
        } catch (NumberFormatException e) {
            dialog.dismiss();
            return;
        }
        // The position is applied before the size and mode, and it is applied even when the button
        // has no MappingDataType.
        activity.updateButtonPosition(button, posX, posY);
        // Progress 0 gives scale 0.25, and each step adds 0.25: progress 3 gives 1.0, progress 7
        // gives 2.0. setMapping receives the raw progress, not this scale.
        float size = (seekCircleSize.getProgress() + 1) / 4.0f;
        // This is null when the button has no entry. Then only the view changes and setMapping
        // is skipped.
        MappingDataType value = activity.dataArrayExtra.get(button);
        // Both axes get the same factor, so the view keeps its aspect ratio.
        button.setScaleX(size);
        button.setScaleY(size);
        String buttonType = activity.getResources().getStringArray(R.array.mapping_stick_options)[spinner.getSelectedItemPosition()];
        // Labels are compared as text, so the mode depends on the array entries matching
        // gamepad_stick_move or gamepad_stick_slide exactly.
        if (Intrinsics.areEqual(buttonType, activity.getResources().getString(R.string.gamepad_stick_move))) {
            String label = Intrinsics.stringPlus("BUTTON: ", Integer.valueOf(button.getId()));
            // The log shows the scale, not the progress: progress 3 logs Move-Size: 1.0.
            String msg = Intrinsics.stringPlus("Move-Size: ", Float.valueOf(size));
            Intrinsics.checkNotNullParameter(msg, "msg");
            FirebaseCrashlytics.getInstance().log("INFO: " + label + ": " + msg);
            if (value != null) {
                // Code 11 with the parsed position and raw progress; at progress 3 the entry gets
                // 3 while the view scale is 1.0.
                value.setMapping(11, posX, posY, seekCircleSize.getProgress());
            }
            int id = button.getId();
            // touchStickLeft must be initialized even for the right stick, because it is compared
            // first; a button matching neither stick keeps its foreground.
            ImageView imageView = activity.touchStickLeft;
            if (imageView == null) {
                Intrinsics.throwUninitializedPropertyAccessException("touchStickLeft");
                throw null;
            } else if (id == imageView.getId()) {
                // context is read only when the id matches one of the sticks, to load the icon.
                Context context = activity.context;
                if (context != null) {
                    button.setForeground(ContextCompat.getDrawable(context, R.drawable.ic_button_ls));
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("context");
                    throw null;
                }
            } else {
                // Read only when the button is not the left stick; a right-stick match loads
                // ic_button_rs.
                ImageView imageView2 = activity.touchStickRight;
                if (imageView2 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("touchStickRight");
                    throw null;
                } else if (id == imageView2.getId()) {
                    Context context2 = activity.context;
                    if (context2 != null) {
                        button.setForeground(ContextCompat.getDrawable(context2, R.drawable.ic_button_rs));
                    } else {
                        Intrinsics.throwUninitializedPropertyAccessException("context");
                        throw null;
                    }
                }
            }
        } else if (Intrinsics.areEqual(buttonType, activity.getResources().getString(R.string.gamepad_stick_slide))) {
            String label = Intrinsics.stringPlus("BUTTON: ", Integer.valueOf(button.getId()));
            // Same scale in the log: progress 7 logs Drag-Size: 2.0.
            String msg = Intrinsics.stringPlus("Drag-Size: ", Float.valueOf(size));
            Intrinsics.checkNotNullParameter(msg, "msg");
            FirebaseCrashlytics.getInstance().log("INFO: " + label + ": " + msg);
            if (value != null) {
                // Code 15 marks the slide mode; the position and raw progress are passed as in the
                // move branch.
                value.setMapping(15, posX, posY, seekCircleSize.getProgress());
            }
            int id2 = button.getId();
            ImageView imageView3 = activity.touchStickLeft;
            if (imageView3 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("touchStickLeft");
                throw null;
            } else if (id2 == imageView3.getId()) {
                Context context3 = activity.context;
                if (context3 != null) {
                    button.setForeground(ContextCompat.getDrawable(context3, R.drawable.ic_button_ls_drag));
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("context");
                    throw null;
                }
            } else {
                ImageView imageView4 = activity.touchStickRight;
                if (imageView4 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("touchStickRight");
                    throw null;
                } else if (id2 == imageView4.getId()) {
                    Context context4 = activity.context;
                    if (context4 != null) {
                        button.setForeground(ContextCompat.getDrawable(context4, R.drawable.ic_button_rs_drag));
                    } else {
                        Intrinsics.throwUninitializedPropertyAccessException("context");
                        throw null;
                    }
                }
            }
        } else {
            // A label matching neither resource is treated like move: code 11 and the ls or rs
            // icon.
            String label = Intrinsics.stringPlus("BUTTON: ", Integer.valueOf(button.getId()));
            String msg = Intrinsics.stringPlus("Move-Size: ", Float.valueOf(size));
            Intrinsics.checkNotNullParameter(msg, "msg");
            FirebaseCrashlytics.getInstance().log("INFO: " + label + ": " + msg);
            if (value != null) {
                value.setMapping(11, posX, posY, seekCircleSize.getProgress());
            }
            int id3 = button.getId();
            ImageView imageView5 = activity.touchStickLeft;
            if (imageView5 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("touchStickLeft");
                throw null;
            } else if (id3 == imageView5.getId()) {
                Context context5 = activity.context;
                if (context5 != null) {
                    button.setForeground(ContextCompat.getDrawable(context5, R.drawable.ic_button_ls));
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("context");
                    throw null;
                }
            } else {
                ImageView imageView6 = activity.touchStickRight;
                if (imageView6 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("touchStickRight");
                    throw null;
                } else if (id3 == imageView6.getId()) {
                    Context context6 = activity.context;
                    if (context6 != null) {
                        button.setForeground(ContextCompat.getDrawable(context6, R.drawable.ic_button_rs));
                    } else {
                        Intrinsics.throwUninitializedPropertyAccessException("context");
                        throw null;
                    }
                }
            }
        }
        // Dismissal comes before refreshButtons; a parse failure returns early, so no refresh
        // happens in that case.
        dialog.dismiss();
        activity.refreshButtons();
    }
}
