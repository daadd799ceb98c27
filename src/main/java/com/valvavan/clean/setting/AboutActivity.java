/*
 * Settings sub-screen that shows the app version from PrefsUtil, reports page start and end to
 * MobclickAgent on resume and pause, and closes when its title bar is tapped.
 */
package com.valvavan.clean.setting;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valvavan.clean.R;
import com.valvavan.clean.common.BaseActivity;
import com.valvavan.clean.common.util.PrefsUtil;
import com.umeng.analytics.MobclickAgent;

public class AboutActivity extends BaseActivity implements OnClickListener {
	private static final String TAG = AboutActivity.class.getSimpleName();
	private LinearLayout titleBar;
	private TextView versionText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		titleBar = (LinearLayout) findViewById(R.id.ll_title);
		titleBar.setOnClickListener(this);
		versionText = (TextView) findViewById(R.id.tv_version_name);
		// The version text is set once in onCreate and is not refreshed on resume.
		versionText.setText(PrefsUtil.getVersionName());
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(TAG);
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		MobclickAgent.onPageEnd(TAG);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_title:
			// The title bar acts as the back control and finishes the screen directly.
			this.finish();
			break;

		default:
			break;
		}
	}
}
