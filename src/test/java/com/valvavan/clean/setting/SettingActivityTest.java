/*
 * Tests for SettingActivity. Clicking a switch flips its drawable and stores the new value, and a
 * fresh activity reads it back. Config values hide rows. The rate, feedback, privacy and about
 * rows start their pages, and the About and web pages finish from their own controls. When nothing
 * can handle the market intent, rating starts nothing.
 */
package com.valvavan.clean.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valvavan.clean.R;
import com.valvavan.clean.common.WebActivity;
import com.valvavan.clean.common.util.PrefsUtil;
import com.quicklyclean.ads.external.helper.AdHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * The resource the ImageView's drawable was made from, which tells switch_on from switch_off.
     */
    private static int drawn(SettingActivity activity, int id) {
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void switchClicksFlipRedrawAndPersist() {
        SettingActivity first = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // In order: the boost-charge, unlock and apk-clean switches, as the later asserts confirm.
        // Each must start off and turn on after one click.
        int[] ids = {R.id.img_off_on, R.id.img_unlock_off_on, R.id.f1_appclean_img_off_on};
        for (int id : ids) {
            assertEquals(R.drawable.switch_off, drawn(first, id));
            first.findViewById(id).performClick();
            assertEquals(R.drawable.switch_on, drawn(first, id));
        }
        assertTrue(AdHelper.isBoostChargeOn(context));
        assertTrue(AdHelper.isUnlockEnabled(context));
        assertTrue(AdHelper.isApkCleanEnabled(context));

        // A new activity must draw all three as on from the stored values, and a second click
        // turns apk clean back off.
        SettingActivity again = Robolectric.buildActivity(SettingActivity.class).setup().get();
        for (int id : ids) {
            assertEquals(R.drawable.switch_on, drawn(again, id));
        }
        again.findViewById(R.id.f1_appclean_img_off_on).performClick();
        assertFalse(AdHelper.isApkCleanEnabled(context));
    }

    @Test
    public void rowsShowByWeightAndOpenTheirPages() {
        // A boost_switch of 1 in the "config" prefs must hide the boost-charge row, while the
        // unlock row stays visible.
        PrefsUtil.putValue(context, "config", "boost_switch", 1);
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertEquals(View.GONE, activity.findViewById(R.id.rl_boost_charge_on_off).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_unlock_on_off).getVisibility());

        activity.findViewById(R.id.rl_mark).performClick();
        Intent market = shadowOf(activity).getNextStartedActivity();
        // Rating opens the market details URI for the app's own package.
        assertEquals("market://details?id=" + context.getPackageName(), market.getData().toString());

        activity.findViewById(R.id.rl_feedback).performClick();
        // Feedback opens a chooser wrapping a "message/rfc822" intent.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("message/rfc822", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getType());

        activity.findViewById(R.id.rl_privacy).performClick();
        // Privacy opens the URI returned by PrefsUtil.getPrivacyUri.
        assertEquals(PrefsUtil.getPrivacyUri(context), shadowOf(activity).getNextStartedActivity().getData());

        activity.findViewById(R.id.rl_about).performClick();
        Intent about = shadowOf(activity).getNextStartedActivity();
        // About shows version "1.0", and clicking its title row finishes it.
        AboutActivity aboutActivity = Robolectric.buildActivity(AboutActivity.class, about).setup().get();
        assertEquals("1.0", ((TextView) aboutActivity.findViewById(R.id.tv_version_name)).getText().toString());
        aboutActivity.findViewById(R.id.ll_title).performClick();
        assertTrue(aboutActivity.isFinishing());

        // With url_type "private_policy", WebActivity titles itself Privacy_Policy and loads
        // privacy_url; its back button finishes it.
        WebActivity web = Robolectric.buildActivity(WebActivity.class,
                new Intent(context, WebActivity.class).putExtra("url_type", "private_policy")).setup().get();
        assertEquals(context.getString(R.string.Privacy_Policy),
                ((TextView) web.findViewById(R.id.tv_title)).getText().toString());
        assertEquals(context.getString(R.string.privacy_url),
                shadowOf((android.webkit.WebView) web.findViewById(R.id.wb_privacy)).getLastLoadedUrl());
        web.findViewById(R.id.iv_back).performClick();
        assertTrue(web.isFinishing());

        // Without a store app or any market handler, rating shows nothing.
        shadowOf(activity.getApplication()).checkActivities(true);
        // With activity checking on, the market intent has no handler, so the click must start
        // nothing and must not throw.
        activity.findViewById(R.id.rl_mark).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
