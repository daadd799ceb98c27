package com.valvavan.clean.main;

import android.content.Context;

import com.valvavan.clean.common.util.PrefsUtil;
import com.quicklyclean.ads.external.helper.AdHelper;

/**
 * Remote-config switches, read from the "config" preferences. A switch of 2 means the feature is
 * offered (its prompt and settings row are shown); 2 is also the default, as no config server is
 * reached. A switch and its weight are the same value.
 */
public class FeatureSwitches {

    private static int getSwitch(Context context, String key) {
        return (Integer) PrefsUtil.get(context, "config", key, Integer.class, 2);
    }

    public static int getUnlockSwitch(Context context) {
        return getSwitch(context, "unlock_switch");
    }

    public static int getUnlockWeight(Context context) {
        return getUnlockSwitch(context);
    }

    public static int getLockScreenSwitch(Context context) {
        return getSwitch(context, "lock_screen_switch");
    }

    public static int getApkCleanSwitch(Context context) {
        return getSwitch(context, "apk_clean_switch");
    }

    public static int getApkCleanWeight(Context context) {
        return getApkCleanSwitch(context);
    }

    public static int getShortcutSwitch(Context context) {
        return getSwitch(context, "shortcut_switch");
    }

    public static int getShortcutWeight(Context context) {
        return getShortcutSwitch(context);
    }

    public static int getNotificationToggleSwitch(Context context) {
        return getSwitch(context, "notification_toggle_switch");
    }

    public static int getNotificationWeight(Context context) {
        return getNotificationToggleSwitch(context);
    }

    public static int getBoostWeight(Context context) {
        return getSwitch(context, "boost_switch");
    }

    /**
     * The desktop notification feature (alarm notifications and unlock clean).
     */
    public static boolean isFeatureEnabled(Context context) {
        return getSwitch(context, "feature_switch") == 2;
    }

    /**
     * True while the shortcut is offered and has not been created yet.
     */
    public static boolean shouldCreateShortcut(Context context) {
        return getShortcutSwitch(context) == 2
                && !(Boolean) PrefsUtil.get(context, "config", "shortcut_created", Boolean.class, false);
    }

    public static boolean isAppCleanEnabled(Context context) {
        return AdHelper.isApkCleanEnabled(context);
    }
}
