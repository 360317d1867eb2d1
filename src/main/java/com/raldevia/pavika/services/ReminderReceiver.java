/*
 * Builds and posts one high-priority, auto-cancelling notification each time the broadcast
 * arrives, after making sure its channel exists on Android 8.0 and above, where channels are
 * required.
 */
package com.raldevia.pavika.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.raldevia.pavika.R;

//Shows a reminder notification with the title and message from the intent

public class ReminderReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String title = intent.getStringExtra("EXTRA_TITLE");
        String message = intent.getStringExtra("EXTRA_MESSAGE");

        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Ensure channel exists (safe to re-create)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // This channel id must match the one passed to the builder, or on Android 8.0 and
            // above the notification is not shown.
            NotificationChannel ch = new NotificationChannel("reminder_channel", "Reminders", NotificationManager.IMPORTANCE_HIGH);
            nm.createNotificationChannel(ch);
        }

        Notification notif = new NotificationCompat.Builder(context, "reminder_channel")
                .setSmallIcon(R.drawable.logo)
                .setContentTitle(title)
                .setContentText(message)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setAutoCancel(true)
                .build();

        // The fixed id 1001 makes each new reminder replace one still showing rather than stack
        // beside it.
        nm.notify(1001, notif);
    }
}
