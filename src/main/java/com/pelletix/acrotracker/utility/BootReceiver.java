/*
 * Reacts to the system's boot broadcast by passing the context to AlertsActivity, which arms the
 * alarms of active reminders again.
 */
package com.pelletix.acrotracker.utility;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pelletix.acrotracker.alerts.AlertsActivity;

/**
 * Alarms do not survive a restart: once the device has booted, this sets the active daily
 * reminders again.
 */
public class BootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Any other action that reaches this receiver does nothing, so no alarm is set twice from
        // a stray broadcast.
        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            AlertsActivity.setreminderreboot(context);
        }
    }
}
