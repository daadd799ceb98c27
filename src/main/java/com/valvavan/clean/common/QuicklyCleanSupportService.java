/*
 * Background service that, when created, reports a creation event with the country and launch
 * count to analytics, starts the ad cache service when the ad mode asks for it, gets the lock and
 * clean managers, and reads the splash interstitial preferences. It then registers itself on the
 * default EventBus. Each start command with the feature switch on posts a task that sets the clean
 * manager from the notification toggle one second later, and each CleanEvent sets it from the
 * event's value. onDestroy releases both managers and unregisters, so the managers are used only
 * between onCreate and onDestroy.
 */
package com.valvavan.clean.common;

import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import com.valvavan.clean.common.event.CleanEvent;
import com.valvavan.clean.common.util.PrefsUtil;
import com.valvavan.clean.common.util.StringUtil;
import com.valvavan.clean.lock.LockManager;
import com.valvavan.clean.main.FeatureSwitches;
import com.valvavan.clean.main.QuicklyCleanApplication;
import com.quicklyclean.ads.external.helper.AdHelper;
import com.quicklyclean.ads.internal.service.AdCacheService;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class QuicklyCleanSupportService extends Service {

    private static final String TAG = QuicklyCleanSupportService.class.getSimpleName();

    private LockManager lockManager;
    private CleanManager cleanManager;
    private long intervalMillis;
    private LocationInfoBean locationInfo;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        locationInfo = new LocationInfoBean(this);

        HashMap<String, String> map = new HashMap<>();
        map.put("country", locationInfo.getCountry());
        // launchCount is appended to an empty string because the event map holds only String
        // values.
        map.put("flag", QuicklyCleanApplication.launchCount + "");
        MobclickAgent.onEvent(this, "create_support_service_count", map);
        // Only ad cache mode 1 starts the ad cache service; any other value skips it.
        if (AdHelper.getAdCacheMode(this) == 1) {
            startService(new Intent(this, AdCacheService.class));
        }
        lockManager = LockManager.getInstance(this);
        cleanManager = CleanManager.getInstance(this);
        String day = (String) PrefsUtil.get(this, "config", "splash_int_show_day", String.class, "");
        String today = PrefsUtil.getToday();
        int showCount = (int) PrefsUtil.get(this, "config", "splash_int_show_count", Integer.class, 0);
        boolean isNewUser = (boolean) PrefsUtil.get(this, "config", "is_new_user", Boolean.class, true);
        // The protection interval defaults to 10 seconds. A positive value from config key 5 is
        // read as seconds and replaces it, so 3 gives 3000 ms, while zero or a negative value
        // keeps the default.
        intervalMillis = 10 * 1000L;
        long splashIntClickProtectSecond = AdHelper.getConfigValue(this, 5);
        if (splashIntClickProtectSecond > 0) {
            intervalMillis = splashIntClickProtectSecond * 1000L;
        }
        long startInterstitialTime = (long) PrefsUtil.get(this, "config", "service_int_loaded_time", Long.class, 0L);
        if ((System.currentTimeMillis() - startInterstitialTime) >= intervalMillis && (showCount < 3 || StringUtil.isEmpty(day) || !day.equals(today)) && !isNewUser) {
        }

        startForegroundCompat();
        // Registering the same subscriber twice makes EventBus throw, so the check lets onCreate
        // run again safely.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        MobclickAgent.onResume(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        if (FeatureSwitches.isFeatureEnabled(this)) {
            // A Handler made here binds to the main thread's looper, because onStartCommand runs
            // there, so the task runs on the main thread after 1000 ms.
            new Handler().postDelayed(new DelayedStartTask(this), 1000);
        }
        // START_NOT_STICKY means that if the process is killed, the system does not restart the
        // service until it is started again explicitly.
        return Service.START_NOT_STICKY;
    }

    public void setCleanEnabled(boolean enable) {
        cleanManager.setEnabled(enable);
    }

    /**
     * ASYNC mode delivers the event on a background thread, apart from the poster. Exceptions from
     * setEnabled are printed and go no further, so they never reach EventBus.
     */
    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onEventAsync(CleanEvent event) {
        try {
            cleanManager.setEnabled(event.getValue());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * startForeground is called only below API 18, so on later versions this method does nothing,
     * and any exception it raises is discarded.
     */
    private void startForegroundCompat() {
        try {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
                startForeground(9527518, null);
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onDestroy() {
        stopForeground(true);
        // Both managers are null-checked because they are assigned partway through onCreate, after
        // the analytics and ad cache calls.
        if (lockManager != null) lockManager.release();
        if (cleanManager != null) cleanManager.release();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    /**
     * Runs one second after a start while the feature is enabled: shows the toolbar notification
     * when its switch is on.
     */
    static class DelayedStartTask implements Runnable {
        /**
         * Holds a strong reference to the service until the posted task has run.
         */
        private final QuicklyCleanSupportService service;

        DelayedStartTask(QuicklyCleanSupportService service) {
            this.service = service;
        }

        @Override
        public void run() {
            // The toggle value is passed straight through, so a disabled toggle also disables the
            // clean manager.
            service.setCleanEnabled(AdHelper.isNotificationToggleEnabled(service));
        }
    }
}
