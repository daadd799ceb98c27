/*
 * Two lists run in parallel: packages holds package names and the adapter holds their labels.
 * loadApps fills both together, so a row's position indexes both, and onItemClick relies on this
 * to turn a tapped row into a package. Entry is logged once in onCreate to both analytics
 * services, while page time is counted between onResume and onPause.
 */
package com.valvavan.clean.softwaremanager;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.valvavan.clean.R;
import com.valvavan.clean.common.BaseActivity;
import com.valvavan.clean.common.LocationInfoBean;
import com.valvavan.clean.main.QuicklyCleanApplication;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Lists the user-installed apps by name; a tap asks the system to uninstall one. The list is read
 * again on every resume, so a removed app is gone when the user comes back.
 */
public class UserActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * The simple class name serves as the screen name for page tracking and for the screen view
     * hit.
     */
    private static final String TAG = UserActivity.class.getSimpleName();

    /**
     * Package names, in the order of the names shown by the adapter.
     */
    private List<String> packages = new ArrayList<String>();
    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user);
        findViewById(R.id.ll_title).setOnClickListener(this);

        // The adapter starts empty and is filled by the first onResume, which follows onCreate.
        adapter = new ArrayAdapter<String>(this, R.layout.item_user_app);
        ListView listView = (ListView) findViewById(R.id.lv_apps);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

        HashMap<String, String> map = new HashMap<String, String>();
        map.put("country", new LocationInfoBean(this).getCountry());
        MobclickAgent.onEvent(this, "entry_user_activity_count", map);

        // The screen view hit is sent once per creation, not on each resume.
        Tracker tracker = QuicklyCleanApplication.instance.getTracker();
        tracker.setScreenName(TAG);
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        MobclickAgent.onPageStart(TAG);
        // Reloading here means an app uninstalled from this screen is gone from the list on
        // return.
        loadApps();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        MobclickAgent.onPageEnd(TAG);
    }

    /**
     * Every installed app that is neither a system app nor this one.
     */
    private void loadApps() {
        PackageManager pm = getPackageManager();
        // Both lists are emptied together before refilling, which keeps their positions aligned.
        packages.clear();
        adapter.clear();
        // Flag 0 asks for no extra metadata, and the order is the one PackageManager returns, not
        // sorted by label.
        for (ApplicationInfo info : pm.getInstalledApplications(0)) {
            // The mask tests only the system bit among the app's flags, and this app is left out
            // by comparing its own package name.
            if ((info.flags & ApplicationInfo.FLAG_SYSTEM) != 0 || getPackageName().equals(info.packageName)) {
                continue;
            }
            packages.add(info.packageName);
            adapter.add(info.loadLabel(pm).toString());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_title:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // ACTION_DELETE with a package URI such as "package:com.example.app" opens the system
        // uninstall prompt, where the user confirms. The position indexes packages, which loadApps
        // keeps aligned with the adapter rows.
        startActivity(new Intent(Intent.ACTION_DELETE, Uri.parse("package:" + packages.get(position))));
    }
}
