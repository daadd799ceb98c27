package com.valvavan.clean.ass;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

/**
 * Accessibility permission helpers for MyAcceService.
 */
public class AssistUtils {

    /**
     * Opens the system accessibility settings; the result comes back to the activity's
     * onActivityResult with the given request code.
     */
    public static void requestPermission(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS), requestCode);
    }

    /**
     * True when MyAcceService is among the enabled accessibility services, written either as
     * "pkg/pkg.ass.MyAcceService" or as "pkg/.ass.MyAcceService".
     */
    public static boolean isServiceEnabled(Context context) {
        String services = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
        ComponentName name = new ComponentName(context, MyAcceService.class);
        return services != null
                && (services.contains(name.flattenToString()) || services.contains(name.flattenToShortString()));
    }
}
