package app.mapping2;

import android.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.TextView;

public final class DialogTextWatcher implements TextWatcher {
    public final AlertDialog dialog;
    public final TextView textDisclaimerKeyword;

    public DialogTextWatcher(AlertDialog alertDialog, TextView textView) {
        this.dialog = alertDialog;
        this.textDisclaimerKeyword = textView;
    }

    @Override
    public void afterTextChanged(Editable editable) {
        String editText = String.valueOf(editable);
        // Needs the "i" prefix and at least 6 characters. A null editable counts as
        // length 0, so it is never valid.
        boolean valid = kotlin.text.StringsKt.startsWith(editText, "i", false) && (editable == null ? 0 : editable.length()) > 5;
        // The positive button and the disclaimer are shown alternately
        dialog.getButton(-1).setVisibility(valid ? 0 : 8);
        textDisclaimerKeyword.setVisibility(valid ? 8 : 0);
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
    }
}
