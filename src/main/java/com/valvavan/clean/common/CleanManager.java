/*
 * Keeps one process-wide manager that posts or cancels a single ongoing notification under a fixed
 * id. Enabling again replaces that notification rather than adding a second one. Its four buttons
 * each carry a PendingIntent for GuideActivity, and the target screen travels only as a simple
 * class name string. release cancels the notification and clears the static instance, so a later
 * getInstance builds a fresh manager with its own NotificationManager.
 */
package com.valvavan.clean.common;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.valvavan.clean.R;
import com.valvavan.clean.boost.PhoneBoostActivity;
import com.valvavan.clean.junk.JCActivity;
import com.valvavan.clean.main.GuideActivity;
import com.valvavan.clean.main.MainActivity;
import com.valvavan.clean.softwaremanager.UserActivity;

/**
 * Singleton that shows and hides the toolbar notification. Its buttons open GuideActivity with
 * from=toolbar and the simple class name of the screen to open as "to".
 */
public class CleanManager {
    /**
     * notify and cancel must use this same id, or a cancel would leave the notification showing.
     */
    private static final int NOTIFICATION_ID = 12251;
    private static CleanManager instance;
    private Context context;
    private NotificationManager notificationManager;

    private CleanManager(Context context) {
        // The application context is kept, not the caller's, because the singleton outlives
        // whichever activity first asked for it.
        this.context = context.getApplicationContext();
        notificationManager = (NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Being a static synchronized method, this locks CleanManager.class, the same lock release
     * takes, so a concurrent release cannot interleave with the null check and assignment.
     */
    public static synchronized CleanManager getInstance(Context context) {
        if (instance == null) {
            instance = new CleanManager(context);
        }
        return instance;
    }

    public void setEnabled(boolean enabled) {
        if (enabled) {
            // A second notify with the same id updates the existing entry in place.
            notificationManager.notify(NOTIFICATION_ID, buildNotification());
        } else {
            notificationManager.cancel(NOTIFICATION_ID);
        }
    }

    /**
     * Removes the notification; the next getInstance builds a new manager.
     */
    public void release() {
        notificationManager.cancel(NOTIFICATION_ID);
        synchronized (CleanManager.class) {
            instance = null;
        }
    }

    private Notification buildNotification() {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.notification_toolbar);
        views.setOnClickPendingIntent(R.id.tv_toolbar_main, getGuideIntent(0, MainActivity.class));
        views.setOnClickPendingIntent(R.id.tv_toolbar_boost, getGuideIntent(1, PhoneBoostActivity.class));
        views.setOnClickPendingIntent(R.id.tv_toolbar_junk, getGuideIntent(2, JCActivity.class));
        views.setOnClickPendingIntent(R.id.tv_toolbar_apps, getGuideIntent(3, UserActivity.class));
        // setOngoing(true) stops the user from swiping it away, so only setEnabled(false) or
        // release removes it.
        return new NotificationCompat.Builder(context)
                .setSmallIcon(context.getApplicationInfo().icon)
                .setContent(views)
                .setOngoing(true)
                .build();
    }

    /**
     * Each button has its own request code, so the four intents stay apart.
     */
    private PendingIntent getGuideIntent(int requestCode, Class<?> target) {
        Intent intent = new Intent(context, GuideActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("from", "toolbar");
        intent.putExtra("to", target.getSimpleName());
        // FLAG_UPDATE_CURRENT makes an existing PendingIntent with the same request code take
        // these extras instead of keeping stale ones.
        return PendingIntent.getActivity(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }
}
