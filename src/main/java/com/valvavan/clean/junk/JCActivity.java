/*
 * Runs the junk scan screen. It fills five groups (app cache, obsolete APKs, residual files, ad
 * cache and memory boost) from EventBus scan events, animates a radar while they arrive, then
 * shows a result fragment and cleans what is checked. The subscribers turn each event into a
 * Message for UiHandler, which appends items to junkList and keeps junkSize, all on the main
 * thread. Each ScanStepEvent sets one of five static done flags. Once all five are set, or after
 * 15 s, message 6 shows the result, and ScanState.scanning makes that happen once per scan. A
 * clean click slides the result box away and runs cleanJunk, and five seconds later the finish
 * screen opens through FinishIntentEvent.
 */
package com.valvavan.clean.junk;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.FragmentManager;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Debug;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.valvavan.clean.R;
import com.valvavan.clean.common.BaseActivity;
import com.valvavan.clean.common.LocationInfoBean;
import com.valvavan.clean.common.PowerAccessibilityService;
import com.valvavan.clean.common.QuicklyCleanLocalService;
import com.valvavan.clean.common.bean.RunningProcessBean;
import com.valvavan.clean.common.event.ProcessInfoEvent;
import com.valvavan.clean.common.event.ScanResultEvent;
import com.valvavan.clean.common.event.ScanStepEvent;
import com.valvavan.clean.common.event.ScanTextEvent;
import com.valvavan.clean.common.util.AppUtils;
import com.valvavan.clean.common.util.CleanConfig;
import com.valvavan.clean.common.util.PrefsUtil;
import com.valvavan.clean.common.util.ProcessWhitelist;
import com.valvavan.clean.junk.model.BaseJunk;
import com.valvavan.clean.junk.model.JunkEvent;
import com.valvavan.clean.junk.model.JunkGroup;
import com.valvavan.clean.junk.model.JunkGroupInfo;
import com.valvavan.clean.junk.model.JunkItem;
import com.valvavan.clean.junk.model.JunkSizeEvent;
import com.valvavan.clean.junk.model.MemoryEvent;
import com.valvavan.clean.junk.model.ProcessItem;
import com.valvavan.clean.junk.model.ResultReadyEvent;
import com.valvavan.clean.main.MainActivity;
import com.valvavan.clean.main.QuicklyCleanApplication;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Acts as the click listener of the bottom button, the title bar and the bottom clean bar wired in
 * initViews; onClick tells them apart by view id.
 */
public class JCActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Screen name given to the analytics page start/end calls and the tracker in onResume and
     * onPause.
     */
    private static final String pageName = JCActivity.class.getSimpleName();
    /**
     * Static so the static startFinishActivity can pass it along. Because it outlives an instance,
     * onCreate resets it first. The values "toolbar", "lock" and "deskop" make back and the title
     * bar return to MainActivity.
     */
    private static String sourceFrom = null;

    /**
     * Shown by RadarStartRunnable only while a scan runs, and hidden again by every
     * animateRadarScale call.
     */
    ImageView junkCatchImage;

    /**
     * Runs scanAnimation from initViews onward; once the result is shown, RadarAnimationListener
     * fades it out on the animation's next repeat.
     */
    private View radarView;

    private View radarArcView;

    /**
     * Stays null until showResultFragment looks it up, so updateBottomText checks for null before
     * it copies any size text.
     */
    View bottomButton;

    //下方size展示区域
    private LinearLayout junkSizeLayout;

    /**
     * Made visible only when animateRadarScale gets showCount true, and hidden again by the clean
     * click and startScanAnimations.
     */
    private LinearLayout junkCatchCount;
    /**
     * Starts GONE; revealResultBox slides it up into view and finishScanAnimation slides it back
     * down by its own height.
     */
    LinearLayout resultBox;

    /**
     * Holds only the number of the size; unitText holds its unit. FinishIntentEvent joins the two
     * into the "size" extra.
     */
    private TextView junkSizeText;
    private TextView unitText;
    private TextView scanFinishSizeText;

    private RelativeLayout radarLayout;
    private ImageView cleanScanImage;

    private Animation scanAnimation;

    private QuicklyCleanApplication app;

    /**
     * When true, process results are ignored, the same as once CleanConfig.dataReady is set.
     */
    private Boolean disabled = false;
    private Boolean itemAdded = false;
    private Boolean scanFinished;

    /**
     * Set in onDestroy. Text events, scan results and the 15 s fallback check it so they touch no
     * views after destruction.
     */
    private boolean stopped;

    /**
     * Lazily filled by getDisplayMetric with four boxed values read from the default display.
     */
    private Map<String, Object> displayMetricsCache;

    public static List<String> cleanablePaths = new ArrayList<>();

    public static List<String> cachePaths = new ArrayList<>();

    public static List<String> protectedPaths = new ArrayList<>();

    /**
     * Supplies the storage roots that isAppDataPath checks residual paths against.
     */
    private ProcessWhitelist storageManager;

    /**
     * Keeps the path list of the last app-cache result received.
     */
    private List pendingPaths;

    /**
     * Created once, by the first showResultFragment, and then attached to the radar's looping
     * animation.
     */
    private RadarAnimationListener radarAnimationListener;

    boolean memoryEventReceived;

    boolean scanFlag;

    static int counter = 0;

    /**
     * Running total in bytes. UiHandler.addItem raises it, PackageRemovedReceiver lowers it, and
     * message 1 replaces it, which cleanJunk uses to show the cleaned amount.
     */
    public long junkSize;

    /**
     * Step ids compared with ScanStepEvent.getStep(). STEP_CLIP_DONE is posted by
     * ScanThreadRunnable after the process list.
     */
    private static final int STEP_CLIP_DONE = 1;
    public static final int STEP_CACHE_DONE = 2;
    public static final int STEP_APK_DONE = 3;
    public static final int STEP_RESIDUAL_DONE = 4;
    public static final int STEP_AD_DONE = 5;

    /**
     * Static so applyScanFlags can preset them. The scan counts as done only when all five are
     * true, checked again on every step.
     */
    public static boolean clipboardDone;
    public static boolean cacheDone;
    public static boolean apkDone;
    public static boolean residualDone;
    public static boolean adDone;

    /**
     * When true, showResultFragment leaves the application's list and start time untouched.
     */
    private boolean silent;

    private PackageRemovedReceiver packageReceiver;

    /**
     * Registered with PowerAccessibilityService in onCreate and unregistered in onDestroy, so it
     * lives exactly as long as this activity.
     */
    private BroadcastReceiver accessibilityReceiver = new ScanStatusReceiver(this);
    private UiHandler uiHandler;

    /**
     * When true, showResultFragment clears the application's list instead of publishing junkList.
     */
    private boolean cancelled;

    /**
     * Read from intent extras in onCreate; each is 0 when its extra is absent.
     */
    private int fromDeviceInfo, fromWarning, toMain;

    /**
     * Supplies the country sent with the analytics events on entry and on the clean click.
     */
    private LocationInfoBean locationInfo;

    /**
     * Always five JunkGroups in a fixed order: 0 app cache, 1 obsolete APKs, 2 residual, 3 ad
     * cache, 4 memory boost. UiHandler, cleanJunk and showResultFragment index it directly.
     */
    ArrayList<BaseJunk> junkList = new ArrayList<BaseJunk>();

    /**
     * Null until showResultFragment runs, so refreshResult does nothing during the scan.
     */
    private JCResultFragment resultFragment;

    /**
     * Parsed once, when the class loads, from a string resource read through the application
     * context, so the application must exist before this class is first used.
     */
    private static final int mainColor = Color
            .parseColor(QuicklyCleanApplication.getAppContext().getString(R.string.main_color));

    private static final int orangeColor = Color
            .parseColor(QuicklyCleanApplication.getAppContext().getString(R.string.main_orange));

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order below matters. The groups and EventBus registration come before applyScanFlags
        // starts the scan threads, and initViews comes before them too, because UiHandler's
        // messages write into junkList and the views.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_junk_clear);
        // Clears the value left by an earlier instance before the new intent's "from" is read.
        sourceFrom = null;
        if (getIntent() != null) {
            sourceFrom = getIntent().getStringExtra("from");
        }
        locationInfo = new LocationInfoBean(this);
        app = (QuicklyCleanApplication) getApplication();
        uiHandler = new UiHandler(this);

        PowerAccessibilityService.register(this, accessibilityReceiver);

        fromDeviceInfo = getIntent().getIntExtra("fromDeviceInfo", 0);
        fromWarning = getIntent().getIntExtra("fromWarning", 0);
        toMain = getIntent().getIntExtra("tomain", 0);

        // Builds the five empty groups before any scan message can index junkList.
        initJunkGroups();
        storageManager = new ProcessWhitelist(this);
        // EventBus throws if the same subscriber registers twice, hence the check (onResume does
        // the same).
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        // ACTION_PACKAGE_REMOVED carries a package: URI, so the filter must name the "package"
        // scheme or no broadcast matches.
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        filter.addDataScheme("package");
        packageReceiver = new PackageRemovedReceiver();
        registerReceiver(packageReceiver, filter);
        // Opening from the toolbar records the time in the "config" preferences under
        // notify_optimize_tip_time.
        if ("toolbar".equals(sourceFrom)) {
            PrefsUtil.putValue(this, "config", "notify_optimize_tip_time", System.currentTimeMillis());
        }

        Map<String, String> map = new HashMap<String, String>();
        map.put("country", locationInfo.getCountry());
        MobclickAgent.onEvent(this, "entry_jc_activity_count", map);

        initViews();

        // Example: selections {true, true, false, true, true} count 4, so a scan runs with every
        // flag preset but apkDone, and only STEP_APK_DONE is still needed.
        long lastScanTime = PrefsUtil.getLastScanTime(this);
        int count = 0;
        // 1000 * 60 * 5 is 300000 ms. Within that window the previous selections, if any, are
        // reused. If all five are set, the scan is skipped and the finish screen opens directly.
        if (System.currentTimeMillis() - lastScanTime < 1000 * 60 * 5 && JCResultFragment.selections != null) {
            //最后一次扫描在5分钟以内时沿用上次的扫描状态
            if (JCResultFragment.selections != null) {
                // Counts the groups that the last clean emptied whole.
                for (int i = 0; i < JCResultFragment.selections.length; i++) {
                    if (JCResultFragment.selections[i]) {
                        count++;
                    }
                }
                // All five cleaned: the finish screen is requested without scanning. The event is
                // handled here at once, because its subscriber uses EventBus's default posting
                // mode.
                if (count == 5) {
                    startFinishActivity(true);
                    finish();
                } else {
                    // The service starts next to the process scan that applyScanFlags launches.
                    startService(new Intent(this, QuicklyCleanLocalService.class));
                    applyScanFlags(JCResultFragment.selections);
                }
            }
        } else {
            // Outside the window, or with none kept, stale selections are dropped and every step
            // starts as not done.
            JCResultFragment.selections = null;
            startService(new Intent(this, QuicklyCleanLocalService.class));
            applyScanFlags(null);
        }

    }

    /**
     * Static, so callers need no activity reference. The open JCActivity receives the event and
     * starts the screen; with none registered, nothing opens.
     */
    public static void startFinishActivity(boolean isJustCleaned) {
        EventBus.getDefault().post(new FinishIntentEvent(JCFinishActivity.class, isJustCleaned, sourceFrom));
    }

    /**
     * Only ever called once, from onCreate, after setContentView.
     */
    private void initViews() {
        resultBox = (LinearLayout) findViewById(R.id.jc_result_box);
        resultBox.setVisibility(View.GONE);
        radarLayout = (RelativeLayout) findViewById(R.id.rl_radar_layout);
        junkCatchCount = (LinearLayout) findViewById(R.id.junk_catch_count);
        junkCatchImage = (ImageView) findViewById(R.id.junk_catch);
        // The catch picture gets its drawable here but stays hidden until RadarStartRunnable shows
        // it.
        junkCatchImage.setBackgroundResource(R.drawable.junk_catch);
        scanFinishSizeText = (TextView) findViewById(R.id.scan_finish_catch_kb);
        cleanScanImage = (ImageView) findViewById(R.id.clean_scan_img);
        junkSizeLayout = (LinearLayout) findViewById(R.id.junk_size_layout);
        findViewById(R.id.junk_clear_bottom_button).setOnClickListener(this);
        findViewById(R.id.ll_title).setOnClickListener(this);
        findViewById(R.id.ll_clean_bottom).setOnClickListener(this);
        junkSizeText = (TextView) findViewById(R.id.junk_size_text);
        unitText = (TextView) findViewById(R.id.unit);
        radarView = findViewById(R.id.radar);
        radarArcView = findViewById(R.id.radar_arc);
        scanAnimation = AnimationUtils.loadAnimation(this, R.anim.junk_scan_f);
        radarView.startAnimation(scanAnimation);
        // The stars stay hidden until the clean click starts their animation in
        // startScanAnimations.
        findViewById(R.id.stars).setVisibility(View.GONE);
        // Shows the arc and catch picture one second in, if the scan is still running by then.
        scheduleRadarStart();
        // The scan fragment holds R.id.content until showResultFragment replaces it.
        JCScanFragment scanFragment = new JCScanFragment();
        // The scan fragment shares junkList itself, so items added by UiHandler appear in it.
        scanFragment.setData(junkList);
        getFragmentManager().beginTransaction().replace(R.id.content, scanFragment).commit();
    }


    public void scheduleRadarStart() {
        // new Handler() binds to the calling thread's looper, which is the main thread when
        // initViews calls it.
        new Handler().postDelayed(new RadarStartRunnable(this), 1000);
    }

    /**
     * Seeds an ArrayList with its first item, so showResultFragment can open a per-type bucket in
     * one call.
     */
    private final class JunkBucket extends ArrayList<BaseJunk> {

        private JunkBucket(BaseJunk junk) {
            add(junk);
        }
    }


    /**
     * Runs on the clean click. The result box slides down by its height over 300 ms and then
     * cleanJunk runs, while the spinners start and the radar returns to full size at its original
     * place.
     */
    public void finishScanAnimation() {
        findViewById(R.id.tv_tip).setVisibility(View.VISIBLE);
        animateWithEndAction(resultBox
                        .animate()
                        .translationYBy(
                                getResources().getDimension(R.dimen.jc_result_box_height))
                        .setDuration(300),
                new FinishScanRunnable(this));
        startScanAnimations();
        animateRadarScale(1f, 0, false);
    }

    /**
     * The scale and translation animations always start from 1, whatever the current values are. y
     * is a divisor of the screen height: 0 gives no shift, and -4 on a 1920 px screen gives -480
     * px, a quarter of the height upward.
     */
    public void animateRadarScale(float scale, float y, boolean showCount) {
        // heightPixels is stored as an Integer, so the cast unboxes it.
        int height = (int) getDisplayMetric("heightPixels");
        radarArcView.setVisibility(View.INVISIBLE);
        junkCatchImage.setVisibility(View.INVISIBLE);
        if (showCount) {
            junkCatchCount.setVisibility(View.VISIBLE);
        } else {
            junkCatchCount.setVisibility(View.INVISIBLE);
        }
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(ObjectAnimator.ofFloat(radarLayout, "scaleX", 1f, scale),
                ObjectAnimator.ofFloat(radarLayout, "scaleY", 1f, scale),
                ObjectAnimator.ofFloat(radarLayout, "translationY", 1f,
                        y == 0 ? 0 : (float) height / y));
        // All three animators share this 300 ms duration and run together.
        animatorSet.setDuration(300);
        animatorSet.start();
        junkSizeLayout.setVisibility(View.INVISIBLE);
    }


    /**
     * Fills the cache with four metrics on first use and returns the boxed value for the key. An
     * unknown key drops and rebuilds the cache, but null is still returned.
     */
    public Object getDisplayMetric(String key) {
        if (displayMetricsCache == null) {
            displayMetricsCache = new HashMap<String, Object>();
            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            displayMetricsCache.put("widthPixels", dm.widthPixels);
            displayMetricsCache.put("heightPixels", dm.heightPixels);
            displayMetricsCache.put("density", dm.density);
            displayMetricsCache.put("densityDpi", dm.densityDpi);
        }
        Object metric = displayMetricsCache.get(key);
        if (metric == null) {
            displayMetricsCache = null;
            getDisplayMetric(key);
        }
        return metric;
    }

    /**
     * Starts the clean-phase visuals: the scanner ring turns, and the stars shrink from 2.0 to 0.2
     * while they fade in. Each cycle lasts 1500 ms, linear, and repeats forever; the clean image
     * spins once every 800 ms.
     */
    public void startScanAnimations() {
        AnimatorSet animatorSet = new AnimatorSet();
        ObjectAnimator logoRotate = ObjectAnimator.ofFloat(findViewById(R.id.iv_scanner_ring),
                "rotation", 0f, -359f);
        // Animation.INFINITE and Animation.RESTART have the same values as ValueAnimator's
        // constants, so they work on ObjectAnimator.
        logoRotate.setRepeatCount(Animation.INFINITE);
        logoRotate.setRepeatMode(Animation.RESTART);
        //星星的缩放和透明度动画
        ObjectAnimator starsScaleX = ObjectAnimator.ofFloat(findViewById(R.id.stars),
                "scaleX", 2.0f, 0.2f);
        starsScaleX.setRepeatCount(Animation.INFINITE);
        starsScaleX.setRepeatMode(Animation.RESTART);
        ObjectAnimator starsScaleY = ObjectAnimator.ofFloat(findViewById(R.id.stars),
                "scaleY", 2.0f, 0.2f);
        starsScaleY.setRepeatCount(Animation.INFINITE);
        starsScaleY.setRepeatMode(Animation.RESTART);
        ObjectAnimator starsAlpha = ObjectAnimator.ofFloat(findViewById(R.id.stars),
                "alpha", 0.0f, 1.0f);
        starsAlpha.setRepeatCount(Animation.INFINITE);
        starsAlpha.setRepeatMode(Animation.RESTART);
        animatorSet.setInterpolator(new LinearInterpolator());
        animatorSet.setDuration(1500);
        animatorSet.playTogether(logoRotate, starsScaleX, starsScaleY, starsAlpha);
        animatorSet.start();
        // The stars are made visible only after their animation has started.
        findViewById(R.id.stars).setVisibility(View.VISIBLE);
        cleanScanImage.setVisibility(View.VISIBLE);
        junkCatchCount.setVisibility(View.GONE);
        ObjectAnimator cleanRotate = ObjectAnimator.ofFloat(cleanScanImage, "rotation", 0f, 360f);
        cleanRotate.setDuration(800);
        cleanRotate.setInterpolator(new LinearInterpolator());
        cleanRotate.setRepeatMode(Animation.RESTART);
        cleanRotate.setRepeatCount(Animation.INFINITE);
        cleanRotate.start();
    }


    @Override
    public void onBackPressed() {
        // From these entry points, back returns to MainActivity with CLEAR_TOP and "from" set to
        // "onback" instead of to the previous screen.
        if ("toolbar".equals(sourceFrom) || "lock".equals(sourceFrom) || "deskop".equals(sourceFrom)) {
            Intent intent = new Intent(this, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("from", "onback");
            startActivity(intent);
            finish();
        } else {
            super.onBackPressed();
            finish();
        }
    }

    /**
     * Called once from onCreate. It empties junkList and rebuilds the five groups in the order the
     * rest of the class indexes, each checked and sized 0.
     */
    private void initJunkGroups() {
        junkList.clear();

        // Cleared here. ScanThreadRunnable's constructor sets it again when the scan starts.
        ScanState.scanning = false;

        JunkGroup group = new JunkGroup();
        JunkGroupInfo groupInfo = new JunkGroupInfo();
        groupInfo.titleRes = R.string.cache_junk;
        groupInfo.size = 0;
        group.setInfo(groupInfo);
        group.setChecked(true);
        group.refresh();
        junkList.add(group);

        group = new JunkGroup();
        groupInfo = new JunkGroupInfo();
        groupInfo.titleRes = R.string.obsolete_apks;
        groupInfo.size = 0;
        group.setInfo(groupInfo);
        group.setChecked(true);
        group.refresh();
        junkList.add(group);

        group = new JunkGroup();
        groupInfo = new JunkGroupInfo();
        groupInfo.titleRes = R.string.redisual_junk_files;
        groupInfo.size = 0;
        group.setInfo(groupInfo);
        group.setChecked(true);
        group.refresh();
        junkList.add(group);

        group = new JunkGroup();
        groupInfo = new JunkGroupInfo();
        groupInfo.titleRes = R.string.ad_cache;
        groupInfo.size = 0;
        group.setInfo(groupInfo);
        group.setChecked(true);
        group.refresh();
        junkList.add(group);


        group = new JunkGroup();
        groupInfo = new JunkGroupInfo();
        groupInfo.titleRes = R.string.memory_boost;
        groupInfo.size = 0;
        group.setInfo(groupInfo);
        group.setChecked(true);
        // The memory-boost mark makes cleanJunk stop these items' processes instead of deleting
        // paths.
        group.markAsMemoryBoost();
        junkList.add(group);
    }

    @Override
    protected void onDestroy() {
        // Pending messages are dropped first, so no queued item or size update reaches the views
        // after this point.
        super.onDestroy();
        uiHandler.removeCallbacksAndMessages(null);
        stopped = true;
        EventBus.getDefault().unregister(this);
        PowerAccessibilityService.unregister(this, accessibilityReceiver);
        // A receiver registered in onCreate must be unregistered, or the activity leaks it.
        unregisterReceiver(packageReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(pageName);
        MobclickAgent.onResume(this);
        Tracker tracker = QuicklyCleanApplication.instance.getTracker();
        tracker.setScreenName(pageName);
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        // Runs on every resume, after the screen has been tracked.
        QuicklyCleanApplication.postRefreshEvent();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(pageName);
        MobclickAgent.onPause(this);
    }

    /**
     * select must hold five entries, in the order cleanJunk stores: [0] cache, [1] residual, [2]
     * APK, [3] ad, [4] memory-boost group, which presets clipboardDone. null marks every step as
     * not done.
     */
    private void applyScanFlags(boolean[] select) {
        if (select != null) {
            if (select[0])
                cacheDone = true;
            else
                cacheDone = false;
            if (select[1])
                residualDone = true;
            else
                residualDone = false;
            if (select[2])
                apkDone = true;
            else
                apkDone = false;
            if (select[3])
                adDone = true;
            else
                adDone = false;
            if (select[4])
                clipboardDone = true;
            else clipboardDone = false;
        } else {
            clipboardDone = false;
            cacheDone = false;
            apkDone = false;
            residualDone = false;
            adDone = false;
        }
        // The application's list and start time are cleared until showResultFragment publishes a
        // new result.
        app.onListUpdate(null);
        app.setStartTime(0);
        // The runnable's constructor runs here, on the main thread, and sets ScanState.scanning
        // before the thread starts.
        new Thread(new ScanThreadRunnable(this)).start();
        // Fallback: after 15 s, ScanDelayRunnable shows whatever has been found if the scan has
        // not finished.
        new Handler(getMainLooper()).postDelayed(new ScanDelayRunnable(this), 15000);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(MemoryEvent event) {
        memoryEventReceived = true;
    }

    boolean processEventReceived;
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(JunkEvent event) {
        processEventReceived = true;
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ScanTextEvent event) {
        // Each text becomes message 5, which UiHandler writes into the tip label.
        if (stopped) {
            return;
        }
        String text = event.getText();
        Message msg = Message.obtain(null, 5);
        msg.obj = text;
        uiHandler.sendMessage(msg);
    }

    /**
     * 内存加速扫描触发,记录进程扫描结果
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ProcessInfoEvent event) {
        // Once a result has been published, dataReady is true and late process events add nothing.
        if (disabled || CleanConfig.dataReady) {
            return;
        }

        itemAdded = true;

        // The float memory is truncated to a long size when the JunkItem is built below.
        float memory = event.getProcess().getMemory();
        String label = event.getProcess().getLabel();
        String processName = event.getProcess().getProcessName();
        boolean running = event.getProcess().isSystem();

        // The process name is shown in the tip label first, then the item goes to the memory-boost
        // group as message 7.
        Message msg = Message.obtain(null, 5);
        msg.obj = processName;
        uiHandler.sendMessage(msg);

        JunkItem item = new JunkItem(4, null, (long) memory,
                label, 2, true, "", processName, null,
                null);
        item.running = running;
        item.packageName = event.getProcess().getPackageName();
        item.pid = event.getProcess().getUid();
        msg = Message.obtain(null, 7);
        msg.obj = item;
        uiHandler.sendMessage(msg);
    }

    /**
     * 垃圾扫描结果触发,按类型通知UI
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ScanResultEvent event) {
        // The flag is set even when the activity has been destroyed.
        scanFinished = true;
        if (stopped) {
            return;
        }

        Message msg = null;
        // Maps result types to UiHandler codes: APK 3, app cache 2, ad 4, residual 8. Types 8 and
        // 10 give 12 and 16, and anything else gives 0; UiHandler has no case for these, so such
        // results add no item.
        switch (event.getResult().type) {
            case ScanResultEvent.Result.TYPE_APK:
                msg = Message.obtain(null, 3);
                break;
            case ScanResultEvent.Result.TYPE_CACHE:
                msg = Message.obtain(null, 2);
                pendingPaths = event.getResult().paths;
                break;
            case ScanResultEvent.Result.TYPE_AD:
                msg = Message.obtain(null, 4);
                break;
            case ScanResultEvent.Result.TYPE_RESIDUAL:
                // Residual paths inside the data folder of an app the application lists in its
                // cache map are dropped.
                if (event.getResult().path != null && isAppDataPath(event.getResult().path))
                    return;
                msg = Message.obtain(null, 8);
                break;
            case 8:
                msg = Message.obtain(null, 12);
                break;
            case 10:
                msg = Message.obtain(null, 16);
                break;
            default:
                msg = Message.obtain(null, 0);
                break;
        }
        msg.obj = event.getResult();
        uiHandler.sendMessage(msg);
    }

    /**
     * Example: with root /storage/emulated/0, the path
     * /storage/emulated/0/Android/data/com.example.app/files yields com.example.app, and the
     * result is true if the app cache map holds that key. The folder path itself fails the length
     * check, and any exception leaves false.
     */
    private boolean isAppDataPath(String path) {
        boolean isAppDataPath = false;
        try {
            List<String> list = storageManager.getStoragePaths();
            for (String rootDir : list) {
                String appDataDir = rootDir + "/Android/data/";
                if (path.startsWith(appDataDir) && path.length() > appDataDir.length()) {
                    String pkgName = path.substring(appDataDir.length());
                    if (pkgName.indexOf("/") != -1) {
                        if (app.getAppCacheMap().containsKey(pkgName.substring(0, pkgName.indexOf("/")))) {
                            isAppDataPath = true;
                        }
                    } else if (app.getAppCacheMap().containsKey(pkgName)) {
                        isAppDataPath = true;
                    }
                }
            }
        } catch (Exception e) {
        }
        return isAppDataPath;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ScanStepEvent event) {
        // Each case sets its flag and then checks all five, so whichever step finishes last
        // triggers the single completion message.
        switch (event.getStep()) {
            case STEP_CACHE_DONE:
                cacheDone = true;
                if (cacheDone && clipboardDone && apkDone && residualDone && adDone) {
                    notifyScanComplete();
                }
                break;
            case STEP_APK_DONE:
                apkDone = true;
                if (apkDone && clipboardDone && cacheDone && residualDone && adDone) {
                    notifyScanComplete();
                }
                break;
            case STEP_RESIDUAL_DONE:
                residualDone = true;
                if (residualDone && clipboardDone && cacheDone && apkDone && adDone) {
                    notifyScanComplete();
                }
                break;
            case STEP_CLIP_DONE:
                // Read on the main thread, where this subscriber runs. Its size is the trimmed
                // text's character count.
                String clipboardText = getClipboardText();
                if (!TextUtils.isEmpty(clipboardText)) {
                    JunkItem item = new JunkItem(4, null, clipboardText.length(),
                            null, 2, true, "", getString(R.string.clipboard), null, null);
                    item.clipboard = true;
                    item.clipboardText = clipboardText;
                    // Sent before the completion message below. The handler keeps the order, so
                    // the clipboard item is in the list before the result shows.
                    Message msg = Message.obtain(null, 7);
                    msg.obj = item;
                    uiHandler.sendMessage(msg);
                }

                clipboardDone = true;
                if (clipboardDone && apkDone && cacheDone && residualDone && adDone) {
                    notifyScanComplete();
                }
                break;
            case STEP_AD_DONE:
                adDone = true;
                if (adDone && clipboardDone && apkDone && cacheDone && residualDone) {
                    notifyScanComplete();
                }
                break;
        }

    }


    /**
     * Can fire more than once per scan, from the last step and from the 15 s fallback; UiHandler
     * acts only on the first.
     */
    final void notifyScanComplete() {
        uiHandler.sendEmptyMessage(6);
    }

    /**
     * Slide the result box into view
     */
    public void revealResultBox() {
        if (resultBox.getVisibility() != View.VISIBLE) {
            // In portrait the box starts pushed below by its full height, so the slide to 0 over
            // 300 ms brings it up into view.
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                resultBox.setTranslationY(getResources().getDimension(R.dimen.jc_result_box_height));
            }
            resultBox.setVisibility(View.VISIBLE);
        }
        if (resultBox.getTranslationY() > 0) {
            resultBox.animate().translationY(dpToPx(0)).setDuration(300);
        }
    }

    /**
     * Copies the shown number onto the bottom button (when it is a TextView) and the unit into
     * scanFinishSizeText, for example "512" and "MB".
     */
    private void updateBottomText() {

        if (junkSizeText != null && unitText != null && bottomButton != null && bottomButton instanceof TextView) {
            ((TextView) bottomButton).setText(junkSizeText.getText().toString());
            scanFinishSizeText.setText(unitText.getText());
        }

    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void animateWithEndAction(ViewPropertyAnimator vp,
                                      Runnable endAction) {

        // withEndAction exists from API 16. Older systems run the same action through an Animator
        // listener, which replaces any listener already set.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            vp.withEndAction(endAction);
            return;
        }
        vp.setListener(new ClipboardDismissListener(this, endAction));
    }

    /**
     * Rounds to the nearest pixel: 10 dp at density 2.625 gives 26.25 + 0.5, which is truncated to
     * 26.
     */
    public int dpToPx(float dp) {
        return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Runs only from message 6 while ScanState.scanning is set. It swaps the scan fragment for the
     * result fragment, reorders the cache group and publishes the list. Any exception is
     * swallowed, and the remaining steps are skipped.
     */
    void showResultFragment() {
        bottomButton = findViewById(R.id.junk_clear_bottom_button);
        // Posted, so the size text is copied on a later pass of the main loop.
        bottomButton.post(new BottomTextRunnable(this));
        try {
            EventBus.getDefault().post(new ResultReadyEvent());
            resultFragment = new JCResultFragment();
            resultFragment.setData(junkList, sourceFrom);
            FragmentManager fm = getFragmentManager();
            // The fragment is always new here, so only the finishing check can stop the commit.
            if (!resultFragment.isAdded() && !isFinishing()) {
                fm.beginTransaction().replace(R.id.content, resultFragment)
                        .commit();
            }
            // From now on, the radar animation's next repeat plays the change to the result layout
            // (see RadarAnimationListener).
            if (radarAnimationListener == null) {
                radarAnimationListener = new RadarAnimationListener(radarView);
                scanAnimation.setAnimationListener(radarAnimationListener);
            }
            long size = 0;
            // Items of the first group (the cache group) are bucketed by JunkItem.type, the
            // group's list is emptied and they are appended back in a fixed order. Size and
            // last-modified time are read before and written back afterwards.
            Long oldTime = 0L;
            try {
                Map<Integer, List<BaseJunk>> itemsByType = new HashMap<Integer, List<BaseJunk>>();

                // Example: items of types 0, 41, 1 and 5 come back as the 1 items, then 41, then
                // 0, then 5. The order among 1 and 7, and among the other types, follows HashMap
                // iteration.
                if (junkList != null && junkList.get(0) != null) {
                    List<BaseJunk> list = ((JunkGroup) junkList.get(0)).getItems();
                    if (list != null) {
                        for (BaseJunk item : list) {
                            if (itemsByType.keySet().contains(((JunkItem) item.getItem()).type)) {
                                itemsByType.get(((JunkItem) item.getItem()).type).add(item);
                            } else {
                                itemsByType.put(((JunkItem) item.getItem()).type, new JunkBucket(item));
                            }
                        }
                    }
                }
                // Size and time are read before the list is cleared and written back before
                // refresh. A failure inside this block skips the reordering, but publishing below
                // still runs.
                size = ((JunkGroup) junkList.get(0)).getTotalSize();
                oldTime = ((JunkGroup) junkList.get(0)).getLastModified();
                ((JunkGroup) junkList.get(0)).getItems().clear();

                // re-add items grouped by type: 1 and 7 first, then 41, then 0, then the rest
                for (Integer key : itemsByType.keySet()) {
                    if (key == 1 || key == 7) {
                        ((JunkGroup) junkList.get(0)).getItems().addAll(itemsByType.get(key));
                    }
                }
                for (Integer key : itemsByType.keySet()) {
                    if (key == 41) {
                        ((JunkGroup) junkList.get(0)).getItems().addAll(itemsByType.get(key));
                    }
                }
                for (Integer key : itemsByType.keySet()) {
                    if (key == 0) {
                        ((JunkGroup) junkList.get(0)).getItems().addAll(itemsByType.get(key));
                    }
                }
                for (Integer key : itemsByType.keySet()) {
                    if (key != 0
                            && key != 1
                            && key != 41
                            && key != 7) {
                        ((JunkGroup) junkList.get(0)).getItems().addAll(itemsByType.get(key));
                    }
                }

                ((JunkGroupInfo) ((JunkGroup) junkList.get(0)).getInfo()).size = size;
                ((JunkGroupInfo) ((JunkGroup) junkList.get(0)).getInfo()).time = oldTime;
                ((JunkGroup) junkList.get(0)).refresh();
                // Marks the cache group as checked.
                junkList.get(0).checked = true;
            } catch (Exception e) {
            }
            // On success, publishing sets dataReady, which stops further process events from
            // adding items.
            if (!silent) {
                if (cancelled) {
                    app.onListUpdate(null);
                    app.setStartTime(0);
                } else {
                    app.onListUpdate(junkList);
                    app.setStartTime(System.currentTimeMillis());
                    CleanConfig.dataReady = true;
                }
            }
        } catch (Exception e) {
        }

    }

    /**
     * Returns the trimmed clipboard text, or an empty string when there is no text, no service or
     * any failure. Below Honeycomb the older text ClipboardManager is used.
     */
    private String getClipboardText() {
        String value = "";
        try {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                ClipboardManager clipboard =
                        (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                if (clipboard != null && clipboard.hasText()) {
                    value = String.valueOf(clipboard.getText());
                    if (value == null) {
                        value = "";
                    }
                }
            } else {
                android.content.ClipboardManager clipboard =
                        (android.content.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                if (clipboard != null && clipboard.hasText()) {
                    value = String.valueOf(clipboard.getText());
                    if (value == null) {
                        value = "";
                    }
                }
            }
        } catch (Exception ignore) {
        }

        return value.trim();
    }

    /**
     * Does nothing until showResultFragment has created the fragment.
     */
    protected void refreshResult() {
        if (resultFragment != null) {
            resultFragment.refresh();
        }
    }

    /**
     * Cleans what is checked: deletes its files and folders (on a thread of their own), stops its
     * processes, empties the clipboard and takes the items out of the list. Then stores the time
     * and which groups were cleaned whole, in applyScanFlags' order, for a reopen within five
     * minutes, and shows the cleaned size.
     */
    void cleanJunk() {
        if (resultFragment != null) {
            resultFragment.postRefreshEvent();
        }
        // Stopping processes with killBackgroundProcesses needs the KILL_BACKGROUND_PROCESSES
        // permission.
        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        List<String> paths = new ArrayList<String>();
        long cleaned = 0;
        for (BaseJunk junk : junkList) {
            JunkGroup group = (JunkGroup) junk;
            // Unchecked items stay in place. Checked ones are removed through the iterator, the
            // only safe way to remove while iterating.
            Iterator<BaseJunk> it = group.getItems().iterator();
            while (it.hasNext()) {
                JunkItem item = (JunkItem) it.next().getItem();
                if (!item.checked) {
                    continue;
                }
                // Clipboard items are emptied by setting an empty plain-text clip.
                if (item.clipboard) {
                    ((android.content.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE))
                            .setPrimaryClip(ClipData.newPlainText(null, ""));
                } else if (group.isMemoryBoost()) {
                    am.killBackgroundProcesses(item.packageName);
                } else if (item.paths != null) {
                    // Items that carry a path list contribute every path; the others contribute
                    // their single path.
                    paths.addAll(item.paths);
                } else {
                    paths.add(item.path);
                }
                // Counted now, although file deletion only happens later on the delete thread.
                cleaned += item.size;
                ((JunkGroupInfo) group.getInfo()).size -= item.size;
                // The item leaves the list here, whether its removal succeeded or not.
                it.remove();
            }
        }
        // Stored in applyScanFlags' order, so residual (group 2) goes before APK (group 1). Each
        // entry is the group's own checked flag.
        JCResultFragment.selections = new boolean[]{junkList.get(0).checked, junkList.get(2).checked,
                junkList.get(1).checked, junkList.get(3).checked, junkList.get(4).checked};
        PrefsUtil.setLastScanTime(this, System.currentTimeMillis());
        // Message 1 replaces junkSize with the cleaned amount, so the size labels, and the finish
        // screen's "size" extra, show what was cleaned.
        sendSizeMessage(cleaned);
        new Thread(new DeleteRunnable(paths)).start();
    }

    /**
     * Copies the bean's package, label and memory into a ProcessItem that starts checked.
     */
    public static ProcessItem toProcessItem(RunningProcessBean bean) {
        ProcessItem processItem = new ProcessItem();
        processItem.checked = true;
        processItem.packageName = bean.getPackageName();
        processItem.appName = bean.getLabel();
        processItem.memory = bean.getMemory();
        return processItem;
    }

    /**
     * Goes through UiHandler, so the update is queued after any pending item messages and can be
     * sent from any thread.
     */
    public void sendSizeMessage(long size) {
        Message msg = Message.obtain(null, 1);
        msg.obj = size;
        uiHandler.sendMessage(msg);
    }

    /**
     * Click handler for the title bar and the clean buttons
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.junk_clear_bottom_button:
            case R.id.ll_clean_bottom:
                // The clean starts when the result box finishes sliding (300 ms). The button is
                // locked for 3 s against a second clean, and after 5 s the finish screen opens.
                junkCatchCount.setVisibility(View.GONE);
                finishScanAnimation();
                v.setClickable(false);
                v.postDelayed(new ClickDelayRunnable(this, v), 3000);
                v.postDelayed(new ClickTimeoutRunnable(this), 1000 * 5);
                Map<String, String> map = new HashMap<String, String>();
                map.put("country", locationInfo.getCountry());
                MobclickAgent.onEvent(this, "click_jc_btn_count", map);
                break;
            case R.id.ll_title:
                // Same entry-point test as onBackPressed. Other sources just finish, without the
                // default back handling.
                if ("toolbar".equals(sourceFrom) || "lock".equals(sourceFrom) || "deskop".equals(sourceFrom)) {
                    Intent intent = new Intent(this, MainActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("from", "onback");
                    startActivity(intent);
                    finish();
                } else {
                    finish();
                }
                break;
        }

    }

    /**
     * Each threshold is a power of two and the shift truncates. For example, 1,610,612,736 bytes
     * is 1 GB, 5,242,880 bytes is 5 MB, and 1,023 stays in B.
     */
    public void updateJunkSizeText() {
        if (junkSize >= 1073741824L) {
            junkSizeText.setText("" + (junkSize >> 30));
            unitText.setText("GB");
        } else if (junkSize >= 1048576L) {
            junkSizeText.setText("" + (junkSize >> 20));
            unitText.setText("MB");
        } else if (junkSize >= 1024L) {
            junkSizeText.setText("" + (junkSize >> 10));
            unitText.setText("KB");
        } else {
            junkSizeText.setText("" + junkSize);
            unitText.setText("B");
        }
        updateBottomText();
    }

    /**
     * Static helper that UiHandler.addItem and PackageRemovedReceiver use to push the new total to
     * the labels.
     */
    public static void postJunkSize(long junkSize) {
        EventBus.getDefault().post(new JunkSizeEvent(junkSize));
    }

    @Subscribe
    public void onEventMainThread(JunkSizeEvent event) {
        // Same conversion as updateJunkSizeText, but from the event's size, leaving junkSize
        // unchanged.
        long size = event.size;
        String unit = "B";
        if (size >= 1073741824L) {
            size = size >> 30;
            unit = "GB";
        } else if (size >= 1048576L) {
            size = size >> 20;
            unit = "MB";
        } else if (size >= 1024L) {
            size = size >> 10;
            unit = "KB";
        }

        junkSizeText.setText("" + size);
        unitText.setText(unit);
        updateBottomText();

    }

    @Subscribe
    public void onEventMainThread(final FinishIntentEvent event) {
        // The "size" extra is the label text joined with its unit, for example "512MB". A missing
        // source becomes "".
        Intent intent = new Intent(this, event.getTarget());
        intent.putExtra("size", junkSizeText.getText().toString() + unitText.getText().toString());
        intent.putExtra("from", TextUtils.isEmpty(event.getFrom()) ? "" : event.getFrom());
        intent.putExtra("isJustCleaned", event.isJustCleaned());
        startActivity(intent);
        finish();
    }


    /**
     * Fires on the first repeat of the radar animation after the result is ready, never on later
     * ones.
     */
    class RadarAnimationListener implements Animation.AnimationListener {
        View view;

        // set once the first repeat has been handled
        private boolean repeated;

        /**
         * Constructor taking the radar view
         */
        public RadarAnimationListener(View v) {
            view = v;
            repeated = false;
        }

        @Override
        public void onAnimationEnd(Animation animation) {
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
            // The first repeat fades the radar out, hides it, slides the result box in, shrinks
            // the radar to 0.4 and moves it up by a quarter of the screen height, shows the count,
            // and hides the tip.
            if (!repeated) {
                repeated = true;
                Animation anim = AnimationUtils.loadAnimation(JCActivity.this, R.anim.abc_fade_out);
                view.startAnimation(anim);// 雷达淡出动画

                view.post(new RepeatRunnable(this));
                revealResultBox();//结果框移动
                animateRadarScale(0.4f, -4, true);
                updateBottomText();
                findViewById(R.id.tv_tip).setVisibility(View.GONE);
            }
        }

        @Override
        public void onAnimationStart(Animation animation) {
        }
    }

    /**
     * Asks the open JCActivity to start a result screen.
     */
    static final class FinishIntentEvent {

        /**
         * Immutable carrier for the screen to open, the clean flag and the entry source.
         */
        private final Class<?> target;
        private final boolean isJustCleaned;
        private final String from;

        FinishIntentEvent(Class<?> target, boolean isJustCleaned, String from) {
            this.target = target;
            this.isJustCleaned = isJustCleaned;
            this.from = from;
        }

        Class<?> getTarget() {
            return target;
        }

        boolean isJustCleaned() {
            return isJustCleaned;
        }

        String getFrom() {
            return from;
        }
    }

    /**
     * Whether a scan is under way: set when its threads start, cleared when its result shows.
     * Read and written on the main thread only.
     */
    static final class ScanState {
        static boolean scanning;
    }

    /**
     * Turns the scan's messages into items of their groups and keeps the running size: 2 app
     * cache, 3 obsolete APK, 8 residual, 4 ad cache and 7 memory boost items. 1 sets the size,
     * 5 shows what is being scanned and 6 shows the result, once per scan.
     */
    static final class UiHandler extends Handler {

        private final JCActivity activity;

        UiHandler(JCActivity activity) {
            super(Looper.getMainLooper());
            this.activity = activity;
        }

        @Override
        public void handleMessage(Message msg) {
            // Every case runs on the main looper, so junkList and the views change on one thread
            // only.
            switch (msg.what) {
                case 1:
                    // sendSizeMessage boxes a long, so the object is a Long.
                    activity.junkSize = (Long) msg.obj;
                    activity.updateJunkSizeText();
                    break;
                case 2:
                case 3:
                case 4:
                case 8:
                    ScanResultEvent.Result result = (ScanResultEvent.Result) msg.obj;
                    // Maps codes to junkList groups: 2 to 0 (cache), 3 to 1 (APK), 8 to 2
                    // (residual), and 4 to 3 (ad).
                    int group = msg.what == 2 ? 0 : msg.what == 3 ? 1 : msg.what == 8 ? 2 : 3;
                    addItem(group, new JunkItem(result.type, result.path, result.size, null, 0, true,
                            "", result.name, result.paths, result.packageName));
                    break;
                case 5:
                    ((TextView) activity.findViewById(R.id.tv_tip)).setText((String) msg.obj);
                    break;
                case 6:
                    // Clearing the flag before showing makes any later code 6 a no-op until a new
                    // scan sets it again.
                    if (ScanState.scanning) {
                        ScanState.scanning = false;
                        activity.showResultFragment();
                    }
                    break;
                case 7:
                    addItem(4, (JunkItem) msg.obj);
                    break;
            }
        }

        /**
         * Appends the item to the given group, adds its size to junkSize, and notifies the size
         * labels, the scan fragment and any result fragment.
         */
        private void addItem(int group, JunkItem item) {
            ((JunkGroup) activity.junkList.get(group)).addItem(item);
            activity.junkSize += item.size;
            postJunkSize(activity.junkSize);
            JCScanFragment.postScanResultEvent();
            activity.refreshResult();
        }
    }

    /**
     * Shows the radar's arc and the catch picture while the scan runs.
     */
    static final class RadarStartRunnable implements Runnable {

        private final JCActivity activity;

        RadarStartRunnable(JCActivity activity) {
            this.activity = activity;
        }

        @Override
        public void run() {
            // Does nothing if the scan ended within its first second.
            if (ScanState.scanning) {
                activity.radarArcView.setVisibility(View.VISIBLE);
                activity.junkCatchImage.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Runs the clean once the result box has slid away.
     */
    static final class FinishScanRunnable implements Runnable {

        private final JCActivity activity;

        FinishScanRunnable(JCActivity activity) {
            this.activity = activity;
        }

        @Override
        public void run() {
            // Runs at the end of the result box's slide-down started by finishScanAnimation.
            activity.cleanJunk();
        }
    }

    /**
     * Lets the clean button take clicks again.
     */
    static final class ClickDelayRunnable implements Runnable {

        private final View view;

        ClickDelayRunnable(JCActivity activity, View view) {
            this.view = view;
        }

        @Override
        public void run() {
            view.setClickable(true);
        }
    }

    /**
     * Opens the result screen when the clean has had its time.
     */
    static final class ClickTimeoutRunnable implements Runnable {

        private final JCActivity activity;

        ClickTimeoutRunnable(JCActivity activity) {
            this.activity = activity;
        }

        @Override
        public void run() {
            // The check keeps the finish screen from opening after the user has already left, for
            // example with back.
            if (!activity.isFinishing()) {
                startFinishActivity(true);
            }
        }
    }

    /**
     * The process part of the scan: posts a ProcessInfoEvent for each running app that is neither
     * this one nor a system app, then the clipboard step. The files are QuicklyCleanLocalService's
     * part. Made on the main thread, where it marks the scan as under way.
     */
    static final class ScanThreadRunnable implements Runnable {

        private final Context context;

        ScanThreadRunnable(JCActivity activity) {
            // Runs on the main thread in applyScanFlags. It marks the scan as running and the data
            // as not ready before the thread starts.
            context = activity.getApplicationContext();
            ScanState.scanning = true;
            CleanConfig.dataReady = false;
        }

        @Override
        public void run() {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            PackageManager pm = context.getPackageManager();
            List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
            if (processes != null) {
                for (ActivityManager.RunningAppProcessInfo info : processes) {
                    // Uses the process's first package, or its process name when it lists none.
                    String packageName = info.pkgList != null && info.pkgList.length > 0
                            ? info.pkgList[0] : info.processName;
                    RunningProcessBean bean = new RunningProcessBean();
                    try {
                        ApplicationInfo appInfo = pm.getApplicationInfo(packageName, 0);
                        // System apps and this app are skipped. A package the manager cannot find
                        // is kept, labelled with its process name.
                        if ((appInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0
                                || context.getPackageName().equals(packageName)) {
                            continue;
                        }
                        bean.setLabel(String.valueOf(pm.getApplicationLabel(appInfo)));
                    } catch (PackageManager.NameNotFoundException e) {
                        bean.setLabel(info.processName);
                    }
                    bean.pid = info.pid;
                    bean.processName = info.processName;
                    bean.setPackageName(packageName);
                    bean.setUid(info.uid);
                    Debug.MemoryInfo[] memory = am.getProcessMemoryInfo(new int[]{info.pid});
                    if (memory != null && memory.length > 0) {
                        // getTotalPss is in kilobytes: 20,480 KB times 1024 is 20,971,520 bytes.
                        bean.setMemory(memory[0].getTotalPss() * 1024L);
                    }
                    // Posted from this worker thread; the MAIN-mode subscriber receives it on the
                    // main thread.
                    EventBus.getDefault().post(new ProcessInfoEvent(bean));
                }
            }
            // Posted even when the process list was null, so the clipboard step, and with it the
            // scan, can still complete.
            EventBus.getDefault().post(new ScanStepEvent(STEP_CLIP_DONE));
        }
    }

    /**
     * Shows what a scan still running after 15 s has found so far.
     */
    static final class ScanDelayRunnable implements Runnable {

        private final JCActivity activity;

        ScanDelayRunnable(JCActivity activity) {
            this.activity = activity;
        }

        @Override
        public void run() {
            // Skipped once the activity is destroyed or the result has already been shown.
            if (!activity.stopped && ScanState.scanning) {
                activity.notifyScanComplete();
            }
        }
    }

    /**
     * Deletes the cleaned files and folders off the main thread.
     */
    static final class DeleteRunnable implements Runnable {

        private final List<String> paths;

        DeleteRunnable(List<String> paths) {
            this.paths = paths;
        }

        @Override
        public void run() {
            // Deletes each path in the order cleanJunk collected them.
            for (String path : paths) {
                AppUtils.delete(new File(path));
            }
        }
    }

    static final class BottomTextRunnable implements Runnable {

        private final JCActivity activity;

        BottomTextRunnable(JCActivity activity) {
            this.activity = activity;
        }

        @Override
        public void run() {
            // Runs on the main thread through the bottom button's queue.
            activity.updateBottomText();
        }
    }

    /**
     * Hides the radar sweep; its fade-out still plays to the end.
     */
    static final class RepeatRunnable implements Runnable {

        private final RadarAnimationListener listener;

        RepeatRunnable(RadarAnimationListener listener) {
            this.listener = listener;
        }

        @Override
        public void run() {
            // Hides the view the listener was built with, that is, the radar.
            listener.view.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Runs the end action when the animation ends, for systems without withEndAction.
     */
    static final class ClipboardDismissListener extends AnimatorListenerAdapter {

        private final Runnable endAction;

        ClipboardDismissListener(JCActivity activity, Runnable endAction) {
            this.endAction = endAction;
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            // Runs the end action on onAnimationEnd, the callback that animateWithEndAction uses
            // on systems without withEndAction.
            endAction.run();
        }
    }

    /**
     * Takes the items of a removed app out of the list: its files went with it.
     */
    class PackageRemovedReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // An app being replaced by an update keeps its items.
            if (intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {
                return;
            }
            // For a data URI of package:com.example.app this yields com.example.app.
            String packageName = intent.getData().getSchemeSpecificPart();
            // Runs on the main thread, the same thread as UiHandler, so the list is not changed
            // from two threads at once.
            for (BaseJunk junk : junkList) {
                Iterator<BaseJunk> it = ((JunkGroup) junk).getItems().iterator();
                while (it.hasNext()) {
                    JunkItem item = (JunkItem) it.next().getItem();
                    if (packageName.equals(item.packageName)) {
                        ((JunkGroupInfo) ((JunkGroup) junk).getInfo()).size -= item.size;
                        // Both the group's size and the running total drop by the removed item's
                        // size.
                        junkSize -= item.size;
                        it.remove();
                    }
                }
            }
            // The labels, the scan fragment and any result fragment are notified once, after all
            // removals.
            postJunkSize(junkSize);
            JCScanFragment.postScanResultEvent();
            refreshResult();
        }
    }

    /**
     * Registered for the accessibility service's broadcasts, which are about Settings stopping
     * apps; the junk clean stops none that way, so they need nothing here.
     */
    static final class ScanStatusReceiver extends BroadcastReceiver {

        ScanStatusReceiver(JCActivity activity) {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }

}
