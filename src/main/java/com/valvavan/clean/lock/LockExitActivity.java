/*
 * Asks the user whether to turn the lock screen off, as its own screen built from the same layout
 * as the overlay's turn-off dialog. The caller's "start_from" extra is added to both analytics
 * events. "Not now" only finishes. "Disable" stores the lock as off through AdHelper, logs the
 * choice and returns result code 2 before finishing.
 */
package com.valvavan.clean.lock;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.valvavan.clean.R;
import com.valvavan.clean.common.BaseActivity;
import com.valvavan.clean.common.LocationInfoBean;
import com.valvavan.clean.main.QuicklyCleanApplication;
import com.quicklyclean.ads.external.helper.AdHelper;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

public class LockExitActivity extends BaseActivity implements View.OnClickListener {

	private LocationInfoBean locationInfo;
	private TextView disableText;
	private LinearLayout notNowLayout;
	private TextView titleText;
	private TextView descText;

	private String startFrom;
	/**
	 * The page name used for analytics page timing in onResume and onPause.
	 */
	private static final String tag=LockExitActivity.class.getSimpleName();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_turn_off);
		
		locationInfo = new LocationInfoBean(this);
		// Null when the extra is absent; HashMap accepts null, so the events are still sent.
		startFrom = getIntent().getStringExtra("start_from");
		initViews();

		HashMap<String, String> map = new HashMap<String, String>();
		map.put("country", locationInfo.getCountry());
		map.put("start_from", startFrom);
		MobclickAgent.onEvent(this, "entry_lockclose_activity_count", map);
		
		Tracker tracker = QuicklyCleanApplication.instance.getTracker();
		tracker.setScreenName(tag);
		tracker.send(new HitBuilders.ScreenViewBuilder().build());
	}

	@Override
	protected void onResume() {
		super.onResume();
		// onResume and onPause pair the session and page timing calls for this screen.
		MobclickAgent.onResume(this);
		MobclickAgent.onPageStart(tag);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		MobclickAgent.onPageEnd(tag);
	}

	private void initViews() {
		disableText = (TextView) findViewById(R.id.tv_disable);
		notNowLayout = (LinearLayout) findViewById(R.id.ll_not_now);
		titleText = (TextView) findViewById(R.id.tv_turnoff_title);
		descText = (TextView) findViewById(R.id.tv_turnoff_desc);

		disableText.setOnClickListener(this);
		notNowLayout.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_not_now:
			finish();
			break;
		case R.id.tv_disable:
			AdHelper.setLockScreenEnabled(this, false);
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("country", locationInfo.getCountry());
			map.put("start_from", startFrom);
			MobclickAgent.onEvent(this, "entry_lockclose_activity_disable_count", map);
			// A caller that used startActivityForResult sees code 2 only after Disable; "Not now"
			// leaves the default cancelled result.
			setResult(2, new Intent());
			finish();
			break;

		default:
			break;
		}
	}
}
