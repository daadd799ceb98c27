/*
 * Subclasses supply only the title, the event key and the ad slot. onCreate builds the screen from
 * them, starts caching and shows the ad for the slot, and logs the entry event, while onDestroy
 * stops that slot's cache. Resume and pause report page time under the subclass's simple class
 * name.
 */
package com.valvavan.clean.main;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valvavan.clean.R;
import com.valvavan.clean.common.BaseActivity;
import com.valvavan.clean.common.LocationInfoBean;
import com.quicklyclean.ads.internal.service.AdCacheService;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

/**
 * Result screen shared by the clean jobs: the title from getTitleRes, the freed size from the
 * "size" extra, the ad of slot getAdPosition, and the entry event getCountKey. The title row
 * closes it.
 */
public abstract class BaseResultActivity extends BaseActivity implements View.OnClickListener {

    public abstract int getTitleRes();

    public abstract String getCountKey();

    /**
     * Ad slots: 1 main, 3 boost, 4 junk, 6/8/9 desktop, 7 lock, 10 splash.
     */
    public abstract int getAdPosition();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_result);
        findViewById(R.id.ll_title).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_title)).setText(getTitleRes());
        // The size arrives already formatted as text, and a missing extra shows as empty.
        String size = getIntent().getStringExtra("size");
        ((TextView) findViewById(R.id.tv_size)).setText(size == null ? "" : size);

        // Caching starts here and onDestroy stops it for the same slot, so getAdPosition must give
        // the same value on every call.
        AdCacheService.startCache(getAdPosition());
        AdCacheService.showAd(getAdPosition(), (LinearLayout) findViewById(R.id.advertisement));

        // The entry event carries the country as its only attribute.
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("country", new LocationInfoBean(this).getCountry());
        MobclickAgent.onEvent(this, getCountKey(), map);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        MobclickAgent.onPageStart(getClass().getSimpleName());
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        MobclickAgent.onPageEnd(getClass().getSimpleName());
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ll_title) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AdCacheService.stopCache(getAdPosition());
    }
}
