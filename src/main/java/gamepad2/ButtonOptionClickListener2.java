/*
 * Turns clicks on the option dialog's buttons into view changes, or into byte packets passed to
 * the dialog's SettingsCallback. Each listener is bound to one ButtonOptionDialog and a fixed
 * action code. onClick reads and writes that dialog's views and fields directly, so every view a
 * branch uses must be assigned before a click arrives; an unassigned one raises an
 * uninitialized-property exception naming the field. The send branch reads the dialog's mode,
 * deviceProfile, settingBytes, maxStickLevel and the current slider, spinner and checkbox states,
 * builds the packet, hands it to the callback and dismisses the dialog. The toggle and reset
 * branches only change view state, which a later send then reads.
 */
package gamepad2;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.tellaren.shaksapp.R;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import kotlin.jvm.internal.Intrinsics;

/**
 * One click listener class is shared by the buttons of ButtonOptionDialog, and action selects the
 * handler. 0 shows option selection, 1 builds and sends the packet for the current mode, 2 and 3
 * toggle the left and right trigger vibration checkboxes, 4 calls dismiss(), 5 resets the button
 * mapping, and any other value resets vibration.
 */
public final class ButtonOptionClickListener2 implements View.OnClickListener {
    /**
     * The action code fixed at construction; onClick switches on it on every click. Codes 0
     * through 5 have their own branches, and every other value, negative ones included, lands in
     * the vibration reset branch.
     */
    public final int action;
    /**
     * The dialog whose views and fields every branch reads and writes. Each branch checks it for
     * null before use, so a null dialog makes the first click throw rather than the constructor.
     */
    public final ButtonOptionDialog fragment;

    /**
     * Builds a listener for one button. Neither argument is checked here: an out-of-range action
     * or a null dialog is only noticed when onClick runs.
     */
    public ButtonOptionClickListener2(ButtonOptionDialog fragment, int action) {
        this.action = action;
        // Every action value takes the same path, so the stored dialog does not depend on the
        // code.
        switch (action) {
            default:
                this.fragment = fragment;
                return;
        }
    }

    /**
     * Runs on the main thread as the platform delivers clicks. Each branch fetches a view field,
     * throws with that field's name if it was never assigned, and only then touches it. Changes
     * made by earlier steps in the same branch are not undone when a later field turns out to be
     * missing.
     */
    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        // Only actions 1 and 4 close the dialog. The others return and leave it open, so the user
        // sees the changed views.
        switch (this.action) {
            // Switches the dialog to the option picker. The title text is replaced, the selection
            // group is shown and the change-function button is hidden. The title is checked first,
            // so a missing title leaves both other views as they were, while a missing
            // selectOption leaves the new title in place.
            case 0:
                ButtonOptionDialog this$0 = this.fragment;
                Intrinsics.checkNotNullParameter(this$0, "this$0");
                TextView textView = this$0.title;
                if (textView != null) {
                    textView.setText(R.string.menu_set_option_button);
                    ViewGroup viewGroup = this$0.selectOption;
                    if (viewGroup != null) {
                        viewGroup.setVisibility(View.VISIBLE);
                        Button button = this$0.buttonChangeFunction;
                        if (button != null) {
                            // GONE rather than INVISIBLE, so the button also gives up its layout
                            // space while the picker is shown.
                            button.setVisibility(View.GONE);
                            return;
                        } else {
                            // The call always throws, so the throw null after it is never reached;
                            // it only ends the branch for Java's flow rules.
                            Intrinsics.throwUninitializedPropertyAccessException("buttonChangeFunction");
                            throw null;
                        }
                    } else {
                        Intrinsics.throwUninitializedPropertyAccessException("selectOption");
                        throw null;
                    }
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("title");
                    throw null;
                }
            // Builds the packets described below and then closes the dialog. Every packet goes
            // through the single settingsCallback. When that callback is null, the views are still
            // checked and, in modes 2 and 3, still logged, but nothing is delivered.
            case 1:
                ButtonOptionDialog this$02 = this.fragment;
                Intrinsics.checkNotNullParameter(this$02, "this$0");
                // The mode picks the packet family. Mode 0 sends device settings per connected
                // link, mode 1 sends fixed four-byte -79 packets, mode 2 sends the button remap
                // and mode 3 sends vibration levels. Any other mode sends nothing but still falls
                // through to dismiss().
                int i = this$02.mode;
                // Holds the right-trigger byte of the mode 3 packet; it stays 0 unless that
                // checkbox is checked.
                byte b = (byte) 0;
                // Starts false so that a missing deviceProfile counts as no USB link; it is later
                // overwritten by isUsbConnected().
                boolean canSend = false;
                // Each handled mode ends with break, and unknown modes fall to default, so exactly
                // one branch runs before dismiss().
                switch (i) {
                    // Bluetooth and USB each choose one of three packets by checking the panels in
                    // a fixed order: optionTurbo first, then optionSniper, then neither. Only
                    // VISIBLE counts, so INVISIBLE and GONE panels are treated alike. If both
                    // panels are visible the turbo packet wins and the sliders are never read.
                    case 0:
                        Gamepad deviceSettings = this$02.deviceProfile;
                        // Stays false when deviceProfile is null, so the Bluetooth block is
                        // skipped without touching any view.
                        boolean isBluetoothConnected = false;
                        if (deviceSettings != null) {
                            isBluetoothConnected = deviceSettings.isBluetoothConnected();
                        }
                        // With only USB connected this block is skipped and only the USB packet
                        // below goes out.
                        if (isBluetoothConnected) {
                            // The click throws here if optionTurbo was never assigned, even when
                            // the sniper panel is the one in use. Because this happens before the
                            // USB block, no packet for either link is sent then.
                            ViewGroup viewGroup2 = this$02.optionTurbo;
                            if (viewGroup2 == null) {
                                Intrinsics.throwUninitializedPropertyAccessException("optionTurbo");
                                throw null;
                            } else if (viewGroup2.getVisibility() == View.VISIBLE) {
                                // The Bluetooth turbo packet carries settingBytes[2] as its third
                                // byte, so settingBytes needs at least three entries here or the
                                // index throws before anything is sent.
                                ButtonOptionDialog.SettingsCallback settingsCallback = this$02.settingsCallback;
                                if (settingsCallback != null) {
                                    settingsCallback.onSettingsChanged(new byte[]{-100, 3, this$02.settingBytes[2]});
                                }
                            } else {
                                // Reached only when the turbo panel is not VISIBLE.
                                LinearLayout linearLayout = this$02.optionSniper;
                                if (linearLayout == null) {
                                    Intrinsics.throwUninitializedPropertyAccessException("optionSniper");
                                    throw null;
                                } else if (linearLayout.getVisibility() == View.VISIBLE) {
                                    // Worked example of the packing below. With maxStickLevel 10,
                                    // left progress 3 and right progress 6: ((10 - 3) << 4) + (10
                                    // - 6) = 112 + 4 = 116, sent as byte 116. With maxStickLevel
                                    // 15 and both sliders at 0 it is 240 + 15 = 255, which the
                                    // byte cast turns into -1.
                                    SeekBar sniperLeft = this$02.seekBarSniperLeft;
                                    if (sniperLeft == null) {
                                        Intrinsics.throwUninitializedPropertyAccessException("seekBarSniperLeft");
                                        throw null;
                                    }
                                    // Both sliders are fetched before either progress is read, so
                                    // a missing right slider throws before any packet goes out.
                                    SeekBar sniperRight = this$02.seekBarSniperRight;
                                    if (sniperRight == null) {
                                        Intrinsics.throwUninitializedPropertyAccessException("seekBarSniperRight");
                                        throw null;
                                    }
                                    // Left sniper level in the high nibble, right level added below it
                                    int maxStickLevel = (((this$02.maxStickLevel - sniperLeft.getProgress()) << 4) + 0) + (this$02.maxStickLevel - sniperRight.getProgress());
                                    // The cast keeps only the low eight bits, and the right level
                                    // is added rather than masked. The two halves therefore stay
                                    // apart only while each difference lies between 0 and 15; a
                                    // difference of 16 carries into the left half.
                                    ButtonOptionDialog.SettingsCallback settingsCallback2 = this$02.settingsCallback;
                                    if (settingsCallback2 != null) {
                                        settingsCallback2.onSettingsChanged(new byte[]{-100, 5, (byte) maxStickLevel});
                                    }
                                } else {
                                    // With neither panel visible, the Bluetooth packet is two
                                    // bytes long: the fixed first byte followed by
                                    // settingBytes[1]. The turbo and sniper packets have three
                                    // bytes.
                                    ButtonOptionDialog.SettingsCallback settingsCallback3 = this$02.settingsCallback;
                                    if (settingsCallback3 != null) {
                                        settingsCallback3.onSettingsChanged(new byte[]{-100, this$02.settingBytes[1]});
                                    }
                                }
                            }
                        }
                        // The USB check runs on its own, not as an else of the Bluetooth check.
                        // When both links report connected, one click sends two packets to the
                        // callback, Bluetooth first. With no deviceProfile neither check passes
                        // and nothing is sent, but dismiss() below is still called.
                        Gamepad deviceSettings2 = this$02.deviceProfile;
                        if (deviceSettings2 != null) {
                            canSend = deviceSettings2.isUsbConnected();
                        }
                        // Same three-way choice as the Bluetooth block, reading the same views
                        // again.
                        if (canSend) {
                            ViewGroup viewGroup3 = this$02.optionTurbo;
                            if (viewGroup3 == null) {
                                Intrinsics.throwUninitializedPropertyAccessException("optionTurbo");
                                throw null;
                            } else if (viewGroup3.getVisibility() == View.VISIBLE) {
                                ButtonOptionDialog.SettingsCallback settingsCallback4 = this$02.settingsCallback;
                                if (settingsCallback4 != null) {
                                    // Over USB the turbo packet carries settingBytes[1], where
                                    // Bluetooth used settingBytes[2].
                                    settingsCallback4.onSettingsChanged(new byte[]{-100, 3, this$02.settingBytes[1]});
                                }
                            } else {
                                LinearLayout linearLayout2 = this$02.optionSniper;
                                if (linearLayout2 == null) {
                                    Intrinsics.throwUninitializedPropertyAccessException("optionSniper");
                                    throw null;
                                } else if (linearLayout2.getVisibility() == View.VISIBLE) {
                                    SeekBar sniperLeft2 = this$02.seekBarSniperLeft;
                                    if (sniperLeft2 == null) {
                                        Intrinsics.throwUninitializedPropertyAccessException("seekBarSniperLeft");
                                        throw null;
                                    }
                                    SeekBar sniperRight2 = this$02.seekBarSniperRight;
                                    if (sniperRight2 == null) {
                                        Intrinsics.throwUninitializedPropertyAccessException("seekBarSniperRight");
                                        throw null;
                                    }
                                    // Recomputed from the same sliders with the same formula, so
                                    // both links receive the same packed byte on one click.
                                    int maxStickLevel2 = (((this$02.maxStickLevel - sniperLeft2.getProgress()) << 4) + 0) + (this$02.maxStickLevel - sniperRight2.getProgress());
                                    ButtonOptionDialog.SettingsCallback settingsCallback5 = this$02.settingsCallback;
                                    if (settingsCallback5 != null) {
                                        settingsCallback5.onSettingsChanged(new byte[]{-100, 5, (byte) maxStickLevel2});
                                    }
                                } else {
                                    ButtonOptionDialog.SettingsCallback settingsCallback6 = this$02.settingsCallback;
                                    if (settingsCallback6 != null) {
                                        // The plain USB packet is two bytes, the fixed first byte
                                        // and settingBytes[0], one index below the Bluetooth plain
                                        // packet.
                                        settingsCallback6.onSettingsChanged(new byte[]{-100, this$02.settingBytes[0]});
                                    }
                                }
                            }
                        }
                        break;
                    // Mode 1 ignores deviceProfile and sends at most one four-byte packet,
                    // whatever links are connected. It chooses turbo, sniper or plain by the same
                    // panel order. The first byte is fixed at -79, the second at 1, and the third
                    // is 3 for turbo, 5 for sniper or settingBytes[3] for the plain case.
                    case 1:
                        ViewGroup viewGroup4 = this$02.optionTurbo;
                        if (viewGroup4 == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("optionTurbo");
                            throw null;
                        } else if (viewGroup4.getVisibility() == View.VISIBLE) {
                            ButtonOptionDialog.SettingsCallback settingsCallback7 = this$02.settingsCallback;
                            if (settingsCallback7 != null) {
                                // Reads settingBytes[4], so in this mode the array needs at least
                                // five entries when the turbo panel is visible; the plain case
                                // below needs at least four.
                                settingsCallback7.onSettingsChanged(new byte[]{-79, 1, 3, this$02.settingBytes[4]});
                            }
                        } else {
                            LinearLayout linearLayout3 = this$02.optionSniper;
                            if (linearLayout3 == null) {
                                Intrinsics.throwUninitializedPropertyAccessException("optionSniper");
                                throw null;
                            } else if (linearLayout3.getVisibility() == View.VISIBLE) {
                                SeekBar sniperLeft3 = this$02.seekBarSniperLeft;
                                if (sniperLeft3 == null) {
                                    Intrinsics.throwUninitializedPropertyAccessException("seekBarSniperLeft");
                                    throw null;
                                }
                                SeekBar sniperRight3 = this$02.seekBarSniperRight;
                                if (sniperRight3 == null) {
                                    Intrinsics.throwUninitializedPropertyAccessException("seekBarSniperRight");
                                    throw null;
                                }
                                // Same left-high, right-low packing as in mode 0, so the same
                                // sliders give the same byte, e.g. 116 for maxStickLevel 10 with
                                // progress 3 and 6.
                                int maxStickLevel3 = (((this$02.maxStickLevel - sniperLeft3.getProgress()) << 4) + 0) + (this$02.maxStickLevel - sniperRight3.getProgress());
                                ButtonOptionDialog.SettingsCallback settingsCallback8 = this$02.settingsCallback;
                                if (settingsCallback8 != null) {
                                    settingsCallback8.onSettingsChanged(new byte[]{-79, 1, 5, (byte) maxStickLevel3});
                                }
                            } else {
                                ButtonOptionDialog.SettingsCallback settingsCallback9 = this$02.settingsCallback;
                                if (settingsCallback9 != null) {
                                    // The plain packet keeps the four-byte length by setting its
                                    // last byte to 0.
                                    settingsCallback9.onSettingsChanged(new byte[]{-79, 1, this$02.settingBytes[3], 0});
                                }
                            }
                        }
                        break;
                    // Mode 2 makes two passes over the ten spinners: the first only builds a log
                    // line, the second fills the packet. Both passes require every spinner to be
                    // assigned. The first pass runs even when settingsCallback is null, so a
                    // missing spinner throws before dismiss() either way.
                    case 2:
                        // The log lists the ten selected positions in the order A, B, X, Y, LB,
                        // RB, LT, RT, Start, Select, the same order as the packet bytes below.
                        StringBuilder sb = new StringBuilder();
                        sb.append("onClickSaveData: KEY_CHANGE - INDEX: ");
                        Spinner spinner = this$02.spinnerA;
                        if (spinner != null) {
                            sb.append(spinner.getSelectedItemPosition());
                            sb.append(", ");
                            Spinner spinner2 = this$02.spinnerB;
                            if (spinner2 != null) {
                                sb.append(spinner2.getSelectedItemPosition());
                                sb.append(", ");
                                Spinner spinner3 = this$02.spinnerX;
                                if (spinner3 != null) {
                                    sb.append(spinner3.getSelectedItemPosition());
                                    sb.append(", ");
                                    Spinner spinner4 = this$02.spinnerY;
                                    if (spinner4 != null) {
                                        sb.append(spinner4.getSelectedItemPosition());
                                        sb.append(", ");
                                        Spinner spinner5 = this$02.spinnerLB;
                                        if (spinner5 != null) {
                                            sb.append(spinner5.getSelectedItemPosition());
                                            sb.append(", ");
                                            Spinner spinner6 = this$02.spinnerRB;
                                            if (spinner6 != null) {
                                                sb.append(spinner6.getSelectedItemPosition());
                                                sb.append(", ");
                                                Spinner spinner7 = this$02.spinnerLT;
                                                if (spinner7 != null) {
                                                    sb.append(spinner7.getSelectedItemPosition());
                                                    sb.append(", ");
                                                    Spinner spinner8 = this$02.spinnerRT;
                                                    if (spinner8 != null) {
                                                        sb.append(spinner8.getSelectedItemPosition());
                                                        sb.append(", ");
                                                        Spinner spinner9 = this$02.spinnerStart;
                                                        if (spinner9 != null) {
                                                            sb.append(spinner9.getSelectedItemPosition());
                                                            sb.append(", ");
                                                            Spinner spinner10 = this$02.spinnerSelect;
                                                            if (spinner10 != null) {
                                                                sb.append(spinner10.getSelectedItemPosition());
                                                                // Written at info level under the tag
                                                                // ButtonOptionDialogFragment, before any packet is
                                                                // built.
                                                                Log.i("ButtonOptionDialogFragment", sb.toString());
                                                                // The callback check comes after logging, so the log
                                                                // entry is written even when nothing will be sent.
                                                                ButtonOptionDialog.SettingsCallback settingsCallback10 = this$02.settingsCallback;
                                                                if (settingsCallback10 != null) {
                                                                    // One byte per spinner, with byte index matching the
                                                                    // log order. Each position is cast to byte, so a
                                                                    // spinner with no selection (position -1) sends -1,
                                                                    // and a position above 127 wraps to a negative byte.
                                                                    // Right after the reset action, the packet is
                                                                    // exactly 0, 1, 2, ..., 9.
                                                                    byte[] bArr = new byte[10];
                                                                    Spinner spinner11 = this$02.spinnerA;
                                                                    if (spinner11 != null) {
                                                                        bArr[0] = (byte) spinner11.getSelectedItemPosition();
                                                                        Spinner spinner12 = this$02.spinnerB;
                                                                        if (spinner12 != null) {
                                                                            bArr[1] = (byte) spinner12.getSelectedItemPosition();
                                                                            Spinner spinner13 = this$02.spinnerX;
                                                                            if (spinner13 != null) {
                                                                                bArr[2] = (byte) spinner13.getSelectedItemPosition();
                                                                                Spinner spinner14 = this$02.spinnerY;
                                                                                if (spinner14 != null) {
                                                                                    bArr[3] = (byte) spinner14.getSelectedItemPosition();
                                                                                    Spinner spinner15 = this$02.spinnerLB;
                                                                                    if (spinner15 != null) {
                                                                                        bArr[4] = (byte) spinner15.getSelectedItemPosition();
                                                                                        Spinner spinner16 = this$02.spinnerRB;
                                                                                        if (spinner16 != null) {
                                                                                            bArr[5] = (byte) spinner16.getSelectedItemPosition();
                                                                                            Spinner spinner17 = this$02.spinnerLT;
                                                                                            if (spinner17 != null) {
                                                                                                bArr[6] = (byte) spinner17.getSelectedItemPosition();
                                                                                                Spinner spinner18 = this$02.spinnerRT;
                                                                                                if (spinner18 != null) {
                                                                                                    bArr[7] = (byte) spinner18.getSelectedItemPosition();
                                                                                                    Spinner spinner19 = this$02.spinnerStart;
                                                                                                    if (spinner19 != null) {
                                                                                                        bArr[8] = (byte) spinner19.getSelectedItemPosition();
                                                                                                        Spinner spinner20 = this$02.spinnerSelect;
                                                                                                        if (spinner20 != null) {
                                                                                                            bArr[9] = (byte) spinner20.getSelectedItemPosition();
                                                                                                            // Delivery happens only after all ten spinners have
                                                                                                            // been read again, so a missing spinner means no
                                                                                                            // partial remap packet is sent.
                                                                                                            settingsCallback10.onSettingsChanged(bArr);
                                                                                                        } else {
                                                                                                            Intrinsics.throwUninitializedPropertyAccessException("spinnerSelect");
                                                                                                            throw null;
                                                                                                        }
                                                                                                    } else {
                                                                                                        Intrinsics.throwUninitializedPropertyAccessException("spinnerStart");
                                                                                                        throw null;
                                                                                                    }
                                                                                                } else {
                                                                                                    Intrinsics.throwUninitializedPropertyAccessException("spinnerRT");
                                                                                                    throw null;
                                                                                                }
                                                                                            } else {
                                                                                                Intrinsics.throwUninitializedPropertyAccessException("spinnerLT");
                                                                                                throw null;
                                                                                            }
                                                                                        } else {
                                                                                            Intrinsics.throwUninitializedPropertyAccessException("spinnerRB");
                                                                                            throw null;
                                                                                        }
                                                                                    } else {
                                                                                        Intrinsics.throwUninitializedPropertyAccessException("spinnerLB");
                                                                                        throw null;
                                                                                    }
                                                                                } else {
                                                                                    Intrinsics.throwUninitializedPropertyAccessException("spinnerY");
                                                                                    throw null;
                                                                                }
                                                                            } else {
                                                                                Intrinsics.throwUninitializedPropertyAccessException("spinnerX");
                                                                                throw null;
                                                                            }
                                                                        } else {
                                                                            Intrinsics.throwUninitializedPropertyAccessException("spinnerB");
                                                                            throw null;
                                                                        }
                                                                    } else {
                                                                        Intrinsics.throwUninitializedPropertyAccessException("spinnerA");
                                                                        throw null;
                                                                    }
                                                                }
                                                            } else {
                                                                Intrinsics.throwUninitializedPropertyAccessException("spinnerSelect");
                                                                throw null;
                                                            }
                                                        } else {
                                                            Intrinsics.throwUninitializedPropertyAccessException("spinnerStart");
                                                            throw null;
                                                        }
                                                    } else {
                                                        Intrinsics.throwUninitializedPropertyAccessException("spinnerRT");
                                                        throw null;
                                                    }
                                                } else {
                                                    Intrinsics.throwUninitializedPropertyAccessException("spinnerLT");
                                                    throw null;
                                                }
                                            } else {
                                                Intrinsics.throwUninitializedPropertyAccessException("spinnerRB");
                                                throw null;
                                            }
                                        } else {
                                            Intrinsics.throwUninitializedPropertyAccessException("spinnerLB");
                                            throw null;
                                        }
                                    } else {
                                        Intrinsics.throwUninitializedPropertyAccessException("spinnerY");
                                        throw null;
                                    }
                                } else {
                                    Intrinsics.throwUninitializedPropertyAccessException("spinnerX");
                                    throw null;
                                }
                            } else {
                                Intrinsics.throwUninitializedPropertyAccessException("spinnerB");
                                throw null;
                            }
                        } else {
                            Intrinsics.throwUninitializedPropertyAccessException("spinnerA");
                            throw null;
                        }
                        break;
                    // Mode 3 also reads its views twice, once for the log and once for the packet.
                    // Both passes use the same order: six sliders, then the two trigger
                    // checkboxes.
                    case 3:
                        StringBuilder sb2 = new StringBuilder();
                        sb2.append("onClickSaveData: KEY_VIBRATE - INDEX: ");
                        SeekBar vibrateA = this$02.vibrateA;
                        if (vibrateA == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("vibrateA");
                            throw null;
                        }
                        sb2.append(vibrateA.getProgress());
                        sb2.append(", ");
                        SeekBar vibrateB = this$02.vibrateB;
                        if (vibrateB == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("vibrateB");
                            throw null;
                        }
                        sb2.append(vibrateB.getProgress());
                        sb2.append(", ");
                        SeekBar vibrateX = this$02.vibrateX;
                        if (vibrateX == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("vibrateX");
                            throw null;
                        }
                        sb2.append(vibrateX.getProgress());
                        sb2.append(", ");
                        SeekBar vibrateY = this$02.vibrateY;
                        if (vibrateY == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("vibrateY");
                            throw null;
                        }
                        sb2.append(vibrateY.getProgress());
                        sb2.append(", ");
                        SeekBar vibrateLB = this$02.vibrateLB;
                        if (vibrateLB == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("vibrateLB");
                            throw null;
                        }
                        sb2.append(vibrateLB.getProgress());
                        sb2.append(", ");
                        SeekBar vibrateRB = this$02.vibrateRB;
                        if (vibrateRB == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("vibrateRB");
                            throw null;
                        }
                        sb2.append(vibrateRB.getProgress());
                        sb2.append(", ");
                        CheckedTextView vibrateLT = this$02.vibrateLT;
                        if (vibrateLT == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("vibrateLT");
                            throw null;
                        }
                        sb2.append(vibrateLT.isChecked());
                        sb2.append(", ");
                        CheckedTextView vibrateRT = this$02.vibrateRT;
                        if (vibrateRT == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("vibrateRT");
                            throw null;
                        }
                        sb2.append(vibrateRT.isChecked());
                        // The log shows raw slider progress and the checkbox states as true or
                        // false. The packet below holds the dialog's progressToByte result for
                        // each slider instead.
                        Log.i("ButtonOptionDialogFragment", sb2.toString());
                        ButtonOptionDialog.SettingsCallback settingsCallback11 = this$02.settingsCallback;
                        if (settingsCallback11 != null) {
                            // Eight bytes: indices 0 to 5 come from the A, B, X, Y, LB and RB
                            // sliders through progressToByte, and 6 and 7 are the left and right
                            // trigger flags.
                            byte[] bArr2 = new byte[8];
                            SeekBar vibrateA2 = this$02.vibrateA;
                            if (vibrateA2 == null) {
                                Intrinsics.throwUninitializedPropertyAccessException("vibrateA");
                                throw null;
                            }
                            // Each slider is passed to the dialog's own conversion in the fixed
                            // order A to RB, matching indices 0 to 5.
                            bArr2[0] = this$02.progressToByte(vibrateA2);
                            SeekBar vibrateB2 = this$02.vibrateB;
                            if (vibrateB2 == null) {
                                Intrinsics.throwUninitializedPropertyAccessException("vibrateB");
                                throw null;
                            }
                            bArr2[1] = this$02.progressToByte(vibrateB2);
                            SeekBar vibrateX2 = this$02.vibrateX;
                            if (vibrateX2 == null) {
                                Intrinsics.throwUninitializedPropertyAccessException("vibrateX");
                                throw null;
                            }
                            bArr2[2] = this$02.progressToByte(vibrateX2);
                            SeekBar vibrateY2 = this$02.vibrateY;
                            if (vibrateY2 == null) {
                                Intrinsics.throwUninitializedPropertyAccessException("vibrateY");
                                throw null;
                            }
                            bArr2[3] = this$02.progressToByte(vibrateY2);
                            SeekBar vibrateLB2 = this$02.vibrateLB;
                            if (vibrateLB2 == null) {
                                Intrinsics.throwUninitializedPropertyAccessException("vibrateLB");
                                throw null;
                            }
                            bArr2[4] = this$02.progressToByte(vibrateLB2);
                            SeekBar vibrateRB2 = this$02.vibrateRB;
                            if (vibrateRB2 == null) {
                                Intrinsics.throwUninitializedPropertyAccessException("vibrateRB");
                                throw null;
                            }
                            bArr2[5] = this$02.progressToByte(vibrateRB2);
                            CheckedTextView vibrateLT2 = this$02.vibrateLT;
                            if (vibrateLT2 == null) {
                                Intrinsics.throwUninitializedPropertyAccessException("vibrateLT");
                                throw null;
                            }
                            // A checked trigger becomes -1, with all eight bits set, and an
                            // unchecked one becomes 0; there is no value in between.
                            bArr2[6] = vibrateLT2.isChecked() ? (byte) -1 : (byte) 0;
                            CheckedTextView vibrateRT2 = this$02.vibrateRT;
                            if (vibrateRT2 == null) {
                                Intrinsics.throwUninitializedPropertyAccessException("vibrateRT");
                                throw null;
                            }
                            // Uses the b local preset to 0, which gives the same -1 or 0 rule as
                            // the left trigger.
                            if (vibrateRT2.isChecked()) {
                                b = -1;
                            }
                            bArr2[7] = b;
                            // Called only after all eight views have been read, so a missing
                            // checkbox means no partial vibration packet is sent.
                            settingsCallback11.onSettingsChanged(bArr2);
                        }
                        break;
                    // An unrecognized mode builds nothing and goes straight to dismiss().
                    default:
                        break;
                }
                // This runs for every mode, including unknown modes and the case where no packet
                // was sent. A missing view throws before this point, so dismiss() is skipped then.
                this$02.dismiss();
                return;
            // Flips the left trigger checkbox. Nothing is sent here; the new state is only read
            // when the send action runs in mode 3, as byte 6. Two clicks return the checkbox to
            // where it started.
            case 2:
                ButtonOptionDialog this$03 = this.fragment;
                Intrinsics.checkNotNullParameter(this$03, "this$0");
                CheckedTextView checkedTextView = this$03.vibrateLT;
                if (checkedTextView != null) {
                    checkedTextView.setChecked(!checkedTextView.isChecked());
                    return;
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("vibrateLT");
                    throw null;
                }
            // Same flip for the right trigger checkbox, which a mode 3 send reads into byte 7.
            case 3:
                ButtonOptionDialog this$04 = this.fragment;
                Intrinsics.checkNotNullParameter(this$04, "this$0");
                CheckedTextView checkedTextView2 = this$04.vibrateRT;
                if (checkedTextView2 != null) {
                    checkedTextView2.setChecked(!checkedTextView2.isChecked());
                    return;
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("vibrateRT");
                    throw null;
                }
            case 4:
                // This is the same dismiss() call that action 1 makes after sending, but here no packet
                // is built or sent.
                BottomSheetDialogFragment this$07 = this.fragment;
                // The dialog is held as its BottomSheetDialogFragment supertype here because only
                // dismiss() is needed.
                Intrinsics.checkNotNullParameter(this$07, "this$0");
                this$07.dismiss();
                return;
            // Restores the default mapping by putting each spinner at its own index in packet
            // order, A at 0 through Select at 9. Each setSelection runs before the next field is
            // checked, so a missing spinner partway through leaves the earlier ones already reset.
            // Nothing is sent; the change takes effect only on a later mode 2 send.
            case 5:
                ButtonOptionDialog this$05 = this.fragment;
                Intrinsics.checkNotNullParameter(this$05, "this$0");
                Spinner spinner21 = this$05.spinnerA;
                if (spinner21 != null) {
                    spinner21.setSelection(0);
                    Spinner spinner22 = this$05.spinnerB;
                    if (spinner22 != null) {
                        spinner22.setSelection(1);
                        Spinner spinner23 = this$05.spinnerX;
                        if (spinner23 != null) {
                            spinner23.setSelection(2);
                            Spinner spinner24 = this$05.spinnerY;
                            if (spinner24 != null) {
                                spinner24.setSelection(3);
                                Spinner spinner25 = this$05.spinnerLB;
                                if (spinner25 != null) {
                                    spinner25.setSelection(4);
                                    Spinner spinner26 = this$05.spinnerRB;
                                    if (spinner26 != null) {
                                        spinner26.setSelection(5);
                                        Spinner spinner27 = this$05.spinnerLT;
                                        if (spinner27 != null) {
                                            spinner27.setSelection(6);
                                            Spinner spinner28 = this$05.spinnerRT;
                                            if (spinner28 != null) {
                                                spinner28.setSelection(7);
                                                Spinner spinner29 = this$05.spinnerStart;
                                                if (spinner29 != null) {
                                                    spinner29.setSelection(8);
                                                    Spinner spinner30 = this$05.spinnerSelect;
                                                    if (spinner30 != null) {
                                                        spinner30.setSelection(9);
                                                        return;
                                                    } else {
                                                        Intrinsics.throwUninitializedPropertyAccessException("spinnerSelect");
                                                        throw null;
                                                    }
                                                } else {
                                                    Intrinsics.throwUninitializedPropertyAccessException("spinnerStart");
                                                    throw null;
                                                }
                                            } else {
                                                Intrinsics.throwUninitializedPropertyAccessException("spinnerRT");
                                                throw null;
                                            }
                                        } else {
                                            Intrinsics.throwUninitializedPropertyAccessException("spinnerLT");
                                            throw null;
                                        }
                                    } else {
                                        Intrinsics.throwUninitializedPropertyAccessException("spinnerRB");
                                        throw null;
                                    }
                                } else {
                                    Intrinsics.throwUninitializedPropertyAccessException("spinnerLB");
                                    throw null;
                                }
                            } else {
                                Intrinsics.throwUninitializedPropertyAccessException("spinnerY");
                                throw null;
                            }
                        } else {
                            Intrinsics.throwUninitializedPropertyAccessException("spinnerX");
                            throw null;
                        }
                    } else {
                        Intrinsics.throwUninitializedPropertyAccessException("spinnerB");
                        throw null;
                    }
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("spinnerA");
                    throw null;
                }
            // Resets vibration: the six sliders go to 0 and both trigger checkboxes end up
            // checked, not unchecked. A mode 3 send right after this gives bytes 6 and 7 equal to
            // -1, with bytes 0 to 5 holding progressToByte of a zero slider.
            default:
                ButtonOptionDialog this$06 = this.fragment;
                Intrinsics.checkNotNullParameter(this$06, "this$0");
                SeekBar resetA = this$06.vibrateA;
                if (resetA == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("vibrateA");
                    throw null;
                }
                // Setting progress from code still notifies any SeekBar change listener the dialog
                // has attached, with fromUser false.
                resetA.setProgress(0);
                SeekBar resetB = this$06.vibrateB;
                if (resetB == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("vibrateB");
                    throw null;
                }
                resetB.setProgress(0);
                SeekBar resetX = this$06.vibrateX;
                if (resetX == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("vibrateX");
                    throw null;
                }
                resetX.setProgress(0);
                SeekBar resetY = this$06.vibrateY;
                if (resetY == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("vibrateY");
                    throw null;
                }
                resetY.setProgress(0);
                SeekBar resetLB = this$06.vibrateLB;
                if (resetLB == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("vibrateLB");
                    throw null;
                }
                resetLB.setProgress(0);
                SeekBar resetRB = this$06.vibrateRB;
                if (resetRB == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("vibrateRB");
                    throw null;
                }
                resetRB.setProgress(0);
                CheckedTextView resetLT = this$06.vibrateLT;
                if (resetLT == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("vibrateLT");
                    throw null;
                }
                // Checked is the reset state for both triggers, unlike the zero used for the
                // sliders.
                resetLT.setChecked(true);
                CheckedTextView resetRT = this$06.vibrateRT;
                if (resetRT == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("vibrateRT");
                    throw null;
                }
                resetRT.setChecked(true);
                // Returns without dismissing and sends nothing, so the user sees the reset values
                // and can still send or cancel.
                return;
        }
    }
}
