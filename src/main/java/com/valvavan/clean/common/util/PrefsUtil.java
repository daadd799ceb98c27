/*
 * Most keys live in the "config" file: switches, the shortcut_created and is_new_user flags,
 * location_info and last_scan_time. get and putValue choose the typed SharedPreferences call from
 * the Java class, so a key must be read with the class it was written as. The typed getters wrap
 * them with fixed keys and defaults. createShortcut and removeShortcut share SHORTCUT_ID and split
 * on API level between ShortcutManager and launcher broadcasts, while the process, screen, date
 * and link helpers read the system or resources directly and keep no state.
 */
package com.valvavan.clean.common.util;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.drawable.Icon;
import android.net.Uri;
import android.os.Build;
import android.util.DisplayMetrics;

import com.valvavan.clean.R;
import com.valvavan.clean.junk.JCActivity;
import com.valvavan.clean.main.GuideActivity;
import com.valvavan.clean.main.QuicklyCleanApplication;
import com.quicklyclean.ads.external.helper.AdHelper;

import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Typed access to the app's SharedPreferences files, plus the small app-wide helpers that go with
 * them (version, process, shortcut and link values).
 */
public class PrefsUtil {
    /**
     * One id ties enabling, pinning and disabling together, so all three act on the same shortcut.
     */
    private static final String SHORTCUT_ID = "quick_clean";

    /**
     * Each file name is a separate private preferences file, and the same name yields the same
     * shared instance.
     */
    private static SharedPreferences prefs(Context context, String file) {
        return context.getSharedPreferences(file, Context.MODE_PRIVATE);
    }

    /**
     * Reads key from the named file as the given type (String, Integer, Long, Boolean or Float);
     * def is returned when the key is absent.
     */
    public static Object get(Context context, String file, String key, Class<?> type, Object def) {
        // def must be boxed as the requested type, e.g. 0L rather than 0 for Long.class, or the
        // cast throws ClassCastException; a stored value of another type also throws. Any type not
        // listed falls through to getString.
        SharedPreferences sp = prefs(context, file);
        if (type == Integer.class) {
            return sp.getInt(key, (Integer) def);
        } else if (type == Long.class) {
            return sp.getLong(key, (Long) def);
        } else if (type == Boolean.class) {
            return sp.getBoolean(key, (Boolean) def);
        } else if (type == Float.class) {
            return sp.getFloat(key, (Float) def);
        }
        return sp.getString(key, (String) def);
    }

    public static void putValue(Context context, String file, String key, Object value) {
        SharedPreferences.Editor editor = prefs(context, file).edit();
        // The checks run in this order, and any other object, a Double included, is stored as its
        // String.valueOf text, so reading it back needs String.class.
        if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else {
            editor.putString(key, String.valueOf(value));
        }
        // apply updates the in-memory map at once and writes the file in the background, so a
        // following get already sees the new value.
        editor.apply();
    }

    public static String getVersionName() {
        Context context = QuicklyCleanApplication.getAppContext();
        // Any failure of the package lookup gives "" instead of throwing.
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * The name of the process this code runs in, looked up by pid before Android P.
     */
    public static String getProcessName(Context context) {
        // From P on the platform answers directly; before that, the running processes are scanned
        // for this pid.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return Application.getProcessName();
        }
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> infos = am.getRunningAppProcesses();
        if (infos != null) {
            for (ActivityManager.RunningAppProcessInfo info : infos) {
                if (info.pid == android.os.Process.myPid()) {
                    return info.processName;
                }
            }
        }
        // Reached when the process list is null or has no entry for this pid.
        return "";
    }

    /**
     * The main process carries the package name.
     */
    public static String getMainProcessName() {
        return QuicklyCleanApplication.getAppContext().getPackageName();
    }

    /**
     * Stores the device's country as the location info that LocationInfoBean reads, when none is
     * stored yet.
     */
    public static void initConfig(Context context) {
        // Runs only while no location info is stored, so a stored value is never replaced. The
        // JSON holds one field, country, taken from the default locale, and a JSON failure leaves
        // nothing stored.
        String json = (String) get(context, "config", "location_info", String.class, "");
        if (StringUtil.isEmpty(json)) {
            try {
                JSONObject info = new JSONObject();
                info.put("country", Locale.getDefault().getCountry());
                putValue(context, "config", "location_info", info.toString());
            } catch (Exception e) {
            }
        }
    }

    public static boolean isAdEnabled(Context context) {
        // Defaults to true when the key was never written.
        return (Boolean) get(context, "config", "ad_enabled", Boolean.class, true);
    }

    /**
     * True once the user has been through the splash screen, which clears "is_new_user".
     */
    public static boolean isAvailable(Context context) {
        // is_new_user defaults to true, so this stays false until something stores false there.
        return !(Boolean) get(context, "config", "is_new_user", Boolean.class, true);
    }

    /**
     * Pins a home-screen shortcut that opens the junk clean through the splash screen, and records
     * the shortcut as enabled and as created once.
     */
    public static void createShortcut(Context context) {
        // The shortcut opens GuideActivity with from set to "desktop" and to set to JCActivity's
        // simple name, so the splash screen can send the user on.
        Intent intent = new Intent(context, GuideActivity.class);
        intent.setAction(Intent.ACTION_MAIN);
        intent.putExtra("from", "desktop");
        intent.putExtra("to", JCActivity.class.getSimpleName());
        String name = context.getString(R.string.shortcut_name);
        // From O on, pinning is a request that the launcher or the user may turn down; the null
        // callback means no notice of the outcome comes back.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ShortcutManager sm = context.getSystemService(ShortcutManager.class);
            ShortcutInfo info = new ShortcutInfo.Builder(context, SHORTCUT_ID)
                    .setShortLabel(name)
                    .setIcon(Icon.createWithResource(context, R.drawable.quickicon))
                    .setIntent(intent)
                    .build();
            // A shortcut that removeShortcut disabled must be enabled before it is pinned again.
            sm.enableShortcuts(Arrays.asList(SHORTCUT_ID));
            sm.requestPinShortcut(info, null);
        } else {
            // Older launchers take the shortcut by broadcast, and "duplicate" false asks them not
            // to add a second copy.
            Intent install = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
            install.putExtra(Intent.EXTRA_SHORTCUT_NAME, name);
            install.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
                    Intent.ShortcutIconResource.fromContext(context, R.drawable.quickicon));
            install.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
            install.putExtra("duplicate", false);
            context.sendBroadcast(install);
        }
        // Both flags are written right after the request without waiting on the launcher;
        // shortcut_created is what FeatureSwitches.shouldCreateShortcut reads.
        AdHelper.setShortcutEnabled(context, true);
        putValue(context, "config", "shortcut_created", true);
    }

    public static void removeShortcut(Context context) {
        // From O on, the shortcut is disabled by id rather than removed, and createShortcut
        // enables it again before pinning.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ShortcutManager sm = context.getSystemService(ShortcutManager.class);
            sm.disableShortcuts(Arrays.asList(SHORTCUT_ID));
        } else {
            // Older launchers find the shortcut to remove by matching its name and target intent.
            Intent uninstall = new Intent("com.android.launcher.action.UNINSTALL_SHORTCUT");
            uninstall.putExtra(Intent.EXTRA_SHORTCUT_NAME, context.getString(R.string.shortcut_name));
            uninstall.putExtra(Intent.EXTRA_SHORTCUT_INTENT, new Intent(context, GuideActivity.class)
                    .setAction(Intent.ACTION_MAIN));
            context.sendBroadcast(uninstall);
        }
    }

    public static Uri getPrivacyUri(Context context) {
        return Uri.parse(context.getString(R.string.privacy_url));
    }

    public static Uri getMarketUri(String packageName) {
        return Uri.parse("market://details?id=" + packageName);
    }

    /**
     * {width, height} in pixels.
     */
    public static int[] getScreenSize(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return new int[]{dm.widthPixels, dm.heightPixels};
    }

    /**
     * Today's date as yyyyMMdd, e.g. "20261216".
     */
    public static String getToday() {
        // Locale.US keeps the digits Western whatever the device locale; the date follows the
        // default time zone.
        return new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
    }

    public static long getLastScanTime(Context context) {
        // 0 when no scan time was ever stored.
        return (Long) get(context, "config", "last_scan_time", Long.class, 0L);
    }

    public static void setLastScanTime(Context context, long time) {
        putValue(context, "config", "last_scan_time", time);
    }
}
