/*
 * Main screen showing RAM and storage usage, with entries to the junk cleaning, boost, app
 * manager, lock and settings screens, and an ad area. Each onResume on the main thread refreshes
 * both usage gauges and posts RefreshRunnable to fill the ad area with the cached slot 1 ad. It
 * may also open a dialog offering the first feature whose switch is 2 and which is still off, and
 * may enable the lock manager from the lock guide config. The dialog's buttons share onClick with
 * the entry views, and promptType, set by bindPromptContent, tells the apply button which feature
 * to turn on.
 */
package com.valvavan.clean.main;

import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.adjust.sdk.Adjust;
import com.valvavan.clean.R;
import com.valvavan.clean.boost.PhoneBoostActivity;
import com.valvavan.clean.common.BaseActivity;
import com.valvavan.clean.common.LocationInfoBean;
import com.valvavan.clean.common.event.CleanEvent;
import com.valvavan.clean.common.util.MemoryUtils;
import com.valvavan.clean.common.util.PrefsUtil;
import com.valvavan.clean.common.util.StorageUtils;
import com.valvavan.clean.common.view.RLScrollView;
import com.valvavan.clean.junk.JCActivity;
import com.valvavan.clean.lock.LockStartActivity;
import com.valvavan.clean.lock.LockManager;
import com.valvavan.clean.setting.SettingActivity;
import com.valvavan.clean.softwaremanager.UserActivity;
import com.quicklyclean.ads.external.helper.AdHelper;
import com.quicklyclean.ads.internal.bean.AdConfigBean;
import com.quicklyclean.ads.internal.service.AdCacheService;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;

public class MainActivity extends BaseActivity implements View.OnClickListener {
    private static final String tag = MainActivity.class.getSimpleName();
    private ObjectAnimator loadingAnimator;

    private int titleHeight;
    private RelativeLayout titleLayout;

    private RLScrollView rootScroll;

    //内存的文本
    private TextView ramPercentView;
    private TextView ramUsageView;
    //加速的按钮
    private TextView memoryBoostView;
    private TextView garbageCollectionView;
    private TextView softwareManagerView;

    //扫描的根布局
    private RelativeLayout scanClickLayout;
    private LinearLayout mainOptButton;
    //锁锁
    private ImageView openLockView;
    //垃圾的文本
    private TextView garbagePercentView;
    private TextView garbageUsageView;

    LinearLayout advertisementLayout;

    /**
     * A single instance is kept so that onPause can remove exactly the runnable that onResume
     * posted.
     */
    private Runnable refreshRunnable = new RefreshRunnable(this);


    /**
     * Title-less dialog used for the feature prompt; the title feature is requested in the
     * constructor, before any content view is set.
     */
    private static class LoadingDialog extends Dialog {
        private Object extra = null;

        public LoadingDialog(Context context, int theme) {
            super(context, theme);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
    }

    /**
     * Replaced by showPrompt whenever it is null or not showing; onClick closes it and onDestroy
     * dismisses it if still open.
     */
    private LoadingDialog promptDialog;
    /**
     * Starts at 0 and is set by bindPromptContent. Values 1 to 5 select what the apply button
     * enables: 1 lock screen, 2 shortcut, 3 unlock, 4 notification toggle, 5 APK clean.
     */
    private int promptType = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        initViews();
        // The slot 1 cache starts here, before the first onResume posts RefreshRunnable to show
        // it.
        preloadAds();

        // The application sets the same value on start; whichever call sees 0 first stores the
        // time, and later calls leave it unchanged.
        if (0L == AdHelper.getFirstOpenTime(this)) {
            AdHelper.setFirstOpenTime(this, System.currentTimeMillis());
        }

        /*
         * 功能入口统计
         */
        LocationInfoBean locationInfoBean = new LocationInfoBean(this);
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("country", locationInfoBean.getCountry());
        MobclickAgent.onEvent(this, "entry_main_activity_count", map);
    }

    /**
     * Every entry view gets this activity as its click listener, so onClick dispatches on the view
     * id.
     */
    private void initViews() {
        titleLayout = (RelativeLayout) findViewById(R.id.title_layout);
        titleHeight = titleLayout.getHeight();
        rootScroll = (RLScrollView) findViewById(R.id.root_scroll);

        ramPercentView = (TextView) findViewById(R.id.total_anr);
        ramUsageView = (TextView) findViewById(R.id.tv_ram);

        //内存加速
        memoryBoostView = (TextView) findViewById(R.id.tv_memory_boost);
        memoryBoostView.setOnClickListener(this);
        //垃圾回收
        garbageCollectionView = (TextView) findViewById(R.id.tv_garbage_collection);
        garbageCollectionView.setOnClickListener(this);
        //软件管理
        softwareManagerView = (TextView) findViewById(R.id.tv_software_manager);
        softwareManagerView.setOnClickListener(this);

        //锁
        openLockView = (ImageView) findViewById(R.id.open_lock);
        openLockView.setOnClickListener(this);

        //一键清理
        mainOptButton = (LinearLayout) findViewById(R.id.main_opt_btn);
        mainOptButton.setOnClickListener(this);

        //点击整个区域去清理
        scanClickLayout = (RelativeLayout) findViewById(R.id.scan_click_layout);
        scanClickLayout.setOnClickListener(this);

        garbagePercentView = (TextView) findViewById(R.id.total_garbage_percent);
        garbageUsageView = (TextView) findViewById(R.id.total_garbage_show);

        findViewById(R.id.setting_entry).setOnClickListener(this);

        advertisementLayout = (LinearLayout) findViewById(R.id.advertisement);
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * Shows free RAM over total RAM with the free share as a percent, and used storage over total
     * storage with the used share. Example: 1.5 GB free of 4 GB gives 0.375, which is 37.5 and
     * rounds to 38%. A total of 0 makes the float division NaN or Infinity, which Math.round turns
     * into 0 or Integer.MAX_VALUE.
     */
    private void refreshStorageInfo() {
        long totalRam = MemoryUtils.getTotalMemory();
        long freeRam = MemoryUtils.getAvailableMemory(this);

        final String ramText = Formatter.formatFileSize(this, freeRam) + "/" + Formatter.formatFileSize(this, totalRam);
        // The cast to float must come before the division; long division would give 0 whenever
        // free is below total.
        String memPercent = (Math.round(((float) freeRam / totalRam) * 100) + "%");
        ramPercentView.setText(memPercent);
        ramUsageView.setText(ramText);

        /**
         * 获取存储空间-rom
         */
        long totalRom = StorageUtils.getTotalStorage();
        long freeRom = StorageUtils.getFreeStorage();
        final String romText = Formatter.formatFileSize(
                this,
                StorageUtils.getTotalStorage() - StorageUtils.getFreeStorage())
                + "/"
                + Formatter.formatFileSize(
                this, StorageUtils.getTotalStorage());
        // Example: 20 GB used of 32 GB gives 0.625, which is 62.5 and rounds to 63%.
        String garbagePercent = (Math.round(((float) (totalRom - freeRom) / totalRom) * 100) + "%");
        garbagePercentView.setText(garbagePercent);
        garbageUsageView.setText(romText);
    }

    /**
     * Handles the screen's entry views and also the prompt dialog's two buttons, because
     * showPrompt registers this activity on those too. The scan area, the garbage collection entry
     * and the main button all open JCActivity.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.setting_entry:
                startTarget(SettingActivity.class);
                break;
            case R.id.open_lock:
                startTarget(LockStartActivity.class);
                break;
            case R.id.scan_click_layout:
            case R.id.tv_garbage_collection:
                startTarget(JCActivity.class);
                break;
            case R.id.main_opt_btn:
                startTarget(JCActivity.class);
                break;
            case R.id.tv_memory_boost:
                startTarget(PhoneBoostActivity.class);
                break;
            case R.id.tv_software_manager:
                startTarget(UserActivity.class);
                break;
            // Cancelling leaves the feature off, so showPrompt offers it again on the next resume
            // while its switch is still 2.
            case R.id.bt_cancle:
                promptDialog.cancel();
                break;
            case R.id.bt_apply:
                // Turning the chosen feature on makes its condition in showPrompt false, so that
                // prompt is not offered again.
                if (promptType == 1) {
                    // 锁屏开关
                    AdHelper.setLockScreenEnabled(getApplicationContext(), true);
                    LockManager.getInstance().enable(this);
                } else if (promptType == 2) {
                    // 快捷方式
                    PrefsUtil.createShortcut(this);
                    AdHelper.setShortcutEnabled(getApplicationContext(), true);
                } else if (promptType == 3) {
                    AdHelper.setUnlockEnabled(getApplicationContext(), true);
                } else if (promptType == 4) {
                    // 通知栏开关
                    final CleanEvent event = new CleanEvent();
                    event.setEnabled(true);
                    EventBus.getDefault().post(event);
                    AdHelper.setNotificationToggleEnabled(this, true);
                } else if (promptType == 5) {
                    AdHelper.setApkCleanEnabled(getApplicationContext(), true);
                }
                promptDialog.dismiss();
                break;
        }
    }

    /**
     * Tags the start with from "main" and does not finish, so back returns here.
     */
    private void startTarget(Class<?> clazz) {
        final Intent intent = new Intent(this, clazz);
        intent.putExtra("from", "main");
        startActivity(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (Looper.myLooper() == Looper.getMainLooper()) {
            refreshStorageInfo();

            // The runnable goes into the UI thread's queue and runs after this callback returns;
            // onPause removes it if it is still pending.
            advertisementLayout.post(refreshRunnable);

            MobclickAgent.onResume(this);
            MobclickAgent.onPageStart(tag);

            /**
             * adjust 数据统计
             */
            Adjust.onResume();

            showPrompt();

            // Mode 0 leaves the lock manager alone, 1 enables it unconditionally, and any other
            // value enables it only when lock screen is already turned on.
            String lockGuideConfig = AdHelper.getLockGuideConfig(this);
            AdConfigBean configBean = new AdConfigBean(lockGuideConfig);
            if (0 != configBean.mode) {
                if (1 == configBean.mode) {
                    LockManager.getInstance().enable(this);
                } else {
                    if (AdHelper.isLockScreenEnabled(this)) {
                        //  引导首次自动锁屏
                        LockManager.getInstance().enable(this);
                    }
                }
            }
        }
    }

    /**
     * Builds a fresh dialog unless one is already showing, so resumes never stack dialogs. It
     * checks, in the order unlock (3), lock screen (1), APK clean (5), shortcut (2), notification
     * toggle (4), for the first feature whose switch is 2 and which is still off. When none
     * qualifies, contentView stays null and the new dialog is never shown.
     */
    private void showPrompt() {
        if (null == promptDialog || !promptDialog.isShowing()) {
            promptDialog = new LoadingDialog(this, R.style.dialog);
            LayoutInflater inflater = LayoutInflater.from(this);
            View contentView = null;
            if (FeatureSwitches.getUnlockSwitch(getApplicationContext()) == 2 && !AdHelper.isUnlockEnabled(getApplicationContext())) {
                contentView = inflater.inflate(R.layout.diolog, null);
                bindPromptContent(contentView, 3);
            }
            else if (FeatureSwitches.getLockScreenSwitch(getApplicationContext()) == 2 && !AdHelper.isLockScreenEnabled(getApplicationContext())) {
                contentView = inflater.inflate(R.layout.diolog, null);
                bindPromptContent(contentView, 1);
            }
            else if (FeatureSwitches.getApkCleanSwitch(getApplicationContext()) == 2 && !AdHelper.isApkCleanEnabled(getApplicationContext())) {
                contentView = inflater.inflate(R.layout.diolog, null);
                bindPromptContent(contentView, 5);
            } else if (FeatureSwitches.getShortcutSwitch(getApplicationContext()) == 2 && !AdHelper.isShortcutEnabled(getApplicationContext())) {
                contentView = inflater.inflate(R.layout.diolog, null);
                bindPromptContent(contentView, 2);
            }
            // 通知栏开关
            else if (FeatureSwitches.getNotificationToggleSwitch(getApplicationContext()) == 2 && !AdHelper.isNotificationToggleEnabled(getApplicationContext())) {
                contentView = inflater.inflate(R.layout.diolog, null);
                bindPromptContent(contentView, 4);
            }

            if (null != contentView) {
                TextView applyButton = (TextView) contentView.findViewById(R.id.bt_apply);
                ImageView cancelButton = (ImageView) contentView.findViewById(R.id.bt_cancle);
                applyButton.setOnClickListener(this);
                cancelButton.setOnClickListener(this);
                promptDialog.setContentView(contentView);
                promptDialog.getWindow().setWindowAnimations(R.style.mystyle);
                promptDialog.show();

                WindowManager.LayoutParams p = promptDialog.getWindow().getAttributes();
                // Example: at density 2.0, 290 dp gives 580.5, which becomes 580 px.
                p.width = dpToPx(290);
                promptDialog.getWindow().setAttributes(p);
            }
        }
    }


    /**
     * The parameter shadows the field, hence this.promptType. Types 2 to 5 replace the layout's
     * texts, and type 2 also its icon; type 1 keeps the layout's own content. Values outside 1 to
     * 5 leave the field unchanged.
     */
    private void bindPromptContent(View contentView, int promptType) {
        ImageView icon = (ImageView) contentView.findViewById(R.id.dio_del);
        TextView topText = (TextView) contentView.findViewById(R.id.tv_top);
        TextView belowText = (TextView) contentView.findViewById(R.id.tv_below);
        switch (promptType) {
            case 1:
                this.promptType = 1;
                break;
            case 2:
                this.promptType = 2;
                icon.setImageResource(R.drawable.quickicon);
                topText.setText(R.string.setting_shortcut_title);
                belowText.setText(R.string.setting_enable_shortcut_desc);
                break;
            case 3:
                this.promptType = 3;
                topText.setText(R.string.setting_unlock_title);
                belowText.setText(R.string.setting_enable_unlock_desc2);
                break;
            case 4:                 // 通知栏开关
                this.promptType = 4;
                topText.setText(R.string.setting_notification_toggle_title);
                belowText.setText(R.string.setting_notification_toggle);
                break;
            case 5:
                this.promptType = 5;
                topText.setText(R.string.setting_apkclean_title);
                belowText.setText(R.string.setting_enable_apkclean_desc);
                break;
        }
    }

    public int dpToPx(int dp) {
        float density = getResources().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds to nearest: 3 dp at density 1.5 is 4.5, which becomes
        // 5 rather than 4.
        return (int) (dp * density + 0.5f);
    }

    private void preloadAds() {
        // Slot 1 is the cache that RefreshRunnable shows and that onDestroy stops.
        AdCacheService.startCache(1);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (null != loadingAnimator
                && loadingAnimator.isStarted()) {
            loadingAnimator.cancel();
        }

        // Drops a refresh still queued from onResume, so no ad is placed while the screen is
        // paused.
        advertisementLayout.removeCallbacks(refreshRunnable);
        MobclickAgent.onPause(this);
        MobclickAgent.onPageEnd(tag);

        /**
         * adjust 数据统计
         */
        Adjust.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AdCacheService.stopCache(1);
        // A dialog still showing when its activity is destroyed leaks its window, so it is
        // dismissed here.
        if (promptDialog != null && promptDialog.isShowing()) {
            promptDialog.dismiss();
        }
    }

    /**
     * Fills the advertisement area with the slot 1 ad that preloadAds cached. The activity is held
     * weakly, like GuideActivity.LaunchRunnable.
     */
    static class RefreshRunnable implements Runnable {
        private final WeakReference<MainActivity> activityRef;

        RefreshRunnable(MainActivity activity) {
            activityRef = new WeakReference<MainActivity>(activity);
        }

        @Override
        public void run() {
            MainActivity activity = activityRef.get();
            // Skips the ad once the activity is collected or finishing.
            if (activity != null && !activity.isFinishing()) {
                AdCacheService.showAd(1, activity.advertisementLayout);
            }
        }
    }
}
