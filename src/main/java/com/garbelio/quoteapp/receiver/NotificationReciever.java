/*
 * Posts a notification when a broadcast arrives, unless the static isAppRunning flag is set.
 * Tapping the notification starts SplashActivity as a new task, and the notification then clears
 * itself. The notification id is fixed, so a later broadcast replaces an unread notification
 * instead of adding a second one.
 */
package com.garbelio.quoteapp.receiver;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.garbelio.quoteapp.R;
import com.garbelio.quoteapp.SplashActivity;

/**
 * Receives the daily alarm and posts a notification that opens the app, unless the app is in the
 * foreground.
 */
public class NotificationReciever extends BroadcastReceiver {

    private static final int NOTIFICATION_ID = 100;

    // set by the feed while it is in the foreground
    public static boolean isAppRunning = false;

    @Override
    public void onReceive(Context context, Intent intent) {
        // The flag is a static field, so it lives only as long as the process. A newly started
        // process reads false and posts the notification.
        if (isAppRunning)
            return;

        Intent openApp = new Intent(context, SplashActivity.class);
        openApp.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, NOTIFICATION_ID, openApp, 0);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.ic_star)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText("Your quote of the day is waiting")
                .setContentIntent(pendingIntent)
                .setAutoCancel(true);

        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(NOTIFICATION_ID, builder.build());
    }
}
