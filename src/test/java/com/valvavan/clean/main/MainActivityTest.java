/*
 * Tests for MainActivity. Each home button starts its screen with from "main", and on each resume
 * a dialog offers one feature that is not yet enabled, in a fixed order. Applying a prompt enables
 * its feature so that the next resume moves on, and Cancel closes a prompt without enabling
 * anything. A config switch of 0 removes a feature from the sequence. The test subscribes itself
 * to the default EventBus to capture the CleanEvent sent when the notification toggle is applied.
 */
package com.valvavan.clean.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutManager;
import android.widget.TextView;

import com.valvavan.clean.R;
import com.valvavan.clean.boost.PhoneBoostActivity;
import com.valvavan.clean.common.event.CleanEvent;
import com.valvavan.clean.junk.JCActivity;
import com.valvavan.clean.lock.LockStartActivity;
import com.valvavan.clean.setting.SettingActivity;
import com.valvavan.clean.softwaremanager.UserActivity;
import com.quicklyclean.ads.external.helper.AdHelper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Values of the CleanEvents received while this test is registered on the bus.
     */
    private final List<Boolean> cleanEvents = new ArrayList<Boolean>();

    @Subscribe
    public void onEvent(CleanEvent event) {
        cleanEvents.add(event.getValue());
    }

    /**
     * Fails unless the latest dialog is showing, then returns its title text.
     */
    private String promptTitle() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return ((TextView) dialog.findViewById(R.id.tv_top)).getText().toString();
    }

    /**
     * Applying must dismiss the prompt as well as enable the feature.
     */
    private void apply() {
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_apply).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void eachButtonOpensItsScreenFromMain() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Parallel arrays: clicking ids[i] must start targets[i]. Three different controls lead to
        // JCActivity.
        int[] ids = {R.id.setting_entry, R.id.open_lock, R.id.scan_click_layout, R.id.tv_garbage_collection,
                R.id.main_opt_btn, R.id.tv_memory_boost, R.id.tv_software_manager};
        Class<?>[] targets = {SettingActivity.class, LockStartActivity.class, JCActivity.class, JCActivity.class,
                JCActivity.class, PhoneBoostActivity.class, UserActivity.class};
        for (int i = 0; i < ids.length; i++) {
            home.findViewById(ids[i]).performClick();
            // getNextStartedActivity consumes each intent, so each click is checked against its
            // own start only.
            Intent next = shadowOf(home).getNextStartedActivity();
            assertEquals(targets[i].getName(), next.getComponent().getClassName());
            assertEquals("main", next.getStringExtra("from"));
        }
    }

    /**
     * One prompt a resume, in the order unlock, lock screen, apk clean, shortcut, notification
     * toggle; applying each enables its feature, so the next resume offers the next one.
     */
    @Test
    public void promptsComeInOrderAndApplyEnablesTheFeature() {
        // Registration happens before setup so the event from the notification prompt is caught;
        // the finally block unregisters because the default bus outlives this test.
        EventBus.getDefault().register(this);
        try {
            ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();

            assertEquals(context.getString(R.string.setting_unlock_title), promptTitle());
            apply();
            assertTrue(AdHelper.isUnlockEnabled(context));

            // Pausing and resuming is what brings up the next prompt.
            controller.pause().resume();
            assertEquals(context.getString(R.string.setting_lock_title), promptTitle());
            apply();
            assertTrue(AdHelper.isLockScreenEnabled(context));

            controller.pause().resume();
            assertEquals(context.getString(R.string.setting_apkclean_title), promptTitle());
            apply();
            assertTrue(AdHelper.isApkCleanEnabled(context));

            controller.pause().resume();
            assertEquals(context.getString(R.string.setting_shortcut_title), promptTitle());
            apply();
            assertTrue(AdHelper.isShortcutEnabled(context));
            // Applying the shortcut prompt also pins exactly one shortcut.
            assertEquals(1, context.getSystemService(ShortcutManager.class).getPinnedShortcuts().size());

            controller.pause().resume();
            assertEquals(context.getString(R.string.setting_notification_toggle_title), promptTitle());
            apply();
            assertTrue(AdHelper.isNotificationToggleEnabled(context));
            // The notification toggle must post exactly one CleanEvent, with the value true.
            assertEquals(1, cleanEvents.size());
            assertTrue(cleanEvents.get(0));

            controller.pause().resume();
            // Once all five features are on, a resume shows no prompt.
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        } finally {
            EventBus.getDefault().unregister(this);
        }
    }

    @Test
    public void aSwitchNotOfferedIsSkippedAndCancelClosesThePrompt() {
        // Setting unlock_switch to 0 in the "config" prefs drops the unlock prompt, so the
        // lock-screen prompt comes first; Cancel then closes it and leaves lock screen off.
        com.valvavan.clean.common.util.PrefsUtil.putValue(context, "config", "unlock_switch", 0);
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(context.getString(R.string.setting_lock_title), promptTitle());
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_cancle).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(AdHelper.isLockScreenEnabled(context));
    }
}
