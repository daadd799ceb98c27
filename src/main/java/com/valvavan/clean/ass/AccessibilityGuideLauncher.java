package com.valvavan.clean.ass;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.widget.Toast;

/**
 * Shows a guide layout over the settings screen as a toast, for the given time.
 */
public class AccessibilityGuideLauncher implements Runnable {

    private final Toast toast;
    private final long duration;
    private final Handler handler = new Handler();
    private long endTime;

    private AccessibilityGuideLauncher(Context context, int layoutRes, long duration) {
        toast = new Toast(context.getApplicationContext());
        toast.setView(LayoutInflater.from(context).inflate(layoutRes, null));
        toast.setDuration(Toast.LENGTH_LONG);
        this.duration = duration;
    }

    public static AccessibilityGuideLauncher launch(Context context, int layoutRes, long duration) {
        return new AccessibilityGuideLauncher(context, layoutRes, duration);
    }

    public void show() {
        endTime = System.currentTimeMillis() + duration;
        run();
    }

    /**
     * A long toast lasts about 3.5 s, so it is shown again every 3 s until the time is up.
     */
    @Override
    public void run() {
        if (System.currentTimeMillis() < endTime) {
            toast.show();
            handler.postDelayed(this, Math.min(3000L, endTime - System.currentTimeMillis()));
        } else {
            toast.cancel();
        }
    }
}
