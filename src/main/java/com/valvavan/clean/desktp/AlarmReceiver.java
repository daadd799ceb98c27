/*
 * Receiver that, when the feature switch is on, posts a cleaning reminder whose texts are picked
 * at random from three pairs; tapping it opens the unlock clean screen. Whether or not the switch
 * is on, it then starts NotificationBackgroundService. All three variants post under one
 * notification id, so a new reminder replaces any earlier one still shown.
 */
package com.valvavan.clean.desktp;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

import com.valvavan.clean.R;
import com.valvavan.clean.lock.unlock.UnLockCleanActivity;
import com.valvavan.clean.main.FeatureSwitches;

import java.util.Random;

public class AlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        showNotification(context, intent);
    }

    private void showNotification(Context context, Intent intent) {
        if (FeatureSwitches.isFeatureEnabled(context)) {
            Intent resultIntent = new Intent(context, UnLockCleanActivity.class);
            // NEW_TASK is needed because the activity is started from a receiver context, which
            // has no task of its own.
            resultIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Request code 4 with FLAG_UPDATE_CURRENT reuses the same PendingIntent each time and
            // updates its extras instead of creating a new one.
            PendingIntent resultPendingIntent = PendingIntent.getActivity(context, 4, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            // The type picks which title and summary pair is shown: 1 and 2 pick their own pair,
            // and anything else picks the third.
            int randomType = getRandomType();
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (randomType == 1) {
                // Auto-cancel removes the notification when tapped; the vibration pattern waits
                // 500 ms, then vibrates for 200 ms.
                Notification notification = new NotificationCompat.Builder(context).setTicker(context.getString(R.string.notify_clean_title1))
                        .setSmallIcon(context.getApplicationInfo().icon)
                        .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.logo))
                        .setContentTitle(context.getString(R.string.notify_clean_title1))
                        .setContentText(context.getString(R.string.notifyclean_summary1))
                        .setAutoCancel(true).setOngoing(false)
                        .setSound(getAlarmSound())
                        .setVibrate(new long[]{500, 200}).setContentIntent(resultPendingIntent).build();
                notificationManager.notify(12250, notification);
            } else if (randomType == 2) {
                Notification notification = new NotificationCompat.Builder(context).setTicker(context.getString(R.string.notify_clean_title2))
                        .setSmallIcon(context.getApplicationInfo().icon)
                        .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.logo))
                        .setContentTitle(context.getString(R.string.notify_clean_title2))
                        .setContentText(context.getString(R.string.notifyclean_summary2))
                        .setAutoCancel(true).setOngoing(false)
                        .setSound(getAlarmSound())
                        .setVibrate(new long[]{500, 200}).setContentIntent(resultPendingIntent).build();
                notificationManager.notify(12250, notification);
            } else {
                // Only the third variant's build and post are inside a try; an exception there is
                // discarded and the service below still starts.
                try {
                    Notification notification = new NotificationCompat.Builder(context).setTicker(context.getString(R.string.notify_clean_title3))
                            .setSmallIcon(context.getApplicationInfo().icon)
                            .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.logo))
                            .setContentTitle(context.getString(R.string.notify_clean_title3))
                            .setContentText(context.getString(R.string.notifyclean_summary3))
                            .setAutoCancel(true).setOngoing(false)
                            .setSound(getAlarmSound())
                            .setVibrate(new long[]{500, 200}).setContentIntent(resultPendingIntent).build();
                    notificationManager.notify(12250, notification);
                } catch (Exception e) {
                }
            }
        }
        // This sits outside the switch check, so every broadcast starts the background service.
        context.startService(new Intent(context, NotificationBackgroundService.class));
    }

    public static Uri getAlarmSound() {
        // Returns the system default notification sound URI.
        return RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
    }

    public static int getRandomType() {
        Random random = new Random();
        // nextInt(10) gives 0 to 9, and mod 3 maps 0, 3, 6, 9 to 0, then 1, 4, 7 to 1 and 2, 5, 8
        // to 2. Type 0, the third variant, is therefore chosen 4 times in 10, and types 1 and 2
        // are chosen 3 times each.
        return random.nextInt(10) % 3;
    }

}
