/*
 * Application object that sets up analytics, ad SDKs and services at process start, and keeps
 * static handles to itself and its context for other classes. onCreate stores the instance and
 * context first. In the main process only, it then starts ad loading and config. After that it
 * sets up Umeng, AppUtils, Google Analytics, Facebook and the ad SDK, stores the first-open time
 * if it is unset, and starts the notification background service. The remaining members are
 * holders and lazy getters that screens read and write, such as launchCount and getTracker.
 */
package com.valvavan.clean.main;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.valvavan.clean.common.LocationInfoBean;
import com.valvavan.clean.common.bean.RunningProcessBean;
import com.valvavan.clean.common.event.RefreshEvent;
import com.valvavan.clean.common.util.AppCacheInfo;
import com.valvavan.clean.common.util.AppUtils;
import com.valvavan.clean.common.util.PrefsUtil;
import com.valvavan.clean.common.util.StringUtil;
import com.valvavan.clean.desktp.NotificationBackgroundService;
import com.quicklyclean.ads.external.helper.AdHelper;
import com.quicklyclean.ads.external.sdk.AdSdk;
import com.quicklyclean.ads.internal.starter.AdLoaderStarter;
import com.quicklyclean.ads.internal.starter.AdServiceStarter;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;

public class QuicklyCleanApplication extends MultiDexApplication {
    /**
     * Null until onCreate runs; getAppContext and getPreferences depend on it.
     */
    public static Context appContext;


    private boolean ready;
    private boolean adsEnabled;
    private Map<String, List<AppCacheInfo>> appCacheMap;
    public static ArrayList<RunningProcessBean> runningProcesses;

    private Set selectedSet;

    private HashSet pendingSet;

    public static boolean initialized = false;

    public static int globalState;
    public static int globalMode;
    private long lastTime = 0L;
    private long lastCheckTime = 0L;
    private long startTime;
    private long checkInterval = 1000 * 3;

    public long getStartTime() {
        return startTime;
    }

    public static String channelName;
    public static Context appContextCopy;
    private Tracker tracker;

    /**
     * Assigned first in onCreate, so code reached from the later steps of onCreate can use it.
     */
    public static QuicklyCleanApplication instance;

    /**
     * GuideActivity sets this to 1 just before starting the support service.
     */
    public static int launchCount = 0;

    @Override
    public void onCreate() {
        super.onCreate();

        instance = this;
        // Must be set before the process check below, which passes appContext to PrefsUtil and to
        // initAdsAndCache.
        appContext = getApplicationContext();

        //多进程时只在主进程中初始化
        if(PrefsUtil.getProcessName(appContext).equalsIgnoreCase(PrefsUtil.getMainProcessName()))
        {
            // Other processes skip only this block; every step after it runs in all processes.
            initAdsAndCache(appContext);
        }

        initialized = false;
        runningProcesses = null;

        initMobclick();

        AppUtils.init(this);

        //init google analytics
        getTracker();

        FacebookSdk.sdkInitialize(getApplicationContext());
        AppEventsLogger.activateApp(this);
        AdSdk.init(this);

        /** 保存第一次打开app的时间*/
        if (0 == AdHelper.getFirstOpenTime(appContext)) {
            AdHelper.setFirstOpenTime(appContext, System.currentTimeMillis());
        }

        //启动桌面通知管理后台服务
        Intent intent = new Intent(appContext, NotificationBackgroundService.class);
        startService(intent);
    }

    /**
     * Catching NoClassDefFoundError lets startup continue when the Umeng classes cannot be loaded
     * at run time.
     */
    private void initMobclick() {
        try {
            MobclickAgent.setScenarioType(appContext, MobclickAgent.EScenarioType.E_UM_NORMAL);
            MobclickAgent.setCatchUncaughtExceptions(false);
            MobclickAgent.enableEncrypt(true);
            MobclickAgent.setDebugMode(false);
        } catch (NoClassDefFoundError e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns 0 when the package manager cannot find this app's own package.
     */
    public long getInstallTime() {
        try {
            return getPackageManager().getPackageInfo(getPackageName(), 0).firstInstallTime;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return 0L;
    }

    public SharedPreferences getPreferences() {
        // The file name is the package name plus ".preferences"; the static appContext is used, so
        // this only works after onCreate.
        return getSharedPreferences(getAppContext().getPackageName() + ".preferences", Context.MODE_PRIVATE);
    }

    public static void postRefreshEvent() {
        EventBus.getDefault().post(new RefreshEvent());
    }

    public void setAdsEnabled(boolean adsEnabled) {
        this.adsEnabled = adsEnabled;
    }

    public void setReady(boolean ready) {
        this.ready = ready;
    }

    public void onListUpdate(List appList) {
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public static QuicklyCleanApplication getInstance() {
        return instance;
    }

    public Map<String, List<AppCacheInfo>> getAppCacheMap() {
        // The map is fetched again from AppUtils on every call, and the field only holds the
        // latest result.
        appCacheMap = AppUtils.getAppCacheMap();
        return appCacheMap;
    }

    public HashSet getPendingSet() {
        if (pendingSet == null) {
            pendingSet = new HashSet();
        }
        return pendingSet;
    }

    public Set getSelectedSet() {
        return selectedSet;
    }

    /**
     * Synchronized so that concurrent first calls create only one tracker. onCreate calls it
     * early, and GuideActivity uses it in onResume. The local dispatch period is in seconds, so
     * hits are batched for 30 minutes.
     */
    public synchronized Tracker getTracker() {
        if (tracker == null) {
            GoogleAnalytics ga = GoogleAnalytics.getInstance(this);
            ga.setLocalDispatchPeriod(1800);
            tracker = ga.newTracker("UA-XXXXXXXXX-X");
            tracker.enableAdvertisingIdCollection(true);
            tracker.enableAutoActivityTracking(true);
            tracker.enableExceptionReporting(true);
        }
        return tracker;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Secondary dex files must be installed here, before onCreate runs, so classes in them can
        // load.
        MultiDex.install(this);
    }

    public static Context getAppContext() {
        return appContext;
    }

    /**
     * With no country known yet, starts the ad service now and the loader 500 ms later through
     * DelayedInitTask; with a country, starts the loader at once. Either way the startup flag is
     * cleared and PrefsUtil.initConfig runs synchronously, before the posted task can run.
     */
    private static void initAdsAndCache(Context context) {
        LocationInfoBean locationInfoBean = new LocationInfoBean(context);
        final String country = locationInfoBean.getCountry();
        if (StringUtil.isEmpty(country)) {
            AdServiceStarter.get(context).start();
            new Handler().postDelayed(new DelayedInitTask(context), 500);
        } else {
            AdLoaderStarter.get(context, context.getApplicationContext().getClass().getSimpleName()).start();
        }

        AdHelper.setStartupFlag(context, false);
        PrefsUtil.initConfig(context);
    }

    /**
     * Runs once, 500 ms after the ad service was started without a known country; by then
     * PrefsUtil.initConfig has stored the device's country, so the loader starts as in the other
     * branch of initAdsAndCache.
     */
    static class DelayedInitTask implements Runnable {
        private final Context context;

        DelayedInitTask(Context context) {
            this.context = context;
        }

        @Override
        public void run() {
            // The loader is named after the application class's simple name, as in the direct
            // branch of initAdsAndCache.
            AdLoaderStarter.get(context, context.getApplicationContext().getClass().getSimpleName()).start();
        }
    }
}
