/*
 * Each check both answers and marks the EditText it is given; the context is not kept.
 */
package com.pelletix.acrotracker.utility;

import android.content.Context;
import android.util.Patterns;
import android.widget.EditText;

/**
 * Input checks for forms. A failed check marks the field itself, since the callers show no
 * message of their own.
 */
public class Validations {

    public Validations(Context context) {
        // Nothing to keep: the feedback goes on the field passed to each check.
    }

    /**
     * True for a well-formed e-mail address. Otherwise shows an error on the field, moves the
     * focus there and returns false.
     */
    public boolean validateEmailId(String email, EditText editText) {
        // A null address counts as invalid instead of throwing; EMAIL_ADDRESS must match the whole
        // string, so leading or trailing spaces fail.
        if (email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            return true;
        }
        editText.setError("Please enter a valid email address");
        // Moving the focus to the field lets its error show without a further tap.
        editText.requestFocus();
        return false;
    }
}
