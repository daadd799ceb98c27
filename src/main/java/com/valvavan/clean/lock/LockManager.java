package com.valvavan.clean.lock;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.valvavan.clean.lock.unlock.UnLockCleanActivity;
import com.quicklyclean.ads.external.helper.AdHelper;

/**
 * Singleton that listens for the screen going off and for the user unlocking: the first shows the
 * lock overlay while the lock is enabled, the second opens the unlock clean while its switch is on.
 */
public class LockManager {
    private static LockManager instance;
    private Context context;
    private BroadcastReceiver screenReceiver = new ScreenReceiver(this);

    /**
     * Called by the support service; starts listening on the first call.
     */
    public static LockManager getInstance(Context context) {
        getInstance().start(context);
        return instance;
    }

    public static LockManager getInstance() {
        if (instance == null) {
            instance = new LockManager();
        }
        return instance;
    }

    /**
     * Stores the lock as enabled and starts listening.
     */
    public void enable(Context context) {
        AdHelper.setLockScreenEnabled(context, true);
        start(context);
    }

    /**
     * The receiver is registered once, on the application context, until release.
     */
    public void start(Context context) {
        if (this.context != null) {
            return;
        }
        this.context = context.getApplicationContext();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        this.context.registerReceiver(screenReceiver, filter);
    }

    /**
     * Stops listening and drops the singleton, so the next getInstance makes a new one. An
     * unregister failure is ignored.
     */
    public void release() {
        if (context != null) {
            try {
                context.unregisterReceiver(screenReceiver);
            } catch (Exception e) {

            }
            context = null;
        }
        instance = null;
    }

    void onScreenOff() {
        if (AdHelper.isLockScreenEnabled(context)) {
            LockActivity.showLockScreen(context, "screen_off");
        }
    }

    void onUserPresent() {
        if (AdHelper.isUnlockEnabled(context)) {
            Intent intent = new Intent(context, UnLockCleanActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("from", "unlock");
            context.startActivity(intent);
        }
    }

    static class ScreenReceiver extends BroadcastReceiver {
        private final LockManager manager;

        ScreenReceiver(LockManager manager) {
            this.manager = manager;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
                manager.onScreenOff();
            } else if (Intent.ACTION_USER_PRESENT.equals(intent.getAction())) {
                manager.onUserPresent();
            }
        }
    }
}
