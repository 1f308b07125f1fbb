/*
 * A single callback with no arguments, so the call itself carries nothing about which option was
 * chosen.
 */
package com.pelletix.acrotracker.utility;

/**
 * Told by CustomRadioButton after the selected option changed; the listener reads the new option
 * back from the button. The activity that inflates the button implements it.
 */
public interface RadioButtonSelectedListener {

    void onRadioButtonSelected();
}
