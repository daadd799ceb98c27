/*
 * Runs a one-shot memory clean when shown. onCreate collects the running processes with their
 * private dirty memory, asks the system to kill each one's background processes, and formats the
 * summed size. That size goes into an intent for GuideActivity, together with UnLockFinishActivity
 * as the target and an ad position chosen from the "from" extra. A HorizontalProgressBar animates
 * to 100, and its end callback launches that intent in a cleared task and finishes this activity.
 * Each entry is also logged to MobclickAgent with the device country.
 */
package com.valvavan.clean.lock.unlock;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Debug;
import android.text.format.Formatter;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.valvavan.clean.R;
import com.valvavan.clean.common.BaseActivity;
import com.valvavan.clean.common.LocationInfoBean;
import com.valvavan.clean.common.QuicklyCleanLocalService;
import com.valvavan.clean.common.menu.MenuItem;
import com.valvavan.clean.common.bean.RunningProcessBean;
import com.valvavan.clean.common.util.MemoryUtils;
import com.valvavan.clean.common.util.ProcessWhitelist;
import com.valvavan.clean.common.view.MenuAdapter;
import com.valvavan.clean.lock.view.HorizontalProgressBar;
import com.valvavan.clean.main.GuideActivity;
import com.valvavan.clean.main.QuicklyCleanApplication;
import com.quicklyclean.ads.external.helper.AdHelper;
import com.quicklyclean.ads.internal.service.AdCacheService;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Implements AnimEndListener so the progress bar set up in initViews can hand control back here
 * once its label reaches 100 percent.
 */
public class UnLockCleanActivity extends BaseActivity implements HorizontalProgressBar.AnimEndListener {
    private static final String TAG = UnLockCleanActivity.class.getSimpleName();
    private FrameLayout layout;

    private HorizontalProgressBar progressBar;

    private Intent guideIntent;

    private ImageView background;

    private ProcessWhitelist processHelper;

    private String from;

    private long adDelay;

    private View headerView = null;

    private MenuAdapter adapter;

    private int progress;

    public int screenWidth;

    private Boolean started;

    private Intent serviceIntent;

    private QuicklyCleanApplication app;

    private SharedPreferences preferences;

    private  Dialog dialog;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_unlock_clean);

        // from stays null when the extra is absent, which sends it to the desktop ad branch below.
        if (getIntent() != null) {
            from = getIntent().getStringExtra("from");
        }

        initViews();
        initState();
        // Runs on the main thread before the intent is built; the result is a human-readable form
        // of the byte total summed over every listed process.
        String strSize = killProcesses(getRunningProcesses());
        guideIntent = new Intent(this, GuideActivity.class);
        // NEW_TASK together with CLEAR_TASK makes the guide screen the root of a fresh task, so
        // back navigation cannot return to this activity.
        guideIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        guideIntent.putExtra("size", strSize);
        guideIntent.putExtra("from", "desktop");
        guideIntent.putExtra("to", UnLockFinishActivity.class.getSimpleName());

        //动态设置广告类型，处理从桌面进入和从锁屏界面进入的展示
        if ("unlock".equals(from)) {
            guideIntent.putExtra("AD_POSITION", 9);
        } else {
            guideIntent.putExtra("AD_POSITION", 6);
        }

        //从配置中获取广告延时时间，毫秒
        adDelay = 60 * 1000;
        // The configured value is in seconds, and only a positive one replaces the 60-second
        // default, e.g. 5 becomes 5000 ms.
        long delay = AdHelper.getAdDelay(this, 1);
        if (delay > 0) {
            adDelay = delay * 1000;
        }


        List<MenuItem> items = new ArrayList<MenuItem>();

        MenuItem taskSetting = new MenuItem();
        taskSetting.setTitle(getString(R.string.task_auto_kill_setting));

        items.add(taskSetting);
        MenuItem task = new MenuItem();
        task.setTitle(getString(R.string.task));

        items.add(task);
        MenuItem widget = new MenuItem();
        widget.setTitle(getString(R.string.create_widget_title));

        items.add(widget);
        adapter = new MenuAdapter(this, items);

        processHelper = new ProcessWhitelist(this);

        LayoutInflater inflater = LayoutInflater.from(this);
        inflater.inflate(R.layout.header_mem_boost, null);
        DisplayMetrics metrics = getResources().getDisplayMetrics();

        screenWidth = metrics.widthPixels;


        started = false;
        serviceIntent = new Intent(this, QuicklyCleanLocalService.class);
        computeUsagePercent();




        app = (QuicklyCleanApplication)getApplication();
        preferences = app.getPreferences();

        showDialog();

        //统计进入该activity，包含国家信息
        LocationInfoBean locationInfoBean = new LocationInfoBean(this);
        HashMap<String,String> map = new HashMap<String, String>();
        map.put("country",locationInfoBean.getCountry());
        // Reports the entry event with a map holding only the country from LocationInfoBean.
        MobclickAgent.onEvent(this,"entry_unlockclean_activity_count",map);
    }


    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        MobclickAgent.onPageStart(TAG);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        MobclickAgent.onPageEnd(TAG);
    }

    public void showDialog(){
        dialog = new Dialog(this, R.style.dialog);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

    }

    private void initViews() {
        layout = (FrameLayout) findViewById(R.id.fl_layout);
        background = (ImageView) findViewById(R.id.iv_cleanbackground);
        progressBar = (HorizontalProgressBar)findViewById(R.id.increasing_view);
        progressBar.setOnAnimEndListener(this);


        progressBar.setProgress(100).setProgressListener(new HorizontalProgressBar.ProgressListener() {
            @Override
            public void onProgress(float progress) {

            }
        });

        progressBar.restartAnimation();
    }


    private void initState() {
    }



    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the ad cache for position 9, the position chosen when launched with from equal to
        // "unlock".
        AdCacheService.clearCache(9);
    }

    @Override
    public void onAnimEnd() {
        // initViews starts the animation before onCreate assigns guideIntent, so this check covers
        // an end callback that arrives before the assignment.
        if(null != guideIntent) {
            startActivity(guideIntent);
        }
        finish();
    }

    /**
     * Returns one bean per running process whose name resolves to an installed package; a null or
     * empty system list yields an empty list.
     */
    public List<RunningProcessBean> getRunningProcesses(){
        ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        PackageManager pm = getPackageManager();
        List<RunningProcessBean> runningAppProcess = new ArrayList<RunningProcessBean>();
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        if (appProcesses == null || appProcesses.size() == 0) {
            return runningAppProcess;
        }

        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            String processName = appProcess.processName;
            Debug.MemoryInfo[] memoryInfo = activityManager.getProcessMemoryInfo(new int[]{appProcess.pid});

            // getTotalPrivateDirty reports kilobytes, so multiplying by 1024 gives bytes, e.g.
            // 2048 kB becomes 2,097,152.
            long memSize = memoryInfo[0].getTotalPrivateDirty()*1024;
            try {
                // The process name is looked up as a package name; a name that is not an installed
                // package throws NameNotFoundException, and that process is left out of the
                // result.
                ApplicationInfo applicationInfo = pm.getApplicationInfo(processName, 0);
                applicationInfo.loadIcon(pm);
                String label = applicationInfo.loadLabel(pm).toString();
                RunningProcessBean info = new RunningProcessBean();
                info.setLabel(label);
                info.setPackageName(processName);
                info.setMemory(memSize);
                runningAppProcess.add(info);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }

        return runningAppProcess;
    }

    private void computeUsagePercent() {
        double usage = (MemoryUtils.getTotalMemory() - MemoryUtils.getAvailableMemory(this)) / (float) MemoryUtils
                .getTotalMemory();

        progress = (int) Math.round(usage * 100);
    }

    /**
     * The released size is the sum of the memory figures collected before killing, not a measured
     * drop after it.
     */
    public String killProcesses(List<RunningProcessBean> processes) {
        long releaseSize = 0;
        List<RunningProcessBean> killed = new ArrayList<RunningProcessBean>();
        if(processes == null || processes.size() == 0) {
            // Null or empty input formats a size of zero bytes.
            return Formatter.formatFileSize(this, 0);
        }
        else
        {
            ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);

            for (RunningProcessBean process : processes) {
                // killBackgroundProcesses takes a package name; here that is the process name
                // stored by getRunningProcesses.
                activityManager.killBackgroundProcesses(process.getPackageName());
                killed.add(process);
                releaseSize += process.getMemory();
            }


            // Every entry was added to killed, so this empties the caller's list.
            processes.removeAll(killed);
        }




        return Formatter.formatFileSize(this, releaseSize);
    }


}
