/*
 * Handles a tap on an entry in a button-option dialog's list. It logs the choice, highlights it in
 * the key-function adapter, and finds the entry's index in the o_button_list string array by text.
 * That index shows the matching description and picks which sub-panel appears: index 3 shows the
 * turbo grid, 5 opens stick sensitivity, and any other value hides turbo and sniper. The index is
 * then written into the dialog's settingBytes, at slots chosen by connection type and mode. Many
 * dialog fields are assigned late, and reading one before it is set throws with the field's name.
 */
package gamepad2;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tellaren.shaksapp.R;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import kotlin.jvm.internal.Intrinsics;
import gamepad.GamepadCore;

import java.util.ArrayList;

public final class OptionSelectListener implements OptionListAdapter.OnOptionSelectedListener {
    /**
     * These are the labels in display order; the position passed to onOptionSelected indexes this
     * list, so it must match the adapter's order.
     */
    public final ArrayList<String> items;
    public final ButtonOptionDialog fragment;

    public OptionSelectListener(ArrayList<String> arrayList, ButtonOptionDialog buttonOptionDialog) {
        this.items = arrayList;
        this.fragment = buttonOptionDialog;
    }

    @Override
    public void onOptionSelected(int i) {
        // If the label is not found in o_button_list, b stays 0: the default branch runs and 0 is
        // written to settingBytes.
        byte b = 0;
        // A position outside items throws IndexOutOfBoundsException before anything is logged.
        String stringPlus = Intrinsics.stringPlus("selectedItem: ", this.items.get(i));
        Intrinsics.checkNotNullParameter(stringPlus, "msg");
        FirebaseCrashlytics.getInstance().log("INFO: ButtonList: " + stringPlus);
        // adapterKeyFunc must be set before any selection; otherwise the outer else throws.
        OptionListAdapter optionListAdapter2 = this.fragment.adapterKeyFunc;
        if (optionListAdapter2 != null) {
            optionListAdapter2.selectOne(i);
            int length = this.fragment.getResources().getStringArray(R.array.o_button_list).length;
            // Find the index of the selected item in the button list; the last match wins
            for (int i2 = 0; i2 < length; i2++) {
                // Labels are compared by text, and the matching index is narrowed to a byte, so
                // positions above 127 would become negative.
                if (Intrinsics.areEqual(this.fragment.getResources().getStringArray(R.array.o_button_list)[i2], this.items.get(i))) {
                    b = (byte) i2;
                    ButtonOptionDialog buttonOptionDialog = this.fragment;
                    TextView textView = buttonOptionDialog.selectOptionDesc;
                    if (textView != null) {
                        // The description array is indexed with the same i2, so it needs at least
                        // as many entries as o_button_list up to any matched index.
                        textView.setText(buttonOptionDialog.getResources().getStringArray(R.array.o_button_description_list)[i2]);
                    } else {
                        Intrinsics.throwUninitializedPropertyAccessException("selectOptionDesc");
                        throw null;
                    }
                }
            }
            // Case 3 is the turbo panel and case 5 delegates to showStickSensitivity. Every other
            // index, including the unmatched 0, takes the default branch.
            switch (b) {
                case 3:
                    // The option view is reset first, then the title, panel visibility, layout and
                    // adapter are set for turbo.
                    this.fragment.resetOptionView();
                    TextView textView2 = this.fragment.title;
                    if (textView2 != null) {
                        textView2.setText(R.string.opt_turbo);
                        ViewGroup viewGroup = this.fragment.optionTurbo;
                        if (viewGroup != null) {
                            viewGroup.setVisibility(View.VISIBLE);
                            LinearLayout linearLayout = this.fragment.optionSniper;
                            if (linearLayout != null) {
                                linearLayout.setVisibility(View.GONE);
                                RecyclerView recyclerView = this.fragment.optionTurbo;
                                if (recyclerView != null) {
                                    // Orientation value 2 is Configuration.ORIENTATION_LANDSCAPE,
                                    // which gives 4 grid columns; portrait and other values give
                                    // 2.
                                    recyclerView.setLayoutManager(new GridLayoutManager(this.fragment.requireContext(), this.fragment.getResources().getConfiguration().orientation == 2 ? 4 : 2));
                                    OptionListAdapter optionListAdapter22 = this.fragment.adapterTurbo;
                                    if (optionListAdapter22 != null) {
                                        // Picking turbo marks all eight turbo entries as checked.
                                        optionListAdapter22.setChecked(new boolean[]{true, true, true, true, true, true, true, true});
                                        GamepadCore gamepadCore = this.fragment.deviceProfile;
                                        // -1 is byte 0xFF. Over Bluetooth, mode 0 sets slot 2 and
                                        // mode 1 sets slot 4; over USB only mode 0 does, setting
                                        // slot 1. Both checks run, so both connections can write.
                                        if (gamepadCore != null ? gamepadCore.isBluetoothConnected() : false) {
                                            int i3 = this.fragment.mode;
                                            if (i3 != 0) {
                                                if (i3 == 1) {
                                                    this.fragment.settingBytes[4] = -1;
                                                }
                                            } else {
                                                this.fragment.settingBytes[2] = -1;
                                            }
                                        }
                                        GamepadCore gamepadCore2 = this.fragment.deviceProfile;
                                        if (gamepadCore2 != null ? gamepadCore2.isUsbConnected() : false) {
                                            int i4 = this.fragment.mode;
                                            if (i4 == 0) {
                                                this.fragment.settingBytes[1] = -1;
                                            }
                                        }
                                        RecyclerView recyclerView2 = this.fragment.optionTurbo;
                                        if (recyclerView2 != null) {
                                            OptionListAdapter optionListAdapter23 = this.fragment.adapterTurbo;
                                            if (optionListAdapter23 != null) {
                                                // The adapter is attached after the layout manager
                                                // and checked states are set, so the grid first
                                                // binds with them.
                                                recyclerView2.setAdapter(optionListAdapter23);
                                            } else {
                                                Intrinsics.throwUninitializedPropertyAccessException("adapterTurbo");
                                                throw null;
                                            }
                                        } else {
                                            Intrinsics.throwUninitializedPropertyAccessException("optionTurbo");
                                            throw null;
                                        }
                                    } else {
                                        Intrinsics.throwUninitializedPropertyAccessException("adapterTurbo");
                                        throw null;
                                    }
                                } else {
                                    Intrinsics.throwUninitializedPropertyAccessException("optionTurbo");
                                    throw null;
                                }
                            } else {
                                Intrinsics.throwUninitializedPropertyAccessException("optionSniper");
                                throw null;
                            }
                        } else {
                            Intrinsics.throwUninitializedPropertyAccessException("optionTurbo");
                            throw null;
                        }
                    } else {
                        Intrinsics.throwUninitializedPropertyAccessException("title");
                        throw null;
                    }
                    break;
                default:
                    // Unlike case 3, this hides both panels without calling resetOptionView.
                    ViewGroup viewGroup2 = this.fragment.optionTurbo;
                    if (viewGroup2 != null) {
                        viewGroup2.setVisibility(View.GONE);
                        LinearLayout linearLayout2 = this.fragment.optionSniper;
                        if (linearLayout2 != null) {
                            linearLayout2.setVisibility(View.GONE);
                            break;
                        } else {
                            Intrinsics.throwUninitializedPropertyAccessException("optionSniper");
                            throw null;
                        }
                    } else {
                        Intrinsics.throwUninitializedPropertyAccessException("optionTurbo");
                        throw null;
                    }
                case 5:
                    // This branch leaves the turbo and sniper panels' visibility as it was.
                    this.fragment.showStickSensitivity();
                    break;
            }
            GamepadCore gamepadCore3 = this.fragment.deviceProfile;
            // The index goes to slot 1 over Bluetooth in mode 0 and to slot 3 in mode 1. For
            // example, turbo over Bluetooth in mode 0 leaves slot 1 at 3 and slot 2 at -1; other
            // modes write nothing.
            if (gamepadCore3 != null ? gamepadCore3.isBluetoothConnected() : false) {
                int i5 = this.fragment.mode;
                if (i5 != 0) {
                    if (i5 == 1) {
                        this.fragment.settingBytes[3] = b;
                    }
                } else {
                    this.fragment.settingBytes[1] = b;
                }
            }
            GamepadCore gamepadCore4 = this.fragment.deviceProfile;
            // USB writes the index only in mode 0, to slot 0; with turbo over USB, slot 0 becomes
            // 3 and slot 1 becomes -1.
            if (gamepadCore4 != null ? gamepadCore4.isUsbConnected() : false) {
                int i6 = this.fragment.mode;
                if (i6 == 0) {
                    this.fragment.settingBytes[0] = b;
                }
            }
            RecyclerView recyclerView3 = this.fragment.selectOption;
            if (recyclerView3 != null) {
                OptionListAdapter optionListAdapter24 = this.fragment.adapterKeyFunc;
                if (optionListAdapter24 != null) {
                    // Re-attaching the adapter makes the list rebind, so the highlight set by
                    // selectOne is drawn.
                    recyclerView3.setAdapter(optionListAdapter24);
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("adapterKeyFunc");
                    throw null;
                }
            } else {
                Intrinsics.throwUninitializedPropertyAccessException("selectOption");
                throw null;
            }
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("adapterKeyFunc");
            throw null;
        }
    }
}
