/*
 * Repaints the gamepad test screen from one decoded input snapshot: a bit mask for sticks, face
 * buttons, bumpers, triggers and D-pad, plus the raw event bytes that hold Start and Select. For
 * each key, the view, its two drawables and the result of testing one bit are passed to the
 * activity's setKeyState, and the activity draws the key from those. The D-pad is handled
 * differently: its direction code selects one icon, one background and one label string directly.
 * Every view is read from a field of the activity, and each field must already be assigned before
 * run executes.
 */
package gamepad.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tellaren.shaksapp.R;
import com.tellaren.shaksapp.test.TestGamepadActivity;

import androidx.core.content.ContextCompat;

import kotlin.jvm.internal.Intrinsics;

// flags: bits 0-7 face buttons, bumpers and triggers, bits 8-11 the D-pad direction, bits 12-15 the stick views;
// byte 2 of the raw event holds Start and Select
public final class GamepadIconRefresher implements Runnable {
    /**
     * The activity whose view fields are read and whose setKeyState is called for every key except
     * the D-pad.
     */
    public final TestGamepadActivity activity;

    /**
     * The bit mask is tested one bit at a time. For example, 4097 (4096 + 1) gives true for
     * backgroundLS and iconA, and false for every other single-bit key.
     */
    public final int flags;

    /**
     * The array is stored by reference and not copied, so its contents are read only when run
     * executes. It must hold at least three bytes, because index 2 is read on every run and a
     * shorter array throws ArrayIndexOutOfBoundsException.
     */
    public final byte[] buttonBytes;

    /**
     * This method changes views, so it must run on the main thread. It only reads flags and
     * buttonBytes and never writes them.
     */
    @Override
    public final void run() {
        TestGamepadActivity testActivity = activity;
        int flag = flags;
        byte[] event = buttonBytes;
        ImageView imageView = testActivity.backgroundLS;
        // Each view field is checked before use. A field that is still unassigned makes
        // throwUninitializedPropertyAccessException raise an exception naming it, so the refresh
        // stops at the first unbound view and every later key keeps its old look.
        if (imageView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("backgroundLS");
            throw null;
        }
        // Bits 12 and 13 (4096, 8192) drive the left and right stick line backgrounds. Comparing
        // against the full mask equals a non-zero test, because each mask has a single bit.
        testActivity.setKeyState(imageView, R.drawable.ic_stick_target_line_highright, R.drawable.ic_stick_target_line, null, (flag & 4096) == 4096);
        ImageView imageView2 = testActivity.backgroundRS;
        if (imageView2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("backgroundRS");
            throw null;
        }
        testActivity.setKeyState(imageView2, R.drawable.ic_stick_target_line_highright, R.drawable.ic_stick_target_line, null, (flag & 8192) == 8192);
        ImageView imageView3 = testActivity.targetLS;
        if (imageView3 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("targetLS");
            throw null;
        }
        // Bits 14 and 15 (16384, 32768) drive the left and right stick targets, using the same
        // circle drawables as the face buttons.
        testActivity.setKeyState(imageView3, R.drawable.shape_circle_background_worked, R.drawable.shape_circle_background, null, (flag & 16384) == 16384);
        ImageView imageView4 = testActivity.targetRS;
        if (imageView4 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("targetRS");
            throw null;
        }
        testActivity.setKeyState(imageView4, R.drawable.shape_circle_background_worked, R.drawable.shape_circle_background, null, (flag & 32768) == 32768);
        ImageView imageView5 = testActivity.iconA;
        if (imageView5 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("iconA");
            throw null;
        }
        // Face buttons A, B, X and Y take bits 0 to 3 (1, 2, 4, 8). With flag 6, only B and X get
        // true.
        testActivity.setKeyState(imageView5, R.drawable.shape_circle_background_worked, R.drawable.shape_circle_background, null, (flag & 1) == 1);
        ImageView imageView6 = testActivity.iconB;
        if (imageView6 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("iconB");
            throw null;
        }
        testActivity.setKeyState(imageView6, R.drawable.shape_circle_background_worked, R.drawable.shape_circle_background, null, (flag & 2) == 2);
        ImageView imageView7 = testActivity.iconX;
        if (imageView7 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("iconX");
            throw null;
        }
        testActivity.setKeyState(imageView7, R.drawable.shape_circle_background_worked, R.drawable.shape_circle_background, null, (flag & 4) == 4);
        ImageView imageView8 = testActivity.iconY;
        if (imageView8 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("iconY");
            throw null;
        }
        testActivity.setKeyState(imageView8, R.drawable.shape_circle_background_worked, R.drawable.shape_circle_background, null, (flag & 8) == 8);
        ImageView imageView9 = testActivity.iconLB;
        if (imageView9 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("iconLB");
            throw null;
        }
        // Bumpers use bits 4 and 5 (16, 32) and triggers use bits 6 and 7 (64, 128), each with its
        // own pair of drawables.
        testActivity.setKeyState(imageView9, R.drawable.shape_button_bg_lb_worked, R.drawable.shape_button_bg_lb, null, (flag & 16) == 16);
        ImageView imageView10 = testActivity.iconRB;
        if (imageView10 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("iconRB");
            throw null;
        }
        testActivity.setKeyState(imageView10, R.drawable.shape_button_bg_rb_worked, R.drawable.shape_button_bg_rb, null, (flag & 32) == 32);
        ImageView imageView11 = testActivity.iconLT;
        if (imageView11 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("iconLT");
            throw null;
        }
        testActivity.setKeyState(imageView11, R.drawable.shape_button_bg_lt_worked, R.drawable.shape_button_bg_lt, null, (flag & 64) == 64);
        ImageView imageView12 = testActivity.iconRT;
        if (imageView12 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("iconRT");
            throw null;
        }
        testActivity.setKeyState(imageView12, R.drawable.shape_button_bg_rt_worked, R.drawable.shape_button_bg_rt, null, (flag & 128) == 128);
        // The view is made visible on every refresh. If the layout has no such id, findViewById
        // returns null and the next line throws a NullPointerException.
        View linearLayoutAdd = testActivity.findViewById(R.id.linearLayoutAdd);
        linearLayoutAdd.setVisibility(View.VISIBLE);
        ImageView imageView13 = testActivity.iconStart;
        if (imageView13 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("iconStart");
            throw null;
        }
        // Start and Select are the only keys here passed a TextView, so their label fields must be
        // bound as well.
        TextView textView = testActivity.textStart;
        if (textView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("textStart");
            throw null;
        }
        // Bit 0 of event[2] is Start and bit 1 is Select, so event[2] = 3 gives true for both. The
        // byte is widened to int before masking, which leaves the low bits unchanged even for a
        // negative byte.
        testActivity.setKeyState(imageView13, R.drawable.shape_button_bg_start_worked, R.drawable.shape_button_bg_start, textView, (event[2] & 1) == 1);
        ImageView imageView14 = testActivity.iconSelect;
        if (imageView14 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("iconSelect");
            throw null;
        }
        TextView textView2 = testActivity.textSelect;
        if (textView2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("textSelect");
            throw null;
        }
        testActivity.setKeyState(imageView14, R.drawable.shape_button_bg_select_worked, R.drawable.shape_button_bg_select, textView2, (event[2] & 2) == 2);
        // The value 3840 keeps only bits 8 to 11. The matched codes are 256 up, 512 down, 1024
        // left and 2048 right, plus the sums 1280 left-up, 1536 left-down, 2304 right-up and 2560
        // right-down. For flag 2305 (2304 + 1), the code is 2304 and A is also marked.
        int dpadCode = flag & 3840;
        TextView dpadText;
        int dpadTextId;
        // The chain tests exact equality, so any other combination, such as 0, 768 (up with down)
        // or 3072 (left with right), reaches the innermost else.
        if (dpadCode != 256) {
            if (dpadCode != 512) {
                if (dpadCode != 1024) {
                    if (dpadCode != 1280) {
                        if (dpadCode != 1536) {
                            if (dpadCode != 2048) {
                                if (dpadCode != 2304) {
                                    if (dpadCode != 2560) {
                                        // Fallback for unmatched codes: it shows the plain circle
                                        // background, the neutral D-pad icon and the centre label,
                                        // so a released D-pad replaces the direction drawn by an
                                        // earlier refresh.
                                        ImageView imageView15 = testActivity.iconDPAD;
                                        if (imageView15 == null) {
                                            Intrinsics.throwUninitializedPropertyAccessException("iconDPAD");
                                            throw null;
                                        }
                                        imageView15.setBackground(ContextCompat.getDrawable(testActivity, R.drawable.shape_circle_background));
                                        ImageView imageView16 = testActivity.iconDPAD;
                                        if (imageView16 == null) {
                                            Intrinsics.throwUninitializedPropertyAccessException("iconDPAD");
                                            throw null;
                                        }
                                        imageView16.setImageDrawable(ContextCompat.getDrawable(testActivity, R.drawable.ic_button_dpad));
                                        // Every branch assigns both dpadText and dpadTextId before
                                        // leaving, so the single setText after the chain always
                                        // has values.
                                        dpadText = testActivity.textDPAD;
                                        if (dpadText == null) {
                                            Intrinsics.throwUninitializedPropertyAccessException("textDPAD");
                                            throw null;
                                        }
                                        dpadTextId = R.string.text_dpad_center;
                                    } else {
                                        // Each matched direction uses the highlighted circle
                                        // background and an icon for that direction. Only the
                                        // label's string id is chosen inside the branch, and it is
                                        // applied once after the chain.
                                        ImageView imageView17 = testActivity.iconDPAD;
                                        if (imageView17 == null) {
                                            Intrinsics.throwUninitializedPropertyAccessException("iconDPAD");
                                            throw null;
                                        }
                                        imageView17.setBackground(ContextCompat.getDrawable(testActivity, R.drawable.shape_circle_background_worked));
                                        ImageView imageView18 = testActivity.iconDPAD;
                                        if (imageView18 == null) {
                                            Intrinsics.throwUninitializedPropertyAccessException("iconDPAD");
                                            throw null;
                                        }
                                        imageView18.setImageDrawable(ContextCompat.getDrawable(testActivity, R.drawable.ic_button_dpad_right_down));
                                        dpadText = testActivity.textDPAD;
                                        if (dpadText == null) {
                                            Intrinsics.throwUninitializedPropertyAccessException("textDPAD");
                                            throw null;
                                        }
                                        dpadTextId = R.string.text_dpad_right_down;
                                    }
                                } else {
                                    ImageView imageView19 = testActivity.iconDPAD;
                                    if (imageView19 == null) {
                                        Intrinsics.throwUninitializedPropertyAccessException("iconDPAD");
                                        throw null;
                                    }
                                    imageView19.setBackground(ContextCompat.getDrawable(testActivity, R.drawable.shape_circle_background_worked));
                                    ImageView imageView20 = testActivity.iconDPAD;
                                    if (imageView20 == null) {
                                        Intrinsics.throwUninitializedPropertyAccessException("iconDPAD");
                                        throw null;
                                    }
                                    imageView20.setImageDrawable(ContextCompat.getDrawable(testActivity, R.drawable.ic_button_dpad_right_up));
                                    dpadText = testActivity.textDPAD;
                                    if (dpadText == null) {
                                        Intrinsics.throwUninitializedPropertyAccessException("textDPAD");
                                        throw null;
                                    }
                                    dpadTextId = R.string.text_dpad_right_up;
                                }
                            } else {
                                ImageView imageView21 = testActivity.iconDPAD;
                                if (imageView21 == null) {
                                    Intrinsics.throwUninitializedPropertyAccessException("iconDPAD");
                                    throw null;
                                }
                                imageView21.setBackground(ContextCompat.getDrawable(testActivity, R.drawable.shape_circle_background_worked));
                                ImageView imageView22 = testActivity.iconDPAD;
                                if (imageView22 == null) {
                                    Intrinsics.throwUninitializedPropertyAccessException("iconDPAD");
                                    throw null;
                                }
                                imageView22.setImageDrawable(ContextCompat.getDrawable(testActivity, R.drawable.ic_button_dpad_right));
                                dpadText = testActivity.textDPAD;
                                if (dpadText == null) {
                                    Intrinsics.throwUninitializedPropertyAccessException("textDPAD");
                                    throw null;
                                }
                                dpadTextId = R.string.text_dpad_right_center;
                            }
                        } else {
                            ImageView imageView23 = testActivity.iconDPAD;
                            if (imageView23 == null) {
                                Intrinsics.throwUninitializedPropertyAccessException("iconDPAD");
                                throw null;
                            }
                            imageView23.setBackground(ContextCompat.getDrawable(testActivity, R.drawable.shape_circle_background_worked));
                            ImageView imageView24 = testActivity.iconDPAD;
                            if (imageView24 == null) {
                                Intrinsics.throwUninitializedPropertyAccessException("iconDPAD");
                                throw null;
                            }
                            imageView24.setImageDrawable(ContextCompat.getDrawable(testActivity, R.drawable.ic_button_dpad_left_down));
                            dpadText = testActivity.textDPAD;
                            if (dpadText == null) {
                                Intrinsics.throwUninitializedPropertyAccessException("textDPAD");
                                throw null;
                            }
                            dpadTextId = R.string.text_dpad_left_down;
                        }
                    } else {
                        ImageView imageView25 = testActivity.iconDPAD;
                        if (imageView25 == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("iconDPAD");
                            throw null;
                        }
                        imageView25.setBackground(ContextCompat.getDrawable(testActivity, R.drawable.shape_circle_background_worked));
                        ImageView imageView26 = testActivity.iconDPAD;
                        if (imageView26 == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("iconDPAD");
                            throw null;
                        }
                        imageView26.setImageDrawable(ContextCompat.getDrawable(testActivity, R.drawable.ic_button_dpad_left_up));
                        dpadText = testActivity.textDPAD;
                        if (dpadText == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("textDPAD");
                            throw null;
                        }
                        dpadTextId = R.string.text_dpad_left_up;
                    }
                } else {
                    ImageView imageView27 = testActivity.iconDPAD;
                    if (imageView27 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("iconDPAD");
                        throw null;
                    }
                    imageView27.setBackground(ContextCompat.getDrawable(testActivity, R.drawable.shape_circle_background_worked));
                    ImageView imageView28 = testActivity.iconDPAD;
                    if (imageView28 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("iconDPAD");
                        throw null;
                    }
                    imageView28.setImageDrawable(ContextCompat.getDrawable(testActivity, R.drawable.ic_button_dpad_left));
                    dpadText = testActivity.textDPAD;
                    if (dpadText == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("textDPAD");
                        throw null;
                    }
                    dpadTextId = R.string.text_dpad_left_center;
                }
            } else {
                ImageView imageView29 = testActivity.iconDPAD;
                if (imageView29 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("iconDPAD");
                    throw null;
                }
                imageView29.setBackground(ContextCompat.getDrawable(testActivity, R.drawable.shape_circle_background_worked));
                ImageView imageView30 = testActivity.iconDPAD;
                if (imageView30 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("iconDPAD");
                    throw null;
                }
                imageView30.setImageDrawable(ContextCompat.getDrawable(testActivity, R.drawable.ic_button_dpad_down));
                dpadText = testActivity.textDPAD;
                if (dpadText == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("textDPAD");
                    throw null;
                }
                dpadTextId = R.string.text_dpad_center_down;
            }
        } else {
            ImageView imageView31 = testActivity.iconDPAD;
            if (imageView31 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("iconDPAD");
                throw null;
            }
            imageView31.setBackground(ContextCompat.getDrawable(testActivity, R.drawable.shape_circle_background_worked));
            ImageView imageView32 = testActivity.iconDPAD;
            if (imageView32 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("iconDPAD");
                throw null;
            }
            imageView32.setImageDrawable(ContextCompat.getDrawable(testActivity, R.drawable.ic_button_dpad_up));
            dpadText = testActivity.textDPAD;
            if (dpadText == null) {
                Intrinsics.throwUninitializedPropertyAccessException("textDPAD");
                throw null;
            }
            dpadTextId = R.string.text_dpad_center_up;
        }
        // This runs last, so a missing textDPAD is reported only after iconDPAD has already been
        // changed.
        dpadText.setText(dpadTextId);
    }

    /**
     * The snapshot is stored without copying or checking it, and nothing is drawn until run
     * executes.
     */
    public GamepadIconRefresher(TestGamepadActivity activity, int flag, byte[] event) {
        this.activity = activity;
        this.flags = flag;
        this.buttonBytes = event;
    }
}
