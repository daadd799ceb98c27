/*
 * Acts as a launch screen that, about one second after creation, forwards to a screen chosen from
 * the "from" and "to" extras of its starting intent, sometimes after a slot 10 splash ad. onCreate
 * reads the extras, logs a launch event, starts the background services and the slot 10 ad cache,
 * and posts LaunchRunnable. The runnable either forwards at once through startTargetActivity, or
 * hands a SplashAdListener to AdCacheService, and that listener forwards when the ad closes. A
 * recreated instance that finds the onSaveInstanceState marker forwards during onCreate. Every
 * forwarding branch starts one activity and finishes this one.
 */
package com.valvavan.clean.main;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.adjust.sdk.Adjust;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.valvavan.clean.R;
import com.valvavan.clean.boost.PhoneBoostActivity;
import com.valvavan.clean.common.BaseActivity;
import com.valvavan.clean.common.LocationInfoBean;
import com.valvavan.clean.common.QuicklyCleanLocalService;
import com.valvavan.clean.common.QuicklyCleanSupportService;
import com.valvavan.clean.common.util.PrefsUtil;
import com.valvavan.clean.junk.JCActivity;
import com.valvavan.clean.lock.unlock.UnLockFinishActivity;
import com.valvavan.clean.softwaremanager.UserActivity;
import com.quicklyclean.ads.internal.service.AdCacheService;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;
import java.util.HashMap;

public class GuideActivity extends BaseActivity {
    private static final String TAG = GuideActivity.class.getSimpleName();
    /**
     * Stays true until the first onPause of this instance, so "is_new_user" is written false once
     * per instance; a new instance starts true and writes it again.
     */
    private boolean firstLaunch = true;

    /**
     * When the "from" extra is absent this is null, and null matches none of the named sources, so
     * startTargetActivity takes its last branch.
     */
    private String fromSource;
    /**
     * Compared against the simple class names of the possible targets, so the "to" extra must
     * carry a name such as "PhoneBoostActivity".
     */
    private String targetName;

    /**
     * Created on the first recordEntry call and reused by every later event of this instance.
     */
    private LocationInfoBean locationInfo;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before content is added, so this call has to stay
        // ahead of setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_launcher);

        // Logged on every creation, recreations included.
        recordEntry("entry_startup_activity_count");

        // The extras are read before the saved-state check because startTargetActivity needs both
        // of them.
        fromSource = getIntent().getStringExtra("from");
        targetName = getIntent().getStringExtra("to");

        // A bundle that holds the marker from onSaveInstanceState means this is a recreation, so
        // it forwards at once, to the same target as a first start.
        if (savedInstanceState != null) {
            final String value = savedInstanceState.getString("k78jb3u76en");
            if (!TextUtils.isEmpty(value) && value.equals("jgiu3bgfrtdfg")) {
                startTargetActivity();
            }
        }

        findViewById(R.id.ll_private_policy_confirm).setVisibility(View.GONE);
        ((TextView) findViewById(R.id.app_version)).setText(PrefsUtil.getVersionName());
        // This also runs after the recreation branch above has forwarded; the LaunchRunnable it
        // posts then sees the activity finishing and does nothing.
        initServicesAndAds();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
        // An exception from any call in this block skips the remaining calls but does not
        // propagate out of onResume.
        try {
            MobclickAgent.onPageStart(TAG);
            MobclickAgent.onResume(this);
            Tracker tracker = QuicklyCleanApplication.instance.getTracker();
            tracker.setScreenName(TAG);
            tracker.send(new HitBuilders.ScreenViewBuilder().build());

            /**
             * adjust数据统计
             */
            Adjust.onResume();
        } catch (Exception e) {
            // ignore
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
        MobclickAgent.onPause(this);

        if (firstLaunch) {
            PrefsUtil.putValue(this, "config", "is_new_user", false);
            firstLaunch = false;
        }

        /*
          adjust数据统计
         */
        Adjust.onPause();
    }


    /**
     * Picks the next screen from fromSource first and targetName second, logs an entry event in
     * most branches, starts that screen and finishes this one. A known source with an unmatched or
     * null target falls back to a plain MainActivity start. Example: from "toolbar" with to
     * "PhoneBoostActivity" logs entry_startup_activity_tb_memory_count and starts
     * PhoneBoostActivity with from "toolbar". Callers are onCreate on recreation, LaunchRunnable,
     * and SplashAdListener.onAdClosed.
     */
    final void startTargetActivity() {
        if("toolbar".equals(fromSource)){
            if(MainActivity.class.getSimpleName().equals(targetName)) {
                recordEntry("entry_startup_activity_tb_main_count");
                final Intent intent = new Intent(this, MainActivity.class);
                // NEW_TASK with CLEAR_TASK empties the task before MainActivity starts, so
                // MainActivity becomes the only activity in it. The other toolbar targets use
                // SINGLE_TOP instead, which reuses an instance already on top of the task.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.putExtra("from", "toolbar");
                startActivity(intent);
                finish();
            } else if(PhoneBoostActivity.class.getSimpleName().equals(targetName)) {
                recordEntry("entry_startup_activity_tb_memory_count");
                final Intent intent = new Intent(this, PhoneBoostActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.putExtra("from", "toolbar");
                startActivity(intent);
                finish();
            } else if(JCActivity.class.getSimpleName().equals(targetName)) {
                recordEntry("entry_startup_activity_tb_rubbish_count");
                final Intent intent = new Intent(this, JCActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.putExtra("from", "toolbar");
                startActivity(intent);
                finish();
            }  else if(UserActivity.class.getSimpleName().equals(targetName)) {

                final Intent intent = new Intent(this, UserActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.putExtra("from", "toolbar");
                startActivity(intent);
                finish();
            }else if(MainActivity.class.getSimpleName().equals(targetName)) {
                recordEntry("entry_startup_activity_tb_auto_count");
                final Intent intent = new Intent(this, MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.putExtra("from", "toolbar");
                startActivity(intent);
                finish();
            } else {
                // Fallback for a toolbar start whose target matched nothing: no event, default
                // flags, no "from" extra.
                startActivity(new Intent(this, MainActivity.class));
                finish();
            }
        }else if("lock".equals(fromSource)){
            if(PhoneBoostActivity.class.getSimpleName().equals(targetName)) {
                recordEntry("entry_startup_activity_key_memory_count");
                final Intent intent = new Intent(this, PhoneBoostActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.putExtra("from", "lock");
                startActivity(intent);
                finish();
            } else if(JCActivity.class.getSimpleName().equals(targetName)) {
                recordEntry("entry_startup_activity_key_rubbish_count");
                final Intent intent = new Intent(this, JCActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.putExtra("from", "lock");
                startActivity(intent);
                finish();
            } else if(UserActivity.class.getSimpleName().equals(targetName)) {

                final Intent intent = new Intent(this, UserActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.putExtra("from", "lock");
                startActivity(intent);
                finish();
            }else if(MainActivity.class.getSimpleName().equals(targetName)) {
                recordEntry("entry_startup_activity_key_auto_count");
                final Intent intent = new Intent(this, MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.putExtra("from", "lock");
                startActivity(intent);
                finish();
            } else {
                startActivity(new Intent(this, MainActivity.class));
                finish();
            }
        }else if("desktop".equals(fromSource)){
            if(JCActivity.class.getSimpleName().equals(targetName)) {
                final Intent intent = new Intent(this, JCActivity.class);
                intent.putExtra("from", "deskop");
                startActivity(intent);
                finish();
            } else if(PhoneBoostActivity.class.getSimpleName().equals(targetName)) {
                final Intent intent = new Intent(this, PhoneBoostActivity.class);
                intent.putExtra("from", "deskop");
                startActivity(intent);
                finish();
            }else if(UnLockFinishActivity.class.getSimpleName().equals(targetName)) {

                final Intent intent = new Intent(this, UnLockFinishActivity.class);
                intent.putExtra("from", "deskop");
                // Passes on the caller's ad position, or 9 when the extra is absent, and the freed size.
                intent.putExtra("AD_POSITION", getIntent().getIntExtra("AD_POSITION",9));
                intent.putExtra("size", getIntent().getStringExtra("size"));
                startActivity(intent);
                finish();
            }  else {
                startActivity(new Intent(this, MainActivity.class));
                finish();
            }
        }else if("".equals(fromSource)){
            startActivity(new Intent(this, MainActivity.class));
            finish();
        }else {
            // Every other source, an absent extra included, is counted as an app icon launch.
            recordEntry("entry_startup_activity_appicon_count");
            startActivity(new Intent(this, MainActivity.class));
            finish();
        }
    }

    /**
     * Sends a Umeng event named by the argument, with the device country as its only attribute.
     */
    private void recordEntry(String what) {
        if (null == locationInfo) {
            locationInfo = new LocationInfoBean(this);
        }

        HashMap<String, String> map = new HashMap<String, String>();
        map.put("country", locationInfo.getCountry());
        MobclickAgent.onEvent(this, what, map);
    }

    /**
     * Posted one second after creation by initServicesAndAds, and holds the activity weakly, so it
     * does nothing once the activity is gone or finishing. With ads disabled it forwards at once.
     * With ads enabled it asks AdCacheService to show slot 10 and forwards itself only when showAd
     * returns false; otherwise SplashAdListener.onAdClosed does the forwarding.
     */
    class LaunchRunnable implements Runnable {
        WeakReference<GuideActivity> activityRef = null;

        public LaunchRunnable(GuideActivity activity) {
            activityRef = new WeakReference<>(activity);
        }


        @Override
        public void run() {
            if (null != activityRef
                    && null != activityRef.get()
                    && !activityRef.get().isFinishing()) {
                    if (!PrefsUtil.isAdEnabled(activityRef.get())) {
                        startTargetActivity();
                    } else if (!AdCacheService.showAd(
                            10,
                            getApplicationContext(),
                            new SplashAdListener(this))) {
                        startTargetActivity();
                    }
            }
        }
    }

    /**
     * Gets the splash ad of slot 10 that LaunchRunnable asked for; when the ad is closed, the
     * activity forwards as it would have without an ad.
     */
    class SplashAdListener implements AdCacheService.AdListener {
        /**
         * Kept so the listener reaches the activity through the runnable's WeakReference at close
         * time instead of holding the activity itself.
         */
        private final LaunchRunnable launchRunnable;

        SplashAdListener(LaunchRunnable launchRunnable) {
            this.launchRunnable = launchRunnable;
        }

        /**
         * Loading needs no action; forwarding waits until the ad is closed.
         */
        @Override
        public void onAdLoaded(int slot) {
        }

        @Override
        public void onAdClosed(int slot) {
            // When the activity has been collected or is already finishing, the close is ignored
            // and no screen is started.
            GuideActivity activity = launchRunnable.activityRef.get();
            if (activity != null && !activity.isFinishing()) {
                activity.startTargetActivity();
            }
        }
    }

    /**
     * Sets the application's launch counter to 1 before starting the support service, then starts
     * the local service. It then begins caching the slot 10 ad, creates the shortcut when the
     * feature switch allows it, and schedules LaunchRunnable.
     */
    private void initServicesAndAds() {
        final Intent intent = new Intent(this, QuicklyCleanSupportService.class);
        QuicklyCleanApplication.launchCount = 1;
        startService(intent);

        startService(new Intent(this, QuicklyCleanLocalService.class));

        AdCacheService.startCache(10);

        if (FeatureSwitches.shouldCreateShortcut(this)) {
            PrefsUtil.createShortcut(this);
        }

        // The Handler is bound to the main looper because this runs from onCreate. The one-second
        // delay gives the slot 10 cache started above that long before showAd is called.
        new Handler().postDelayed(new LaunchRunnable(this), 1000L);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // This fixed key and value are what onCreate checks to tell a recreation from a fresh
        // start.
        outState.putString("k78jb3u76en", "jgiu3bgfrtdfg");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the slot 10 cache started in initServicesAndAds, whether or not the ad was shown.
        AdCacheService.stopCache(10);
    }
}
