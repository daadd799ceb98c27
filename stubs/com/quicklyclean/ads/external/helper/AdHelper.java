package com.quicklyclean.ads.external.helper;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Stand-in for the ad SDK's helper, where the app keeps its feature switches. The switches are
 * stored for real in SharedPreferences. The config getters read a stored value whose default
 * lets the app's own jobs run; the maker's config server is not rebuilt.
 */
public class AdHelper {
    private static final String PREFS = "ad_helper";

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static boolean getBoolean(Context context, String key, boolean def) {
        return prefs(context).getBoolean(key, def);
    }

    private static void putBoolean(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    public static boolean isUnlockEnabled(Context context) {
        return getBoolean(context, "unlock_enabled", false);
    }

    public static void setUnlockEnabled(Context context, boolean enabled) {
        putBoolean(context, "unlock_enabled", enabled);
    }

    public static boolean isShortcutEnabled(Context context) {
        return getBoolean(context, "shortcut_enabled", false);
    }

    public static void setShortcutEnabled(Context context, boolean enabled) {
        putBoolean(context, "shortcut_enabled", enabled);
    }

    public static boolean isNotificationToggleEnabled(Context context) {
        return getBoolean(context, "notification_toggle_enabled", false);
    }

    public static void setNotificationToggleEnabled(Context context, boolean enabled) {
        putBoolean(context, "notification_toggle_enabled", enabled);
    }

    public static boolean isLockScreenEnabled(Context context) {
        return getBoolean(context, "lock_screen_enabled", false);
    }

    public static void setLockScreenEnabled(Context context, boolean enabled) {
        putBoolean(context, "lock_screen_enabled", enabled);
    }

    public static boolean isApkCleanEnabled(Context context) {
        return getBoolean(context, "apk_clean_enabled", false);
    }

    public static void setApkCleanEnabled(Context context, boolean enabled) {
        putBoolean(context, "apk_clean_enabled", enabled);
    }

    public static boolean isBoostChargeOn(Context context) {
        return getBoolean(context, "boost_charge_on", false);
    }

    public static void setBoostChargeOn(Context context, boolean on) {
        putBoolean(context, "boost_charge_on", on);
    }

    public static boolean isInterceptAdEnabled(Context context) {
        return getBoolean(context, "intercept_ad_enabled", false);
    }

    public static long getFirstOpenTime(Context context) {
        return prefs(context).getLong("first_open_time", 0L);
    }

    public static void setFirstOpenTime(Context context, long time) {
        prefs(context).edit().putLong("first_open_time", time).apply();
    }

    public static void setStartupFlag(Context context, boolean flag) {
        putBoolean(context, "startup_flag", flag);
    }

    /**
     * A config string for AdConfigBean. Mode 0 leaves the lock screen to the user's opt-in.
     */
    public static String getLockGuideConfig(Context context) {
        return prefs(context).getString("lock_guide_config", "{\"mode\":0}");
    }

    /**
     * A config string for AdConfigBean. Mode 2 runs the install/uninstall clean-up without the
     * count checks of mode 1.
     */
    public static String getAppChangeConfig(Context context) {
        return prefs(context).getString("app_change_config", "{\"mode\":2}");
    }

    public static int getAdCacheMode(Context context) {
        return prefs(context).getInt("ad_cache_mode", 0);
    }

    public static long getConfigValue(Context context, int id) {
        return prefs(context).getLong("config_value_" + id, 0L);
    }

    public static long getTimeoutSeconds(Context context, int id) {
        return prefs(context).getLong("timeout_seconds_" + id, 0L);
    }

    public static long getAdDelay(Context context, int id) {
        return prefs(context).getLong("ad_delay_" + id, 0L);
    }

    public static long getAdInterval(Context context, int id) {
        return prefs(context).getLong("ad_interval_" + id, 0L);
    }
}
