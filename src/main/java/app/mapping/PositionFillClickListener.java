/*
 * Both branches of onClick do the same work. For each coordinate they read the float pair stored
 * under the button's id in buttonPositions, index 0 for x and index 1 for y, and write it into the
 * matching field. When no pair is stored, they fall back to half the display mode's physical width
 * or height. The kind value only decides whether the two text fields are null-checked first.
 */
package app.mapping;

import android.view.Display;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.tellaren.shaksapp.services.KeyMappingActivity;

import kotlin.jvm.internal.Intrinsics;

// Fills the position fields with the button's stored position, or with the screen centre when none is stored
public final class PositionFillClickListener implements View.OnClickListener {
    public final EditText editPosX;
    /**
     * 0 takes the branch that also checks both text fields for null; any other value takes the
     * default branch, which checks only the activity and the button.
     */
    public final int kind;
    public final KeyMappingActivity activity;
    public final ImageView button;
    public final EditText editPosY;

    public PositionFillClickListener(EditText editPosX, KeyMappingActivity activity, ImageView button, EditText editPosY, int kind) {
        this.kind = kind;
        this.editPosX = editPosX;
        this.activity = activity;
        this.button = button;
        this.editPosY = editPosY;
    }

    @Override
    public final void onClick(View v) {
        Number posX;
        Number posY;
        switch (kind) {
            case 0: {
                EditText editPosX = this.editPosX;
                KeyMappingActivity activity = this.activity;
                ImageView button = this.button;
                EditText editPosY = this.editPosY;
                Intrinsics.checkNotNullParameter(editPosX, "$editPosX");
                Intrinsics.checkNotNullParameter(activity, "this$0");
                Intrinsics.checkNotNullParameter(button, "$b");
                Intrinsics.checkNotNullParameter(editPosY, "$editPosY");
                // A stored array must hold at least two floats, since index 1 is read for y.
                float[] position = activity.buttonPositions.get(button.getId());
                if (position == null) {
                    posX = null;
                } else {
                    posX = Float.valueOf(position[0]);
                }
                // Integer division, so a physical width of 1081 gives 540.
                if (posX == null) {
                    // mainDisplay must be initialized before a click on a button with no stored
                    // position; otherwise the call below throws
                    // UninitializedPropertyAccessException and the throw null is never reached.
                    Display display = activity.mainDisplay;
                    if (display != null) {
                        posX = Integer.valueOf(display.getMode().getPhysicalWidth() / 2);
                    } else {
                        Intrinsics.throwUninitializedPropertyAccessException("mainDisplay");
                        throw null;
                    }
                }
                // The text depends on the source: a stored 100 prints as 100.0 from the Float,
                // while a fallback 540 prints as 540 from the Integer.
                editPosX.setText(posX.toString());
                float[] position2 = activity.buttonPositions.get(button.getId());
                if (position2 == null) {
                    posY = null;
                } else {
                    posY = Float.valueOf(position2[1]);
                }
                if (posY == null) {
                    Display display2 = activity.mainDisplay;
                    if (display2 != null) {
                        posY = Integer.valueOf(display2.getMode().getPhysicalHeight() / 2);
                    } else {
                        Intrinsics.throwUninitializedPropertyAccessException("mainDisplay");
                        throw null;
                    }
                }
                // Y follows the same steps with index 1 and the physical height; a height of 2400
                // gives 1200.
                editPosY.setText(posY.toString());
                break;
            }
            default: {
                EditText editPosX = this.editPosX;
                KeyMappingActivity activity = this.activity;
                ImageView button = this.button;
                EditText editPosY = this.editPosY;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                Intrinsics.checkNotNullParameter(button, "$button");
                // Same lookup and fallback as case 0, without the null checks on the text fields.
                float[] position = activity.buttonPositions.get(button.getId());
                if (position == null) {
                    posX = null;
                } else {
                    posX = Float.valueOf(position[0]);
                }
                if (posX == null) {
                    Display display = activity.mainDisplay;
                    if (display != null) {
                        posX = Integer.valueOf(display.getMode().getPhysicalWidth() / 2);
                    } else {
                        Intrinsics.throwUninitializedPropertyAccessException("mainDisplay");
                        throw null;
                    }
                }
                editPosX.setText(posX.toString());
                float[] position2 = activity.buttonPositions.get(button.getId());
                if (position2 == null) {
                    posY = null;
                } else {
                    posY = Float.valueOf(position2[1]);
                }
                if (posY == null) {
                    Display display2 = activity.mainDisplay;
                    if (display2 != null) {
                        posY = Integer.valueOf(display2.getMode().getPhysicalHeight() / 2);
                    } else {
                        Intrinsics.throwUninitializedPropertyAccessException("mainDisplay");
                        throw null;
                    }
                }
                editPosY.setText(posY.toString());
                break;
            }
        }
    }
}
