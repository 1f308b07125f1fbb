/*
 * Builds a new PopupMenu on every show from the stored anchor; nothing is kept between calls.
 */
package com.pelletix.acrotracker.utility;

import android.app.Activity;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import com.pelletix.us.acrotracker.R;

/**
 * The settings icon's popup: the four settings_menu entries, anchored to the tapped icon. A tap on
 * an entry goes to the onOptionsItemSelected of the activity that shows the icon, so it does what
 * that screen's options menu does. For a screen embedded in the tabs that activity is the embedded
 * one, which handles the same four entries.
 */
public class QuickAction {

    private final View anchor;

    public QuickAction(View anchor) {
        this.anchor = anchor;
    }

    public void show() {
        // Assumes the anchor was inflated with an Activity context; a view built from any other
        // context fails this cast with ClassCastException.
        final Activity activity = (Activity) anchor.getContext();
        PopupMenu popup = new PopupMenu(activity, anchor);
        popup.getMenuInflater().inflate(R.menu.settings_menu, popup.getMenu());
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Returning the activity's answer tells the popup whether the tap was handled.
                return activity.onOptionsItemSelected(item);
            }
        });
        popup.show();
    }
}
