/*
 * Reduces TextWatcher to a single abstract onTextChanged(String). Only afterTextChanged forwards,
 * passing the whole edited text.
 */
package com.lordevex.edu.main.widget.input;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * TextWatcher that reports only the new text, once per change.
 */
public abstract class SimpleTextWatcher implements TextWatcher {

    public abstract void onTextChanged(String text);

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Called once per edit after the change is applied, with the full text rather than the
        // changed part.
        onTextChanged(s.toString());
    }
}
