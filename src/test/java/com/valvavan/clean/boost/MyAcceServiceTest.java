/*
 * Drives MyAcceService without the system. Each send builds a root node holding button children,
 * wraps it in a window-state event and passes it straight to onAccessibilityEvent. The assertions
 * read back which nodes received ACTION_CLICK, which broadcast actions the app sent, and which
 * global actions the service performed. The static MyAcceService.enabled flag is shared state: it
 * is set on before each test and off after it.
 */
package com.valvavan.clean.boost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accessibilityservice.AccessibilityService;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.Button;

import com.valvavan.clean.ass.MyAcceService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAccessibilityNodeInfo;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = MyAcceServiceTest.ShadowTextSearch.class)
public class MyAcceServiceTest {

    /** A constructed node has no window connection: search its children by text as the system does. */
    @Implements(AccessibilityNodeInfo.class)
    public static class ShadowTextSearch extends ShadowAccessibilityNodeInfo {
        /**
         * The framework node this shadow belongs to, injected by Robolectric.
         */
        @RealObject
        AccessibilityNodeInfo node;

        @Implementation
        protected List<AccessibilityNodeInfo> findAccessibilityNodeInfosByText(String text) {
            // Only direct children are searched, case-insensitively and by substring. "FORCE STOP"
            // matches a search for "force stop", and children with no text are skipped.
            List<AccessibilityNodeInfo> found = new ArrayList<>();
            for (int i = 0; i < node.getChildCount(); i++) {
                AccessibilityNodeInfo child = node.getChild(i);
                if (child.getText() != null && child.getText().toString().toLowerCase().contains(text.toLowerCase())) {
                    found.add(child);
                }
            }
            return found;
        }
    }

    private static final String DETAILS = "com.android.settings.applications.InstalledAppDetailsTop";

    private Application app;
    private ServiceController<MyAcceService> controller;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The service is only created, never bound. send calls onAccessibilityEvent on the
        // instance directly.
        controller = Robolectric.buildService(MyAcceService.class).create();
        MyAcceService.enabled = true;
    }

    @After
    public void tearDown() {
        // The flag is static, so it is cleared here to keep it out of the next test.
        MyAcceService.enabled = false;
        controller.destroy();
    }

    private AccessibilityNodeInfo button(String text, boolean enabled) {
        // obtain returns a fresh node, and its shadow records the click actions the asserts read.
        AccessibilityNodeInfo button = AccessibilityNodeInfo.obtain();
        button.setClassName(Button.class.getName());
        button.setText(text);
        button.setEnabled(enabled);
        return button;
    }

    private void send(String packageName, String className, AccessibilityNodeInfo... children) {
        AccessibilityNodeInfo root = AccessibilityNodeInfo.obtain();
        for (AccessibilityNodeInfo child : children) {
            // A new root is built per event, so nodes from earlier sends are not searched again.
            shadowOf(root).addChild(child);
        }
        AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
        event.setPackageName(packageName);
        event.setClassName(className);
        // The service reaches the buttons through the event's source node.
        shadowOf(event).setSourceNode(root);
        controller.get().onAccessibilityEvent(event);
    }

    private List<String> broadcasts() {
        List<String> actions = new ArrayList<>();
        // Holds every broadcast the app sent since the test began, in send order, so counts add up
        // across sends.
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            actions.add(intent.getAction());
        }
        return actions;
    }

    @Test
    public void enabledForceStopAndConfirmButtonsAreClicked() {
        AccessibilityNodeInfo forceStop = button("Force stop", true);
        send("com.android.settings", DETAILS, forceStop);
        AccessibilityNodeInfo ok = button("OK", true);
        // A second event, from a dialog window of the same package, carries the confirm button.
        send("com.android.settings", "android.app.AlertDialog", ok);

        assertEquals(Arrays.asList(AccessibilityNodeInfo.ACTION_CLICK), shadowOf(forceStop).getPerformedActions());
        assertEquals(Arrays.asList(AccessibilityNodeInfo.ACTION_CLICK), shadowOf(ok).getPerformedActions());
        // The list is empty: clicking both buttons sends no broadcast.
        assertEquals(new ArrayList<String>(), broadcasts());
    }

    @Test
    public void aDisabledButtonOrNoneClosesTheDetailScreen() {
        AccessibilityNodeInfo disabled = button("FORCE STOP", false);
        send("com.android.settings", DETAILS, disabled);
        // The event with a disabled button and the event with none each yield one close broadcast,
        // hence two.
        send("com.android.settings", DETAILS);

        assertTrue(shadowOf(disabled).getPerformedActions().isEmpty());
        assertEquals(Arrays.asList("clean.intent.action.CloseDetailAct", "clean.intent.action.CloseDetailAct"), broadcasts());
    }

    @Test
    public void anotherAppOrNoneTakesOffAndEchoPressesBackASecondLater() {
        send("com.example.other", DETAILS, button("Force stop", true));
        // A foreign package and a null package are handled alike, even with an enabled button
        // present.
        send(null, DETAILS, button("Force stop", true));
        assertEquals(Arrays.asList("clean.intent.action.TakeoffAnyWay", "clean.intent.action.TakeoffAnyWay"), broadcasts());

        app.sendBroadcast(new Intent("access.intent.action.ECHO"));
        // At 999 ms no Back has been performed yet. One more millisecond reaches 1000 ms, and
        // exactly one Back follows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(999));
        assertTrue(shadowOf(controller.get()).getGlobalActionsPerformed().isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertEquals(Arrays.asList(AccessibilityService.GLOBAL_ACTION_BACK), shadowOf(controller.get()).getGlobalActionsPerformed());
    }
}
