/*
 * Tests for GuideActivity as a splash router. After one second of main-looper time it finishes and
 * starts the screen picked by its "from" and "to" extras. A table checks each source and target
 * pair for class, flags and the forwarded "from", and unknown targets fall back to MainActivity
 * with no "from". A restore from saved state forwards at once. A launcher start ends on
 * MainActivity, whose figures come from shadowed memory and storage values. The pinned shortcut is
 * created once and then follows the Settings switch.
 */
package com.valvavan.clean.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.text.format.Formatter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valvavan.clean.R;
import com.valvavan.clean.boost.PhoneBoostActivity;
import com.valvavan.clean.junk.JCActivity;
import com.valvavan.clean.lock.unlock.UnLockFinishActivity;
import com.valvavan.clean.setting.SettingActivity;
import com.valvavan.clean.softwaremanager.UserActivity;
import com.quicklyclean.ads.external.helper.AdHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowShortcutManager;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class GuideActivityTest {
    /**
     * The flags most routed starts are expected to carry.
     */
    private static final int NEW_SINGLE_TOP = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP;

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Creates the splash for the given intent, lets its one-second runnable run and returns what
     * it started.
     */
    private Intent forward(Intent intent) {
        // setup() runs create through resume; idling one second then runs the splash's delayed
        // forward, after which the activity must be finishing.
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(guide.isFinishing());
        return shadowOf(guide).getNextStartedActivity();
    }

    /**
     * Shorthand for a splash intent carrying only "from" and "to".
     */
    private Intent route(String from, String to) {
        return forward(new Intent(context, GuideActivity.class).putExtra("from", from).putExtra("to", to));
    }

    @Test
    public void launcherEntryEndsOnHomeShowingTheSystemFigures() {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        // 4 GB total with 1 GB available: the home screen must show "25%" and the available/total
        // pair formatted by Formatter.
        info.totalMem = 4L << 30;
        info.availMem = 1L << 30;
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(info);
        // 16 GB in 4 KB blocks, 4 GB of them free: 12 GB used.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 4 << 20, 1 << 20, 1 << 20);

        // The package's own launcher intent, as the system would start the app.
        Intent next = forward(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        MainActivity home = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        assertEquals("25%", ((TextView) home.findViewById(R.id.total_anr)).getText().toString());
        assertEquals(Formatter.formatFileSize(home, 1L << 30) + "/" + Formatter.formatFileSize(home, 4L << 30),
                ((TextView) home.findViewById(R.id.tv_ram)).getText().toString());
        // Storage set to 16 GB with 4 GB free gives 12 GB used, which must show as "75%" and as
        // "12 GB/16 GB" in Formatter's wording.
        assertEquals("75%", ((TextView) home.findViewById(R.id.total_garbage_percent)).getText().toString());
        assertEquals(Formatter.formatFileSize(home, 12L << 30) + "/" + Formatter.formatFileSize(home, 16L << 30),
                ((TextView) home.findViewById(R.id.total_garbage_show)).getText().toString());
    }

    @Test
    public void eachSourceAndTargetStartsItsScreen() {
        // Columns: source, expected target class, expected flags, expected forwarded "from".
        // Desktop rows expect flags 0 and the "from" value "deskop" exactly as written, and only
        // toolbar-to-main clears the task.
        Object[][] table = {
                {"toolbar", MainActivity.class, Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, "toolbar"},
                {"toolbar", PhoneBoostActivity.class, NEW_SINGLE_TOP, "toolbar"},
                {"toolbar", JCActivity.class, NEW_SINGLE_TOP, "toolbar"},
                {"toolbar", UserActivity.class, NEW_SINGLE_TOP, "toolbar"},
                {"lock", PhoneBoostActivity.class, NEW_SINGLE_TOP, "lock"},
                {"lock", JCActivity.class, NEW_SINGLE_TOP, "lock"},
                {"lock", UserActivity.class, NEW_SINGLE_TOP, "lock"},
                {"lock", MainActivity.class, NEW_SINGLE_TOP, "lock"},
                {"desktop", JCActivity.class, 0, "deskop"},
                {"desktop", PhoneBoostActivity.class, 0, "deskop"},
                {"desktop", UnLockFinishActivity.class, 0, "deskop"},
        };
        for (Object[] row : table) {
            Class<?> target = (Class<?>) row[1];
            // "to" is the target's simple name; "from/Target" serves as the failure message, so a
            // failing row is named.
            Intent next = route((String) row[0], target.getSimpleName());
            assertEquals(row[0] + "/" + target.getSimpleName(), target.getName(), next.getComponent().getClassName());
            assertEquals(row[2], next.getFlags());
            assertEquals(row[3], next.getStringExtra("from"));
        }

        // An AD_POSITION passed to the splash (8) is forwarded unchanged, while without one
        // UnLockFinishActivity receives 9.
        Intent finish = forward(new Intent(context, GuideActivity.class).putExtra("from", "desktop")
                .putExtra("to", UnLockFinishActivity.class.getSimpleName()).putExtra("AD_POSITION", 8));
        assertEquals(8, finish.getIntExtra("AD_POSITION", 0));
        assertEquals(9, route("desktop", UnLockFinishActivity.class.getSimpleName()).getIntExtra("AD_POSITION", 0));

        // Every source, including empty, null and an unknown "widget", sends an unknown target to
        // MainActivity without a "from" extra.
        for (String from : new String[]{"toolbar", "lock", "desktop", "", null, "widget"}) {
            Intent next = route(from, "NoSuchActivity");
            assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
            assertNull(next.getStringExtra("from"));
        }
    }

    @Test
    public void recreationWithTheSavedMarkerForwardsAtOnce() {
        // The first instance is set up and its state saved; a new instance created from that
        // bundle must finish during create and start MainActivity without the one-second wait.
        ActivityController<GuideActivity> first = Robolectric.buildActivity(GuideActivity.class,
                new Intent(context, GuideActivity.class).putExtra("from", "lock")).setup();
        Bundle saved = new Bundle();
        first.saveInstanceState(saved);

        GuideActivity restored = Robolectric.buildActivity(GuideActivity.class,
                new Intent(context, GuideActivity.class).putExtra("from", "lock")).create(saved).get();
        assertTrue(restored.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(restored).getNextStartedActivity().getComponent().getClassName());

        // An empty bundle lacks the saved marker, so the splash stays open and shows version
        // "1.0".
        GuideActivity plain = Robolectric.buildActivity(GuideActivity.class).create(new Bundle()).get();
        assertFalse(plain.isFinishing());
        assertEquals("1.0", ((TextView) plain.findViewById(R.id.app_version)).getText().toString());
    }

    @Test
    public void shortcutIsCreatedOnceAndThenFollowsTheSettingsSwitch() {
        ShortcutManager manager = context.getSystemService(ShortcutManager.class);
        // ShadowShortcutManager's static map of disabled pinned shortcuts, read reflectively,
        // shows whether the app disabled the shortcut.
        Map<String, ?> disabled = ReflectionHelpers.getStaticField(ShadowShortcutManager.class, "disabledPinnedShortcuts");
        // The first create pins exactly one shortcut whose intent targets JCActivity.
        Robolectric.buildActivity(GuideActivity.class).create();
        assertEquals(1, manager.getPinnedShortcuts().size());
        ShortcutInfo shortcut = manager.getPinnedShortcuts().get(0);
        assertEquals(JCActivity.class.getSimpleName(), shortcut.getIntent().getStringExtra("to"));

        // The user turns it off; a later start neither throws nor adds it again.
        Robolectric.buildActivity(SettingActivity.class).setup().get().findViewById(R.id.img_short_off_on).performClick();
        assertTrue(disabled.containsKey(shortcut.getId()));
        // A later splash start must neither throw nor re-enable or re-add the disabled shortcut.
        Robolectric.buildActivity(GuideActivity.class).create();
        assertTrue(disabled.containsKey(shortcut.getId()));
        assertFalse(AdHelper.isShortcutEnabled(context));

        // On again in Settings: the shortcut is back.
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.img_short_off_on).performClick();
        // Turning the switch on clears the disabled map, keeps exactly one pinned shortcut and
        // redraws the switch as on.
        assertTrue(disabled.isEmpty());
        assertEquals(1, manager.getPinnedShortcuts().size());
        assertTrue(AdHelper.isShortcutEnabled(context));
        assertEquals(R.drawable.switch_on, shadowOf(((ImageView) settings.findViewById(R.id.img_short_off_on))
                .getDrawable()).getCreatedFromResId());
    }
}
