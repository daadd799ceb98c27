/*
 * Seeds the shadow ActivityManager with five cached processes, then runs PhoneBoostActivity
 * through both boost paths. With the accessibility service off, the boost goes through the guide
 * dialog's result and ClearMemoryService force-stopping the checked apps. With the service enabled
 * in secure settings, it opens one app-details screen per checked app and reacts to the close
 * broadcasts sent to it. Each process's memory equals its pid in kB, so the size on
 * PBFinishActivity follows from the pids of the apps still checked.
 */
package com.valvavan.clean.boost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Debug;
import android.os.Looper;
import android.provider.Settings;
import android.text.format.Formatter;
import android.widget.ListView;
import android.widget.TextView;

import com.valvavan.clean.R;
import com.valvavan.clean.ass.MyAcceService;
import com.valvavan.clean.common.ClearMemoryService;
import com.valvavan.clean.common.PowerAccessibilityService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowActivityManager;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PhoneBoostTest.ShadowProcessMemory.class)
public class PhoneBoostTest {

    /** Robolectric's ActivityManager has no process memory: each process uses its pid in kB. */
    @Implements(ActivityManager.class)
    public static class ShadowProcessMemory extends ShadowActivityManager {
        @Implementation
        protected Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids) {
            Debug.MemoryInfo info = new Debug.MemoryInfo();
            // Only pids[0] is read and a one-element array is returned, so pid 4000 yields 4000
            // kB.
            info.dalvikPrivateDirty = pids[0];
            return new Debug.MemoryInfo[]{info};
        }
    }

    private Application app;
    private ShadowActivityManager activityManager;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        activityManager = shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE));
        List<ActivityManager.RunningAppProcessInfo> processes = new ArrayList<>();
        // The pids double, so any checked subset of 1000, 2000 and 4000 kB gives a distinct total.
        processes.add(process("com.example.one", 0, 1000));
        processes.add(process("com.example.two", 0, 2000));
        processes.add(process("com.example.three", 0, 4000));
        // With the system-flagged app and this app itself there are five processes, yet the list
        // shows three, as the first test asserts.
        processes.add(process("com.example.system", ApplicationInfo.FLAG_SYSTEM, 8000));
        processes.add(process(app.getPackageName(), -1, 16000));
        activityManager.setProcesses(processes);
    }

    /** A background process of an installed app (flags -1: this app, already installed). */
    private ActivityManager.RunningAppProcessInfo process(String name, int flags, int pid) {
        if (flags >= 0) {
            PackageInfo packageInfo = new PackageInfo();
            packageInfo.packageName = name;
            packageInfo.applicationInfo = new ApplicationInfo();
            packageInfo.applicationInfo.packageName = name;
            packageInfo.applicationInfo.flags = flags;
            shadowOf(app.getPackageManager()).installPackage(packageInfo);
        }
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo(name, pid, new String[]{name});
        // Cached importance marks each one as a background process.
        info.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        return info;
    }

    @Test
    public void boostKillsTheCheckedAppsAndShowsTheirSize() {
        PhoneBoostActivity activity = Robolectric.buildActivity(PhoneBoostActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.lv_process);
        assertEquals(3, list.getAdapter().getCount());
        // Rows start checked, as the asserts below prove. Clicking position 1 unchecks
        // com.example.two, leaving one and three.
        list.performItemClick(null, 1, 1);
        activity.findViewById(R.id.bt_boost).performClick();

        // The accessibility service is off: the guide asks for it, and the boost goes on either way.
        ShadowActivity shadowActivity = shadowOf(activity);
        ShadowActivity.IntentForResult guide = shadowActivity.getNextStartedActivityForResult();
        assertEquals(AccesGuideDialog.class.getName(), guide.intent.getComponent().getClassName());
        // startActivityForResult is also recorded as a plain start. Popping it here lets the later
        // getNextStartedActivity return the finish screen.
        shadowActivity.getNextStartedActivity();
        shadowActivity.receiveResult(guide.intent, Activity.RESULT_OK, null);

        Intent service = shadowOf(app).getNextStartedService();
        // Skips other services the boost started until ClearMemoryService is reached. This fails
        // with a null intent if that service was never started.
        while (!new ComponentName(app, ClearMemoryService.class).equals(service.getComponent())) {
            service = shadowOf(app).getNextStartedService();
        }
        // Starts the service with flags 0 and startId 1. It does its work and stops itself within
        // this call.
        ClearMemoryService clear = Robolectric.buildService(ClearMemoryService.class, service).create().startCommand(0, 1).get();
        assertTrue(shadowOf(clear).isStoppedBySelf());
        assertTrue(activityManager.isPackageForceStopped("com.example.one"));
        assertFalse(activityManager.isPackageForceStopped("com.example.two"));
        assertTrue(activityManager.isPackageForceStopped("com.example.three"));
        // Unchecked and system apps are left running.
        assertFalse(activityManager.isPackageForceStopped("com.example.system"));
        // The shadow keeps the last package passed to killBackgroundProcesses, so three was killed
        // last.
        assertEquals("com.example.three", activityManager.getBackgroundPackage());

        Intent finish = shadowActivity.getNextStartedActivity();
        assertEquals(PBFinishActivity.class.getName(), finish.getComponent().getClassName());
        assertTrue(activity.isFinishing());
        Activity result = Robolectric.buildActivity(PBFinishActivity.class, finish).setup().get();
        assertEquals(app.getString(R.string.memory_speed), ((TextView) result.findViewById(R.id.tv_title)).getText().toString());
        // One and three were cleaned: (1000 + 4000) kB = 5120000 bytes, formatted by Formatter.
        assertEquals(Formatter.formatFileSize(app, (1000 + 4000) * 1024L),
                ((TextView) result.findViewById(R.id.tv_size)).getText().toString());
    }

    @Test
    public void withTheServiceOnSettingsStopsEachCheckedAppInTurn() {
        // With this secure setting naming the service, the boost takes the app-details path
        // instead of the guide.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                app.getPackageName() + "/.ass.MyAcceService");
        PhoneBoostActivity activity = Robolectric.buildActivity(PhoneBoostActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.lv_process);
        // Unchecking rows 0 and 1 leaves only com.example.three.
        list.performItemClick(null, 0, 0);
        list.performItemClick(null, 1, 1);
        activity.findViewById(R.id.bt_boost).performClick();
        assertTrue(MyAcceService.enabled);

        ShadowActivity shadowActivity = shadowOf(activity);
        ShadowActivity.IntentForResult detail = shadowActivity.getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, detail.intent.getAction());
        // The details screen opens for the one checked app, addressed by a package: URI.
        assertEquals("package:com.example.three", detail.intent.getDataString());

        // The service found the app stopped (twice): it is asked once to press Back.
        app.sendBroadcast(new Intent(PowerAccessibilityService.ACTION_CLOSE_DETAIL));
        app.sendBroadcast(new Intent(PowerAccessibilityService.ACTION_CLOSE_DETAIL));
        // Runs the receivers for both broadcasts before counting.
        shadowOf(Looper.getMainLooper()).idle();
        int echoes = 0;
        // The loop walks all app broadcasts, including the two close broadcasts sent above, which
        // carry a different action.
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if ("access.intent.action.ECHO".equals(intent.getAction())) {
                echoes++;
            }
        }
        assertEquals(1, echoes);

        // Drops the plain-start record of the details intent, as was done for the guide in the
        // first test.
        shadowActivity.getNextStartedActivity();
        // A canceled result from the last details screen ends the loop. The service flag is
        // cleared, and the finish screen starts with 4000 kB = 4096000 bytes.
        shadowActivity.receiveResult(detail.intent, Activity.RESULT_CANCELED, null);
        assertFalse(MyAcceService.enabled);
        Intent finish = shadowActivity.getNextStartedActivity();
        assertEquals(PBFinishActivity.class.getName(), finish.getComponent().getClassName());
        assertEquals(Formatter.formatFileSize(app, 4000 * 1024L), finish.getStringExtra("size"));
    }
}
