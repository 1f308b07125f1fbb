/*
 * A two-button on/off switch inflated into this LinearLayout by inflateLayout, where the front
 * button means on and the back button means off. toggle stores the state and moves the green
 * slider background to the matching button. Clicks also report the new state to the ToggleListener
 * taken from the context passed to inflateLayout. Calling toggle directly does not notify the
 * listener.
 */
package com.pelletix.acrotracker.utility;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import com.pelletix.us.acrotracker.R;

import java.util.Objects;

/**
 * It is just Custom Toggle Button
 */
public class CustomToggleButton extends LinearLayout {
    /**
     * Label string resources used by the one-argument inflateLayout.
     */
    private static final int DEFAULT_ON_TEXT = R.string.on;
    private static final int DEFAULT_OFF_TEXT = R.string.off;

    private ToggleListener toggleListener;
    private boolean isChecked;

    //    views
    private Button btnFront;
    private Button btnBack;

    public CustomToggleButton(Context context) {
        super(context);
    }

    public CustomToggleButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public CustomToggleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void inflateLayout(Context ctx) {
        inflateLayout(ctx, DEFAULT_ON_TEXT, DEFAULT_OFF_TEXT);
    }

    public void inflateLayout(Context ctx,
                              int onTextRes,
                              int offTextRes) {
        LayoutInflater mInflater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View layout = Objects.requireNonNull(mInflater).inflate(R.layout.custom_toggle_button, this);

        // The context must implement ToggleListener, or this cast throws ClassCastException.
        toggleListener = (ToggleListener) (ctx);

        btnFront = layout.findViewById(R.id.btn_front);
        btnBack = layout.findViewById(R.id.btn_back);

        btnFront.setText(onTextRes);
        btnBack.setText(offTextRes);

        // Focus stays with the parent; in a list row, a focusable child would keep the row itself
        // from receiving item clicks.
        btnFront.setFocusable(false);
        btnFront.setFocusableInTouchMode(false);
        btnBack.setFocusable(false);
        btnBack.setFocusableInTouchMode(false);

        btnFront.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                toggle(true);
                toggleListener.toggleListener(CustomToggleButton.this, true);
            }
        });

        btnBack.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                toggle(false);
                toggleListener.toggleListener(CustomToggleButton.this, false);
            }
        });

        // Starts in the on state without notifying the listener.
        toggle(true);
    }

    /**
     * Must only be called after inflateLayout, because it uses the buttons that method looks up.
     */
    public void toggle(boolean status) {
        isChecked = status;

        if (isChecked) {
              btnFront.setBackgroundResource(R.drawable.green_sldr);
              btnBack.setBackgroundColor(ContextCompat.getColor(getContext(), android.R.color.transparent));

        } else {
              btnBack.setBackgroundResource(R.drawable.green_sldr);
              btnFront.setBackgroundColor(ContextCompat.getColor(getContext(), android.R.color.transparent));

        }

        btnFront.setFocusable(false);
        btnBack.setFocusable(false);
    }

    public boolean isChecked() {
        return isChecked;
    }
}
