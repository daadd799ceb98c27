package com.valvavan.clean.desktp;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.valvavan.clean.main.FeatureSwitches;

/**
 * Schedules the next AlarmReceiver broadcast while the feature is enabled. AlarmReceiver starts
 * this service again, so the alarms follow one another.
 */
public class NotificationBackgroundService extends Service {

    /* Time between two clean notifications: 4 hours. */
    private static final long INTERVAL = 4 * 60 * 60 * 1000L;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (FeatureSwitches.isFeatureEnabled(this)) {
            // The same PendingIntent each time, so a new start replaces the pending alarm.
            PendingIntent alarmIntent = PendingIntent.getBroadcast(this, 0,
                    new Intent(this, AlarmReceiver.class), PendingIntent.FLAG_UPDATE_CURRENT);
            AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
            alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + INTERVAL, alarmIntent);
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }
}
