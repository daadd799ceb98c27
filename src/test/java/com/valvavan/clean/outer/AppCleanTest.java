/*
 * Tests the package-change flow. AppChangeReceiver opens AppCleanActivity, whose dialog names the
 * installed app by label or the removed one by package name. The clean button goes through
 * GuideActivity to UnLockFinishActivity, which shows the cleaned size. Nothing opens for the app's
 * own package, with the apk-clean switch off, or when the stored config mode is 0. The shadow and
 * app-seeding helpers are shared with UnlockCleanTest.
 */
package com.valvavan.clean.outer;

import static com.valvavan.clean.desktp.UnlockCleanTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.text.format.Formatter;

import com.quicklyclean.ads.external.helper.AdHelper;
import com.valvavan.clean.R;
import com.valvavan.clean.desktp.UnlockCleanTest;
import com.valvavan.clean.lock.unlock.UnLockFinishActivity;
import com.valvavan.clean.main.GuideActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = UnlockCleanTest.ShadowProcessMemory.class)
public class AppCleanTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // AppChangeTask's lookup runs at once; its result still goes through the main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Each test starts with apk clean on and apps seeded under the label "Foo Notes", which
        // the install test expects to see for com.example.app0.
        AdHelper.setApkCleanEnabled(app, true);
        UnlockCleanTest.runApps(app, "Foo Notes");
    }

    /**
     * Sends the package broadcast and answers the activity it started, or null. It names the
     * receiver: Robolectric registers the manifest's filter without its package scheme.
     */
    private Intent broadcast(String action, String packageName) {
        app.sendBroadcast(new Intent(action, Uri.parse("package:" + packageName)).setClass(app, AppChangeReceiver.class));
        // Idling runs both the receiver and the posted result of its lookup before the started
        // activity is read.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app).getNextStartedActivity();
    }

    private Dialog openDialog(Intent intent) {
        // The dialog is read back through ShadowDialog as the most recent one shown.
        Robolectric.buildActivity(AppCleanActivity.class, intent).setup();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void installOfLabelledAppShowsItsNameAndCleanEndsOnFinishScreen() {
        Intent intent = broadcast(Intent.ACTION_PACKAGE_ADDED, "com.example.app0");
        assertEquals(AppCleanActivity.class.getName(), intent.getComponent().getClassName());
        Dialog dialog = openDialog(intent);
        // The wording must be install_name, then the app's label, then install_name1.
        assertEquals(app.getString(R.string.install_name) + " Foo Notes " + app.getString(R.string.install_name1),
                text(dialog.findViewById(R.id.tv_below)));

        dialog.findViewById(R.id.tv_clean).performClick();
        Intent guide = shadowOf(app).getNextStartedActivity();
        // Clean hands GuideActivity AD_POSITION 8; two seconds of looper time is more than the
        // splash's delay, so it has forwarded to the finish screen.
        assertEquals(8, guide.getIntExtra("AD_POSITION", 0));
        Robolectric.buildActivity(GuideActivity.class, guide).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent finish = shadowOf(app).getNextStartedActivity();
        UnLockFinishActivity result = Robolectric.buildActivity(UnLockFinishActivity.class, finish).setup().get();
        // The finish screen must show 1024 * 1024 bytes, formatted by Formatter.
        assertEquals(Formatter.formatFileSize(app, 1024 * 1024L), text(result.findViewById(R.id.tv_size)));
    }

    @Test
    public void nothingOpensForOwnPackageSwitchOffOrConfigModeZero() {
        // An install of the app's own package opens nothing.
        assertNull(broadcast(Intent.ACTION_PACKAGE_ADDED, app.getPackageName()));

        AdHelper.setApkCleanEnabled(app, false);
        assertNull(broadcast(Intent.ACTION_PACKAGE_ADDED, "com.example.app0"));

        AdHelper.setApkCleanEnabled(app, true);
        // Clearing started services first means the null check below sees only what this broadcast
        // started.
        shadowOf(app).clearStartedServices();
        // An "app_change_config" of mode 0 in the "ad_helper" prefs must stop both the activity
        // and any service.
        app.getSharedPreferences("ad_helper", 0).edit().putString("app_change_config", "{\"mode\":0}").commit();
        assertNull(broadcast(Intent.ACTION_PACKAGE_ADDED, "com.example.app0"));
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void removalUsesUninstallWordingWithThePackageName() {
        // Removal uses the package name itself and uninstall_name1 in place of install_name1.
        Dialog dialog = openDialog(broadcast(Intent.ACTION_PACKAGE_REMOVED, "com.example.gone"));
        assertEquals(app.getString(R.string.install_name) + " com.example.gone " + app.getString(R.string.uninstall_name1),
                text(dialog.findViewById(R.id.tv_below)));
    }
}
