package com.valvavan.clean.boost;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Debug;
import android.provider.Settings;
import android.text.format.Formatter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.valvavan.clean.R;
import com.valvavan.clean.ass.AssistUtils;
import com.valvavan.clean.ass.MyAcceService;
import com.valvavan.clean.common.BaseActivity;
import com.valvavan.clean.common.ClearMemoryService;
import com.valvavan.clean.common.LocationInfoBean;
import com.valvavan.clean.common.PowerAccessibilityService;
import com.valvavan.clean.common.bean.RunningProcessBean;
import com.valvavan.clean.main.QuicklyCleanApplication;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Lists the running user apps, each checked. Boost stops the checked ones: with MyAcceService on,
 * each app's Settings detail screen is opened in turn for the service to press "Force stop";
 * ClearMemoryService then kills them, and PBFinishActivity shows the freed size.
 */
public class PhoneBoostActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    private static final String TAG = PhoneBoostActivity.class.getSimpleName();

    private static final int REQUEST_GUIDE = 1;
    private static final int REQUEST_DETAIL = 2;

    private List<RunningProcessBean> processes;
    private ProcessAdapter adapter;
    private TextView totalText;

    /**
     * Packages still to be stopped in Settings; null until a boost through the service starts.
     */
    private ArrayList<String> pending;
    /**
     * Set once Back was asked for the open detail screen, so that it is asked only once.
     */
    private boolean closing;

    private BroadcastReceiver accessibilityReceiver = new AccessibilityReceiver();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_boost);

        findViewById(R.id.ll_title).setOnClickListener(this);
        findViewById(R.id.bt_boost).setOnClickListener(this);
        totalText = (TextView) findViewById(R.id.tv_total);

        processes = getRunningProcesses();
        adapter = new ProcessAdapter();
        ListView listView = (ListView) findViewById(R.id.lv_process);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        refreshTotal();

        PowerAccessibilityService.register(this, accessibilityReceiver);

        HashMap<String, String> map = new HashMap<String, String>();
        map.put("country", new LocationInfoBean(this).getCountry());
        MobclickAgent.onEvent(this, "entry_pb_activity_count", map);

        Tracker tracker = QuicklyCleanApplication.instance.getTracker();
        tracker.setScreenName(TAG);
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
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

    @Override
    protected void onDestroy() {
        super.onDestroy();
        PowerAccessibilityService.unregister(this, accessibilityReceiver);
        MyAcceService.enabled = false;
    }

    /**
     * One entry per running process whose name is the package of a user app other than this one,
     * checked, with its private dirty memory in bytes.
     */
    private List<RunningProcessBean> getRunningProcesses() {
        ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        PackageManager pm = getPackageManager();
        List<RunningProcessBean> list = new ArrayList<RunningProcessBean>();
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        if (appProcesses == null) {
            return list;
        }
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            try {
                ApplicationInfo applicationInfo = pm.getApplicationInfo(appProcess.processName, 0);
                if ((applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0
                        || getPackageName().equals(applicationInfo.packageName)) {
                    continue;
                }
                Debug.MemoryInfo[] memoryInfo = activityManager.getProcessMemoryInfo(new int[]{appProcess.pid});
                RunningProcessBean bean = new RunningProcessBean();
                bean.pid = appProcess.pid;
                bean.processName = appProcess.processName;
                bean.setPackageName(applicationInfo.packageName);
                bean.setLabel(applicationInfo.loadLabel(pm).toString());
                bean.setMemory(memoryInfo[0].getTotalPrivateDirty() * 1024L);
                bean.selected = true;
                list.add(bean);
            } catch (PackageManager.NameNotFoundException e) {
                // Not a package name, such as a "pkg:remote" process.
            }
        }
        return list;
    }

    private ArrayList<String> getCheckedPackages() {
        ArrayList<String> packages = new ArrayList<String>();
        for (RunningProcessBean bean : processes) {
            if (bean.selected) {
                packages.add(bean.getPackageName());
            }
        }
        return packages;
    }

    private long getCheckedSize() {
        long size = 0;
        for (RunningProcessBean bean : processes) {
            if (bean.selected) {
                size += bean.getMemory();
            }
        }
        return size;
    }

    private void refreshTotal() {
        totalText.setText(getString(R.string.boost_selected_total, Formatter.formatFileSize(this, getCheckedSize())));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_title:
                finish();
                break;
            case R.id.bt_boost:
                if (AssistUtils.isServiceEnabled(this)) {
                    startForceStop();
                } else {
                    startActivityForResult(new Intent(this, AccesGuideDialog.class), REQUEST_GUIDE);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        RunningProcessBean bean = processes.get(position);
        bean.selected = !bean.selected;
        adapter.notifyDataSetChanged();
        refreshTotal();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_GUIDE) {
            // The dialog answers OK whatever the user chose, so the service is asked again.
            if (AssistUtils.isServiceEnabled(this)) {
                startForceStop();
            } else {
                boost();
            }
        } else if (requestCode == REQUEST_DETAIL) {
            stopNext();
        }
    }

    private void startForceStop() {
        pending = getCheckedPackages();
        MyAcceService.enabled = true;
        stopNext();
    }

    /**
     * Opens the next app's detail screen, where MyAcceService presses "Force stop" and "OK".
     * When none is left, the service is released and the boost finishes.
     */
    private void stopNext() {
        if (pending.isEmpty()) {
            MyAcceService.enabled = false;
            boost();
            return;
        }
        closing = false;
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.parse("package:" + pending.remove(0)));
        startActivityForResult(intent, REQUEST_DETAIL);
    }

    /**
     * ClearMemoryService kills the checked apps, and the result screen shows their memory.
     */
    private void boost() {
        Intent service = new Intent(this, ClearMemoryService.class);
        service.putStringArrayListExtra("packages", getCheckedPackages());
        startService(service);

        Intent intent = new Intent(this, PBFinishActivity.class);
        intent.putExtra("size", Formatter.formatFileSize(this, getCheckedSize()));
        startActivity(intent);
        finish();
    }

    /**
     * MyAcceService sends CloseDetailAct when the detail screen has no enabled button left (the
     * app is stopped): the service is asked, through its ECHO command, to press Back. TakeoffAnyWay
     * (another app came to the front) ends the run; the open detail screen is closed directly.
     */
    class AccessibilityReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (pending == null || !MyAcceService.enabled) {
                return;
            }
            if (PowerAccessibilityService.ACTION_TAKEOFF.equals(intent.getAction())) {
                MyAcceService.enabled = false;
                pending.clear();
                finishActivity(REQUEST_DETAIL);
            } else if (!closing) {
                closing = true;
                sendBroadcast(new Intent("access.intent.action.ECHO"));
            }
        }
    }

    class ProcessAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return processes.size();
        }

        @Override
        public Object getItem(int position) {
            return processes.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.item_boost_process, parent, false);
            }
            RunningProcessBean bean = processes.get(position);
            ((TextView) convertView.findViewById(R.id.tv_name)).setText(bean.getLabel());
            ((TextView) convertView.findViewById(R.id.tv_memory)).setText(
                    Formatter.formatFileSize(PhoneBoostActivity.this, bean.getMemory()));
            ((CheckBox) convertView.findViewById(R.id.cb_selected)).setChecked(bean.selected);
            return convertView;
        }
    }
}
