/*
 * Shows a full-screen lock overlay that is added straight to the WindowManager; the class is a
 * plain object, not an Activity. The overlay holds a clock, the battery level, three shortcut
 * buttons and ad slot 7. The first showLockScreen call builds one static instance with a two-page
 * ViewPager whose second page is the lock view. Each show adds the pager to the window, registers
 * a time and battery receiver, and shows the ad. Swiping to the empty page, finishing the slide
 * gesture or tapping a shortcut calls removeFromWindow, which undoes those steps.
 */
package com.valvavan.clean.lock;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.os.BatteryManager;
import android.os.Build;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.valvavan.clean.R;
import com.valvavan.clean.boost.PhoneBoostActivity;
import com.valvavan.clean.common.LocationInfoBean;
import com.valvavan.clean.junk.JCActivity;
import com.valvavan.clean.lock.view.MySildingLayout;
import com.valvavan.clean.main.GuideActivity;
import com.valvavan.clean.main.QuicklyCleanApplication;
import com.valvavan.clean.softwaremanager.UserActivity;
import com.quicklyclean.ads.external.helper.AdHelper;
import com.quicklyclean.ads.internal.service.AdCacheService;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public class LockActivity {
    /**
     * Null until the first showLockScreen call, so getInstance can return null.
     */
    public static LockActivity instance;
    Context context;
    /**
     * Updated by onScreenShown only when at least timeout milliseconds have passed since its last
     * value and disabled is false.
     */
    long lastShownTime = 0;
    long resumeTime = 0;
    boolean visible = false;
    boolean disabled = false;
    /**
     * In milliseconds; setupViews sets it from the ad config or falls back to 120 seconds.
     */
    long timeout;
    private static final String tag = LockActivity.class.getSimpleName();
    private LinearLayout rootLayout;
    private View keyguardView;
    private TextView turnOffView;
    private MySildingLayout slidingLayout;
    private WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;
    private TextView hourMinuteText;
    private TextView weekDateText;
    private TextView batteryText;
    /**
     * Static gate checked by showLockScreen before each show; setLockEnabled changes it.
     */
    private static boolean lockEnabled = true;
    private FrameLayout adContainer;
    private View spacePage;
    /**
     * Set true by removeFromWindow and back to false on every showWindow.
     */
    private boolean removed = false;

    public LockActivity(Context context) {
        super();
        this.context = context;
        layoutParams = new WindowManager.LayoutParams();
        // A system-level window type draws over other apps and needs the overlay permission;
        // without it addView in showWindow fails and the failure is swallowed there.
        layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
        // The overlay takes no key focus, so keys such as Back go to the window beneath it.
        layoutParams.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        layoutParams.flags |= WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
        layoutParams.flags |= WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
        layoutParams.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        layoutParams.flags |= WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            layoutParams.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
            layoutParams.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION;
        }
        // FLAG_SECURE keeps the overlay out of screenshots and non-secure displays.
        layoutParams.flags |= WindowManager.LayoutParams.FLAG_SECURE;
        layoutParams.format = PixelFormat.TRANSLUCENT;
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
    }

    /**
     * The context of the first call is kept by the single instance, and the pager is built only
     * once. The show event is logged on every call, even when the lock is turned off.
     */
    public static void showLockScreen(Context context, String from) {
        if (instance == null) {
            instance = new LockActivity(context);
            instance.createPager();
        }
        if (lockEnabled) {
            instance.showWindow();
        }
        LocationInfoBean locationInfoBean = new LocationInfoBean(context);
        HashMap<String, String> map = new HashMap<>();
        map.put("country", locationInfoBean.getCountry());
        MobclickAgent.onEvent(context, "lock_activity_show_lock_count", map);
    }

    /**
     * Turning the lock off also removes a visible overlay. The try absorbs the
     * NullPointerException thrown when no instance was ever created.
     */
    public static void setLockEnabled(boolean enabled) {
        lockEnabled = enabled;
        if (!lockEnabled) {
            try {
                LockActivity.getInstance().removeFromWindow();
            } catch (Exception e) {

            }
        }
    }

    public static LockActivity getInstance() {
        return instance;
    }

    /**
     * setupViews and inflateSpacePage must run before the adapter is made, because it stores
     * keyguardView and spacePage. Starting on item 1 opens the lock page, with the empty page to
     * its left.
     */
    public void createPager() {
        LayoutInflater inflater = LayoutInflater.from(context);
        rootLayout = (LinearLayout) inflater.inflate(R.layout.layout_viewpagers, null);
        ViewPager viewPager = (ViewPager) rootLayout.findViewById(R.id.container);
        setupViews();
        inflateSpacePage();
        PageChangeListener listener = new PageChangeListener(this, viewPager);
        viewPager.addOnPageChangeListener(listener);
        viewPager.setAdapter(new LockPagerAdapter(keyguardView, spacePage));
        viewPager.setCurrentItem(1);
    }

    private void inflateSpacePage() {
        LayoutInflater inflater = LayoutInflater.from(context);
        spacePage = inflater.inflate(R.layout.item_lock_space_page, null);
    }

    /**
     * windowManager is first set here, so removeFromWindow before any show reaches a null manager;
     * its try catches that.
     */
    public void showWindow() {
        windowManager = (WindowManager) context.getApplicationContext()
                .getSystemService(Context.WINDOW_SERVICE);
        // Started at each show and stopped in removeFromWindow; the same slot id 7 is used for
        // registerListener and showAd.
        AdCacheService.startCache(7);
        try {
            // If addView throws, for example because the view is already added or the permission
            // is missing, onScreenShown is skipped. In that case no second receiver or ad listener
            // is registered.
            windowManager.addView(rootLayout, layoutParams);
            onScreenShown();
        } catch (Exception e) {

        }
        // Reset even when addView failed.
        removed = false;
        LocationInfoBean locationInfoBean = new LocationInfoBean(QuicklyCleanApplication.appContext);
        HashMap<String, String> map = new HashMap<>();
        map.put("country", locationInfoBean.getCountry());
        MobclickAgent.onEvent(QuicklyCleanApplication.appContext, "entry_lock_activity_count", map);
    }

    private View inflateKeyguard(int resourceId) {
        LayoutInflater inflater = LayoutInflater.from(context);
        keyguardView = inflater.inflate(resourceId, null);
        return keyguardView;
    }

    public View findView(int resourceId) {
        return keyguardView.findViewById(resourceId);
    }

    /**
     * The ad config timeout for slot 4 is given in seconds; a value of 30 gives 30000 ms, while 0
     * or less keeps 120000 ms.
     */
    protected void setupViews() {
        inflateKeyguard(R.layout.activity_keyguard);
        timeout = 120 * 1000;
        long timeoutSeconds = AdHelper.getTimeoutSeconds(context, 4);
        if (timeoutSeconds > 0) {
            timeout = timeoutSeconds * 1000;
        }
        hourMinuteText = (TextView) findView(R.id.hour_minute);
        // The first time fill is queued on the view and runs once the view is attached to a
        // window.
        hourMinuteText.post(new TimeRefreshRunnable(this));
        weekDateText = (TextView) findView(R.id.week_monthday);
        batteryText = (TextView) findView(R.id.battery);
        adContainer = (FrameLayout) findView(R.id.advertisement);
        slidingLayout = (MySildingLayout) findView(R.id.background);
        findView(R.id.clean).setOnClickListener(new CleanClickListener(this));
        findView(R.id.speed).setOnClickListener(new SpeedClickListener(this));
        findView(R.id.appmanager).setOnClickListener(new AppManagerClickListener(this));
        slidingLayout.setOnSildingFinishListener(new SlidingFinishListener(this));
        // The sliding layout is its own touch listener, so it sees the drag that ends in
        // onSildingFinish.
        slidingLayout.setOnTouchListener(slidingLayout);
        findView(R.id.clean).setOnClickListener(new CleanConfirmClickListener(this));
        findView(R.id.hiding_action).setOnClickListener(new HidingActionClickListener(this));
        findView(R.id.tv_turnoff).setOnClickListener(new TurnOffClickListener(this));
        turnOffView = (TextView) findView(R.id.tv_turnoff);
    }

    /**
     * Runs the full teardown every time, even if the overlay was never added. The failed
     * removeView and the missing receiver are each caught, and the ad cache for slot 7 is stopped.
     */
    public void removeFromWindow() {
        removed = true;
        try {
            windowManager.removeView(rootLayout);
        } catch (Exception e) {

        }
        onScreenHidden();
        AdCacheService.stopCache(7);
    }

    /**
     * onScreenShown hides the turn-off link on every show, so it starts hidden each time.
     */
    public void onHidingActionClick(View v) {
        if (turnOffView.getVisibility() == View.GONE) {
            turnOffView.setVisibility(View.VISIBLE);
        } else {
            turnOffView.setVisibility(View.GONE);
        }
    }

    /**
     * The shortcuts go through GuideActivity with "to" set to the target class's simple name.
     * NEW_TASK is needed because the context need not be an Activity, and CLEAR_TASK replaces any
     * existing task. The overlay is removed afterwards so the launched screen can be seen.
     */
    public void onCleanClick(View v) {
        Intent intent = new Intent(context, GuideActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("from", "lock");
        intent.putExtra("to", JCActivity.class.getSimpleName());
        context.startActivity(intent);
        removeFromWindow();
    }

    public void onSpeedClick(View v) {
        Intent intent = new Intent(context, GuideActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("from", "lock");
        intent.putExtra("to", PhoneBoostActivity.class.getSimpleName());
        context.startActivity(intent);
        removeFromWindow();
    }

    public void onAppManagerClick(View v) {
        Intent intent = new Intent(context, GuideActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("from", "lock");
        intent.putExtra("to", UserActivity.class.getSimpleName());
        context.startActivity(intent);
        removeFromWindow();
    }

    /**
     * Hides the turn-off link and rebuilds the warning dialog on each tap. removeAllViews keeps
     * repeated taps from stacking copies, and both buttons receive the container they close.
     */
    public void onTurnOffClick(View v) {
        onHidingActionClick(null);
        final RelativeLayout dialogContainer = (RelativeLayout) findView(R.id.dialog_container);
        FrameLayout layout = (FrameLayout) findView(R.id.turn_off_warnning_dialog);
        layout.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(context);
        View dialogLayout = inflater.inflate(R.layout.activity_turn_off, null);
        layout.addView(dialogLayout);
        dialogLayout.findViewById(R.id.tv_disable).setOnClickListener(new DisableClickListener(this, dialogContainer));
        dialogLayout.findViewById(R.id.ll_not_now).setOnClickListener(new NotNowClickListener(this, dialogContainer));
        dialogContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Reached only after addView succeeds, so each receiver registration here is paired with the
     * unregister in onScreenHidden.
     */
    protected void onScreenShown() {
        MobclickAgent.onPageStart(tag);
        MobclickAgent.onResume(context);
        updateTime(null);
        turnOffView.setVisibility(View.GONE);
        visible = true;
        resumeTime = System.currentTimeMillis();
        // With a timeout of 120000 and lastShownTime 0, the first show sets it; a show 60 seconds
        // later leaves it unchanged.
        if (resumeTime - lastShownTime >= timeout && !disabled) {
            lastShownTime = System.currentTimeMillis();
        }

        Tracker tracker = QuicklyCleanApplication.instance.getTracker();
        tracker.setScreenName(tag);
        tracker.send(new HitBuilders.ScreenViewBuilder().build());

        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_BATTERY_CHANGED);
        filter.addAction(Intent.ACTION_TIME_TICK);
        filter.addAction("com.deep.clean.lite.ACTION_SCREEN_BOOST");
        // ACTION_BATTERY_CHANGED is sticky, so registering delivers the last battery intent at
        // once and fills the battery text right away.
        context.registerReceiver(screenReceiver, filter);
        // A new listener is registered on each show; AdLoadCallback acts only while visible is
        // true.
        AdCacheService.getInstance().registerListener(7, new AdLoadCallback(this));
        AdCacheService.showAd(7, adContainer);
    }

    /**
     * A single receiver object is kept so that unregisterReceiver matches the instance that was
     * registered.
     */
    private BroadcastReceiver screenReceiver = new ScreenReceiver(this);

    /**
     * unregisterReceiver throws when the receiver is not registered, as after a failed show; the
     * catch absorbs that.
     */
    protected void onScreenHidden() {
        MobclickAgent.onPageEnd(tag);
        MobclickAgent.onPause(context);
        try {
            context.unregisterReceiver(screenReceiver);
        } catch (Exception e) {

        }
        visible = false;
    }

    public void updateBattery(Intent intent) {
        // The raw EXTRA_LEVEL value is shown with a percent sign, or 0 when the extra is missing.
        int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);

        batteryText.setText(level + "%");
    }

    /**
     * The intent is not read; both texts come from the current clock.
     */
    public void updateTime(Intent intent) {
        Locale locale = Locale.getDefault();
        if (null == locale)
            locale = Locale.ENGLISH;

        // A 24-hour "HH:mm" time, then a short weekday name followed by a two-digit month and day.
        SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm", locale);
        Date current = new Date(System.currentTimeMillis());
        String str = timeFormat.format(current);

        hourMinuteText.setText(str);
        SimpleDateFormat weekDateFormat = new SimpleDateFormat("E MM/dd", locale);
        str = weekDateFormat.format(current);
        weekDateText.setText(str);
    }

    static class TimeRefreshRunnable implements Runnable {
        private final LockActivity activity;

        TimeRefreshRunnable(LockActivity activity) {
            this.activity = activity;
        }

        @Override
        public void run() {
            activity.updateTime(null);
        }
    }

    static class CleanClickListener implements View.OnClickListener {
        private final LockActivity activity;

        CleanClickListener(LockActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            activity.onCleanClick(v);
        }
    }

    /**
     * Replaces CleanClickListener on the same button, with the same action.
     */
    static class CleanConfirmClickListener implements View.OnClickListener {
        private final LockActivity activity;

        CleanConfirmClickListener(LockActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            activity.onCleanClick(v);
        }
    }

    static class SpeedClickListener implements View.OnClickListener {
        private final LockActivity activity;

        SpeedClickListener(LockActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            activity.onSpeedClick(v);
        }
    }

    static class AppManagerClickListener implements View.OnClickListener {
        private final LockActivity activity;

        AppManagerClickListener(LockActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            activity.onAppManagerClick(v);
        }
    }

    static class HidingActionClickListener implements View.OnClickListener {
        private final LockActivity activity;

        HidingActionClickListener(LockActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            activity.onHidingActionClick(v);
        }
    }

    static class TurnOffClickListener implements View.OnClickListener {
        private final LockActivity activity;

        TurnOffClickListener(LockActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            activity.onTurnOffClick(v);
        }
    }

    /**
     * Stores the lock as off, hides the dialog and removes the overlay.
     */
    static class DisableClickListener implements View.OnClickListener {
        private final LockActivity activity;
        private final View dialogContainer;

        DisableClickListener(LockActivity activity, View dialogContainer) {
            this.activity = activity;
            this.dialogContainer = dialogContainer;
        }

        @Override
        public void onClick(View v) {
            AdHelper.setLockScreenEnabled(activity.context, false);
            dialogContainer.setVisibility(View.GONE);
            activity.removeFromWindow();
        }
    }

    static class NotNowClickListener implements View.OnClickListener {
        private final LockActivity activity;
        private final View dialogContainer;

        NotNowClickListener(LockActivity activity, View dialogContainer) {
            this.activity = activity;
            this.dialogContainer = dialogContainer;
        }

        @Override
        public void onClick(View v) {
            dialogContainer.setVisibility(View.GONE);
        }
    }

    static class SlidingFinishListener implements MySildingLayout.OnSildingFinishListener {
        private final LockActivity activity;

        SlidingFinishListener(LockActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onSildingFinish() {
            activity.removeFromWindow();
        }
    }

    /**
     * Selecting the empty page 0 unlocks; the pager goes back to the lock page for the next show.
     */
    static class PageChangeListener extends ViewPager.SimpleOnPageChangeListener {
        private final LockActivity activity;
        private final ViewPager viewPager;

        PageChangeListener(LockActivity activity, ViewPager viewPager) {
            this.activity = activity;
            this.viewPager = viewPager;
        }

        @Override
        public void onPageSelected(int position) {
            if (position == 0) {
                activity.removeFromWindow();
                // Jumping back without animation means the next addView opens on the lock page.
                viewPager.setCurrentItem(1, false);
            }
        }
    }

    /**
     * Page 0 is the empty page, page 1 the lock screen.
     */
    static class LockPagerAdapter extends PagerAdapter {
        private final View[] pages;

        LockPagerAdapter(View keyguardView, View spacePage) {
            pages = new View[]{spacePage, keyguardView};
        }

        @Override
        public int getCount() {
            return pages.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page object is its own view, so identity is the match.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The same two views are reused; destroyItem removes a view before it can be added
            // again, so it never sits in two parents.
            container.addView(pages[position]);
            return pages[position];
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }

    static class ScreenReceiver extends BroadcastReceiver {
        private final LockActivity activity;

        ScreenReceiver(LockActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Only battery and time-tick broadcasts change the screen; other actions do nothing.
            if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
                activity.updateBattery(intent);
            } else if (Intent.ACTION_TIME_TICK.equals(intent.getAction())) {
                activity.updateTime(intent);
            }
        }
    }

    /**
     * A slot 7 ad that loads while the overlay shows is put into its container.
     */
    static class AdLoadCallback implements AdCacheService.AdListener {
        private final LockActivity activity;

        AdLoadCallback(LockActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onAdLoaded(int slot) {
            // An ad that loads while the overlay is hidden is not placed.
            if (activity.visible) {
                AdCacheService.showAd(slot, activity.adContainer);
            }
        }

        @Override
        public void onAdClosed(int slot) {
            // Empties the container for any slot that reports closed.
            activity.adContainer.removeAllViews();
        }
    }
}
