/*
 * Reformats the watched EditText after each change. It strips every non-digit and puts a dot
 * before each group of three digits counted from the right, then moves the cursor to the end. The
 * editing flag stops the watcher's own setText from running the formatter again.
 */
package com.pelderio.desapandean;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Regroups the digits typed into a field as Rupiah thousands: 1500000 becomes 1.500.000.
 */
public class RupiahTextWatcher implements TextWatcher {
    private final EditText editText;
    private boolean editing = false;

    public RupiahTextWatcher(EditText editText) {
        this.editText = editText;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (editing) {
            return;
        }
        editing = true;
        String digits = s.toString().replaceAll("\\D", "");
        StringBuilder grouped = new StringBuilder();
        for (int i = 0; i < digits.length(); i++) {
            // A dot goes before index i when the count of digits from i to the end is a multiple
            // of three. For 1500000 (7 digits) that happens at i=1 and i=4, giving 1.500.000.
            if (i > 0 && (digits.length() - i) % 3 == 0) {
                grouped.append('.');
            }
            grouped.append(digits.charAt(i));
        }
        // setText fires this watcher again; the flag set above makes that nested call return at
        // once.
        editText.setText(grouped.toString());
        editText.setSelection(grouped.length());
        editing = false;
    }
}
