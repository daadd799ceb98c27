/*
 * Robolectric tests for the lock-screen overlay. It is enabled from LockStartActivity and appears
 * on a screen-off broadcast, showing the time and the battery level from broadcasts. Its clean
 * button routes through GuideActivity, its turn-off dialog can be dismissed or used to disable the
 * feature, and a slide or an empty pager page unlocks it. A user-present broadcast opens
 * UnLockCleanActivity only when its switch is on. The LockManager singleton and the static
 * LockActivity.instance are shared across tests, so each test starts and ends with both reset.
 */
package com.valvavan.clean.lock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.quicklyclean.ads.external.helper.AdHelper;
import com.valvavan.clean.R;
import com.valvavan.clean.lock.unlock.UnLockCleanActivity;
import com.valvavan.clean.lock.view.MySildingLayout;
import com.valvavan.clean.main.GuideActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LockScreenTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Release the old manager and clear the static activity first, then call getInstance(app),
        // so no overlay or state from an earlier test is visible when this test sends its first
        // broadcast.
        LockManager.getInstance().release();
        LockActivity.instance = null;
        LockManager.getInstance(app);
    }

    @After
    public void tearDown() {
        // Releasing again here keeps a still-shown overlay from leaking into the next test class
        // that uses LockManager.
        LockManager.getInstance().release();
        LockActivity.instance = null;
    }

    /**
     * The overlay counts as shown only when LockActivity has an instance and the root of its
     * background view is among the views the shadow window manager holds. The && checks the
     * instance first, so lockView is never reached with a null instance.
     */
    private boolean shown() {
        WindowManager wm = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        List<View> views = ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews();
        return LockActivity.getInstance() != null && views.contains(lockView(R.id.background).getRootView());
    }

    /**
     * Broadcasts are delivered through the main looper, so idling it runs every receiver before
     * the caller asserts anything.
     */
    private void send(Intent intent) {
        app.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Precondition: LockActivity.getInstance() must be non-null, so call this only after the
     * overlay is shown.
     */
    private View lockView(int id) {
        return LockActivity.getInstance().findView(id);
    }

    /**
     * Turns the switch on and sends screen-off, failing early if the overlay does not appear.
     */
    private void showLock() {
        AdHelper.setLockScreenEnabled(app, true);
        send(new Intent(Intent.ACTION_SCREEN_OFF));
        assertTrue(shown());
    }

    @Test
    public void enabledLockShowsOverlayOnScreenOffAndCleanRoutesThroughGuide() {
        // Clicking OK must both store the switch as on and finish the start screen.
        LockStartActivity start = Robolectric.buildActivity(LockStartActivity.class).setup().get();
        start.findViewById(R.id.ok_button).performClick();
        assertTrue(AdHelper.isLockScreenEnabled(app));
        assertTrue(start.isFinishing());

        send(new Intent(Intent.ACTION_SCREEN_OFF));
        assertTrue(shown());
        String time = ((TextView) lockView(R.id.hour_minute)).getText().toString();
        // The time must look like "09:05", two digits, a colon and two digits; the text itself is
        // the failure message.
        assertTrue(time, time.matches("\\d\\d:\\d\\d"));
        // A battery level extra of 57 must render as "57%".
        send(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 57));
        assertEquals("57%", ((TextView) lockView(R.id.battery)).getText().toString());

        // Clearing first means the next started activity can only come from the clean click.
        shadowOf(app).clearNextStartedActivities();
        lockView(R.id.clean).performClick();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(GuideActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("lock", started.getStringExtra("from"));
        assertEquals("JCActivity", started.getStringExtra("to"));
        // Cleaning also removes the overlay.
        assertFalse(shown());
    }

    @Test
    public void turnOffNotNowHidesDialogAndDisableStoresOff() {
        showLock();
        // Turn-off opens the dialog; "not now" only hides it and leaves the overlay up.
        lockView(R.id.tv_turnoff).performClick();
        View dialog = lockView(R.id.dialog_container);
        assertEquals(View.VISIBLE, dialog.getVisibility());
        lockView(R.id.ll_not_now).performClick();
        assertEquals(View.GONE, dialog.getVisibility());
        assertTrue(shown());

        lockView(R.id.tv_turnoff).performClick();
        // Disable stores the switch as off and hides the overlay, and a later screen-off no longer
        // shows it.
        lockView(R.id.tv_disable).performClick();
        assertFalse(AdHelper.isLockScreenEnabled(app));
        assertFalse(shown());
        send(new Intent(Intent.ACTION_SCREEN_OFF));
        assertFalse(shown());
    }

    @Test
    public void slideUpAndEmptyPageUnlock() {
        showLock();
        MySildingLayout sliding = (MySildingLayout) lockView(R.id.background);
        long now = SystemClock.uptimeMillis();
        // A press at y=500 released at y=100 is a 400-pixel upward swipe, which must dismiss the
        // overlay.
        sliding.onTouch(sliding, MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 500, 0));
        sliding.onTouch(sliding, MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 100, 100, 0));
        assertFalse(shown());

        showLock();
        // The pager is found from the root view rather than from the background view. It opens on
        // page 1, and moving to page 0 must unlock.
        ViewPager pager = (ViewPager) lockView(R.id.background).getRootView().findViewById(R.id.container);
        assertEquals(1, pager.getCurrentItem());
        pager.setCurrentItem(0);
        assertFalse(shown());
    }

    @Test
    public void unlockOpensUnlockCleanOnlyWithItsSwitchOn() {
        // With the unlock switch off, user-present starts nothing; with it on, it starts
        // UnLockCleanActivity with from "unlock".
        AdHelper.setUnlockEnabled(app, false);
        send(new Intent(Intent.ACTION_USER_PRESENT));
        assertNull(shadowOf(app).getNextStartedActivity());
        AdHelper.setUnlockEnabled(app, true);
        send(new Intent(Intent.ACTION_USER_PRESENT));
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(UnLockCleanActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("unlock", started.getStringExtra("from"));
    }
}
