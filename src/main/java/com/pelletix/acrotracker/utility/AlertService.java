/*
 * Receives a broadcast carrying an alert's title, message and id, and posts it as a notification
 * that opens TabNavigationActivity when tapped. onReceive reads the extras and builds the launch
 * intent and its PendingIntent. It then calls registerNotificationChannel, which on Android 8.0
 * and later makes sure the channel exists before the notification is posted to it.
 */
package com.pelletix.acrotracker.utility;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.pelletix.acrotracker.TabNavigationActivity;
import com.pelletix.us.acrotracker.R;

import java.util.Objects;

public class AlertService extends BroadcastReceiver {
    private final static String ALARM_ACTION_NAME = "com.bytefoundry.broadcast.ALARM";
    private final static String NOTIFICATION_CHANNEL_ID = "com.pelletix.us.acrotracker";
    private final static String NOTIFICATION_CHANNEL_NAME = "com.pelletix.us.acrotracker";

    /**
     * Method on Receive
     */
    @Override
    public void onReceive(Context ctx, Intent intent) {
        // get intent data
        Bundle bundle = intent.getExtras();
        // These defaults stay when the intent has no extras; title and msg become null when their
        // keys are missing from a present bundle.
        int id = 0;
        String msg = "";
        String title = "";

        if (bundle != null) {
            try {
                title = bundle.getString("title");
                msg = bundle.getString("msg");
                // getInt returns 0 when AlertId is absent; the value becomes the notification id,
                // so a later alert with the same id replaces the one shown.
                id = bundle.getInt("AlertId");
            } catch (NumberFormatException e) {
                Log.d("AlarmReceiver", "Unable to process alarm with id: " + id);
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        Intent selectedPartIntent = new Intent(ctx, TabNavigationActivity.class);
        // NEW_TASK is required to start an activity from a receiver's non-activity context;
        // CLEAR_TOP removes activities above an existing TabNavigationActivity.
        selectedPartIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        selectedPartIntent.putExtra(AppUtils.INTENT_LAUNCH_PARAM_NAME, AppUtils.SELECTED_PART_ACTIVITY);

        NotificationManager notificationManager = registerNotificationChannel(ctx);

        // Every alert builds an equal intent with request code 0, so they all resolve to the same
        // PendingIntent.
        PendingIntent resultPendingIntent = PendingIntent.getActivity(
                ctx,
                0,
                selectedPartIntent,
                0
        );

        // On Android 8.0 and later the channel's sound applies and setSound on the builder is
        // ignored; it only takes effect on older versions.
        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        //    sound is set to default notification sound
        NotificationCompat.Builder builder = new NotificationCompat.Builder(ctx, NOTIFICATION_CHANNEL_ID)
                .setContentTitle(title)
                .setContentText(msg)
                .setSmallIcon(R.drawable.notification_icon)
                .setWhen(0)

                .setSound(soundUri)
                .setAutoCancel(true)

                .setContentIntent(resultPendingIntent);

        // Posting with an id already in use updates that notification instead of adding another.
        notificationManager.notify(id, builder.build());
    }

    /**
     * Method to register notification channel
     *
     * @param ctx application context
     * @return notificationManager - object
     */
    private static NotificationManager registerNotificationChannel(Context ctx) {
        NotificationManager notificationManager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);

        // The channel is created only when absent; Android keeps a created channel's importance,
        // light and vibration settings, so editing them here does not change an existing channel.
        // Below Android 8.0 no channel is made and the builder's channel id is ignored.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O &&
                Objects.requireNonNull(notificationManager).getNotificationChannel(NOTIFICATION_CHANNEL_ID) == null) {
            NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, NOTIFICATION_CHANNEL_NAME, NotificationManager.IMPORTANCE_DEFAULT);
            notificationChannel.setDescription("");
            notificationChannel.enableLights(false);
            notificationChannel.enableVibration(false);

            //    create notificationChannel
            notificationManager.createNotificationChannel(notificationChannel);
        }

        return notificationManager;
    }

}
