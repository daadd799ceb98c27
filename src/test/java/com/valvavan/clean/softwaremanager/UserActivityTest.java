/*
 * Checks under Robolectric that UserActivity lists only non-system apps, starts an uninstall for
 * the tapped row, and drops that app once it is removed. Fake packages go into the shadow package
 * manager first, so the list built during setup() sees them. The test then clicks a row and reads
 * the started intent. Last, it removes the package and cycles the activity to check the refresh.
 */
package com.valvavan.clean.softwaremanager;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.widget.ListView;

import com.valvavan.clean.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPackageManager;

@RunWith(RobolectricTestRunner.class)
public class UserActivityTest {

    /**
     * The label goes in nonLocalizedLabel so it is shown as given, with no string resource, and
     * flags set whether the app counts as a system app.
     */
    private void install(ShadowPackageManager packageManager, String name, String label, int flags) {
        PackageInfo packageInfo = new PackageInfo();
        packageInfo.packageName = name;
        packageInfo.applicationInfo = new ApplicationInfo();
        packageInfo.applicationInfo.packageName = name;
        packageInfo.applicationInfo.nonLocalizedLabel = label;
        packageInfo.applicationInfo.flags = flags;
        packageManager.installPackage(packageInfo);
    }

    @Test
    public void listsUserAppsAndUninstallsOnTap() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowPackageManager packageManager = shadowOf(app.getPackageManager());
        install(packageManager, "com.example.notes", "Notes", 0);
        install(packageManager, "com.example.dialer", "Dialer", ApplicationInfo.FLAG_SYSTEM);

        ActivityController<UserActivity> controller = Robolectric.buildActivity(UserActivity.class).setup();
        ListView list = controller.get().findViewById(R.id.lv_apps);
        // Dialer carries FLAG_SYSTEM and is filtered out, so only Notes remains: count 1, with its
        // label at position 0.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Notes", list.getAdapter().getItem(0));

        // The view and id are not needed here, since only the item-click listener's position (0,
        // Notes) matters.
        list.performItemClick(null, 0, 0);
        Intent uninstall = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
        assertEquals("package:com.example.notes", uninstall.getDataString());

        packageManager.removePackage("com.example.notes");
        // The same ListView is reused, so a count of 0 after pause and resume shows the list is
        // rebuilt on resume without the removed app.
        controller.pause().resume();
        assertEquals(0, list.getAdapter().getCount());
    }
}
