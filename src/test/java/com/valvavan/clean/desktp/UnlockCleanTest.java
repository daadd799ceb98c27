/*
 * Covers three entry points. An alarm scheduled by NotificationBackgroundService posts
 * notification 12250, whose intent opens UnLockCleanActivity; that activity kills the running apps
 * and passes the freed size through GuideActivity to UnLockFinishActivity. The settings switch
 * posts and removes toolbar notification 12251 through QuicklyCleanSupportService, and that
 * notification's boost button starts GuideActivity. A zero feature switch stops alarms and
 * notifications but not the service. runApps and the memory shadow together make the freed size
 * computable from the install order.
 */
package com.valvavan.clean.desktp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Debug;
import android.os.Looper;
import android.text.format.Formatter;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.valvavan.clean.R;
import com.valvavan.clean.common.QuicklyCleanSupportService;
import com.valvavan.clean.common.util.PrefsUtil;
import com.valvavan.clean.lock.unlock.UnLockCleanActivity;
import com.valvavan.clean.lock.unlock.UnLockFinishActivity;
import com.valvavan.clean.main.GuideActivity;
import com.valvavan.clean.setting.SettingActivity;
import com.quicklyclean.ads.external.helper.AdHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = UnlockCleanTest.ShadowProcessMemory.class)
public class UnlockCleanTest {

    /** Robolectric's ActivityManager has no process memory: each process uses its pid in kB. */
    @Implements(ActivityManager.class)
    public static class ShadowProcessMemory extends ShadowActivityManager {
        @Implementation
        protected Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids) {
            Debug.MemoryInfo info = new Debug.MemoryInfo();
            // pids[0] is read in kB, so runApps' pid 2048 reads as 2048 kB.
            info.dalvikPrivateDirty = pids[0];
            return new Debug.MemoryInfo[]{info};
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();

    /** Installs com.example.app0.. with the labels, running with 1024 kB, 2048 kB, ... */
    public static void runApps(Application app, String... labels) {
        List<ActivityManager.RunningAppProcessInfo> processes = new ArrayList<>();
        // App i gets pid 1024 * (i + 1), so two apps give 1024 + 2048 = 3072 kB in total.
        for (int i = 0; i < labels.length; i++) {
            PackageInfo info = new PackageInfo();
            info.packageName = "com.example.app" + i;
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = info.packageName;
            // nonLocalizedLabel supplies the label the package manager returns for the app.
            info.applicationInfo.nonLocalizedLabel = labels[i];
            shadowOf(app.getPackageManager()).installPackage(info);
            processes.add(new ActivityManager.RunningAppProcessInfo(info.packageName, 1024 * (i + 1),
                    new String[]{info.packageName}));
        }
        // Replaces any processes set before, so each call describes the full running list.
        activityManager(app).setProcesses(processes);
    }

    static ShadowActivityManager activityManager(Application app) {
        return shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE));
    }

    private ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    @Test
    public void alarmNotificationOpensUnlockCleanWhichEndsOnFinishScreenWithFreedSize() {
        runApps(app, "Alpha", "Beta");
        // Starting the service schedules the alarm that is fired on the next line.
        Robolectric.buildService(NotificationBackgroundService.class).create().startCommand(0, 1);
        // fireAlarm delivers the alarm's PendingIntent, and idle then runs what that posted.
        alarms().fireAlarm(alarms().peekNextScheduledAlarm());
        shadowOf(Looper.getMainLooper()).idle();

        Notification notification = notifications().getNotification(12250);
        // getSavedIntent reads the Intent inside the PendingIntent without firing it.
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(UnLockCleanActivity.class.getName(), open.getComponent().getClassName());

        UnLockCleanActivity unlock = Robolectric.buildActivity(UnLockCleanActivity.class, open).setup().get();
        // Setup has already killed both background apps, and app1 is the last one recorded.
        assertEquals("com.example.app1", activityManager(app).getBackgroundPackage());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // The next screen is read only after increasing_view has drawn once into a 100x100 bitmap.
        unlock.findViewById(R.id.increasing_view).draw(new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)));

        Intent guide = shadowOf(unlock).getNextStartedActivity();
        // Both apps were freed: 3072 kB = 3145728 bytes.
        String size = Formatter.formatFileSize(app, 3072 * 1024L);
        assertEquals(GuideActivity.class.getName(), guide.getComponent().getClassName());
        assertEquals(size, guide.getStringExtra("size"));
        assertEquals(6, guide.getIntExtra("AD_POSITION", 0));

        GuideActivity guideActivity = Robolectric.buildActivity(GuideActivity.class, guide).setup().get();
        // The guide forwards within two simulated seconds and passes the size on to the finish
        // screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent finish = shadowOf(guideActivity).getNextStartedActivity();
        UnLockFinishActivity result = Robolectric.buildActivity(UnLockFinishActivity.class, finish).setup().get();
        assertEquals(app.getString(R.string.finish_unlock_clean), text(result.findViewById(R.id.tv_title)));
        assertEquals(size, text(result.findViewById(R.id.tv_size)));
    }

    @Test
    public void settingsSwitchShowsAndHidesToolbar() throws InterruptedException {
        // The service is created before the switch is touched, so it exists to take the event.
        ServiceController<QuicklyCleanSupportService> service =
                Robolectric.buildService(QuicklyCleanSupportService.class).create();
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();

        settings.findViewById(R.id.img_notification_off_on).performClick();
        Notification toolbar = awaitToolbar(true);
        // contentView is a RemoteViews. Applying it into a FrameLayout parent builds real views,
        // whose boost button can then be clicked to fire its PendingIntent.
        toolbar.contentView.apply(app, new FrameLayout(app)).findViewById(R.id.tv_toolbar_boost).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The start is recorded on the application because it comes from a PendingIntent, not from
        // an activity.
        Intent boost = shadowOf(app).getNextStartedActivity();
        assertEquals(GuideActivity.class.getName(), boost.getComponent().getClassName());
        assertEquals("toolbar", boost.getStringExtra("from"));
        assertEquals("PhoneBoostActivity", boost.getStringExtra("to"));
        settings.findViewById(R.id.img_notification_off_on).performClick();
        // The second click turns the toolbar off. awaitToolbar(false) returns null once the
        // notification is cancelled.
        assertNull(awaitToolbar(false));
        assertFalse(AdHelper.isNotificationToggleEnabled(app));
        service.destroy();
    }

    /** The service takes the CleanEvent on an EventBus thread. */
    private Notification awaitToolbar(boolean shown) throws InterruptedException {
        // Polls up to 100 times at 20 ms, about two seconds, until the notification's presence
        // matches. It then returns whatever is posted and leaves the check to the caller.
        for (int i = 0; i < 100 && (notifications().getNotification(12251) != null) != shown; i++) {
            Thread.sleep(20);
        }
        return notifications().getNotification(12251);
    }

    @Test
    public void featureOffSchedulesAndPostsNothingButStillStartsTheService() {
        // A stored feature_switch of 0 turns the feature off.
        PrefsUtil.putValue(app, "config", "feature_switch", 0);
        Robolectric.buildService(NotificationBackgroundService.class).create().startCommand(0, 1);
        assertNull(alarms().peekNextScheduledAlarm());

        // Clears the services started so far, so the next read comes from the receiver.
        shadowOf(app).clearStartedServices();
        new AlarmReceiver().onReceive(app, new Intent(app, AlarmReceiver.class));
        assertEquals(0, notifications().size());
        assertEquals(NotificationBackgroundService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    /**
     * Throws ClassCastException for a view that is not a TextView.
     */
    public static String text(Object view) {
        return ((TextView) view).getText().toString();
    }
}
