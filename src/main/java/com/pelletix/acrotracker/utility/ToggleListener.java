/*
 * One method carries both the tapped view and the chosen side, so one implementer can serve
 * several toggles.
 */
package com.pelletix.acrotracker.utility;

import android.view.View;

/**
 * Told by CustomToggleButton when the user taps one of its two sides; isChecked is true for the
 * "on" side. The activity that inflates the toggle implements it.
 */
public interface ToggleListener {

    void toggleListener(View view, boolean isChecked);
}
