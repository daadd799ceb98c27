/*
 * Offers to turn the lock screen on. Cancel simply goes back. OK stores the lock as on and logs
 * it. Unless the model matches a short list or the overlay app-op is already allowed, it opens a
 * vendor permission screen: MIUI's editor first, then Huawei's, then the app settings page. One
 * second later PopPermissionActivity is shown on top.
 */
package com.valvavan.clean.lock;

import android.app.AppOpsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.valvavan.clean.R;
import com.valvavan.clean.common.BaseActivity;
import com.valvavan.clean.common.LocationInfoBean;
import com.valvavan.clean.main.QuicklyCleanApplication;
import com.quicklyclean.ads.external.helper.AdHelper;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Method;
import java.util.HashMap;

public class LockStartActivity extends BaseActivity implements View.OnClickListener {
	private LocationInfoBean locationInfo;
	private ImageView cancelButton;
	private TextView okButton;
	private static final String tag = LockStartActivity.class.getSimpleName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gift);

		locationInfo = new LocationInfoBean(this);

		initViews();

		HashMap<String, String> map = new HashMap<String, String>();
		map.put("country", locationInfo.getCountry());
		MobclickAgent.onEvent(this, "entry_lockopen_activity_count", map);

		Tracker tracker = QuicklyCleanApplication.instance.getTracker();
		tracker.setScreenName(tag);
		tracker.send(new HitBuilders.ScreenViewBuilder().build());
	}

	@Override
	protected void onResume() {
		super.onResume();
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
		cancelButton = (ImageView) findViewById(R.id.cancel_button);
		okButton = (TextView) findViewById(R.id.ok_button);

		cancelButton.setOnClickListener(this);
		okButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.cancel_button:
				onBackPressed();
				break;
			case R.id.ok_button:
				AdHelper.setLockScreenEnabled(this, true);
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("country", locationInfo.getCountry());
				MobclickAgent.onEvent(this, "entry_lockopen_activity_ok_btn_count", map);
				// The permission screens are started before finish, while this activity can still
				// launch them.
				checkPermission();
				finish();
				break;

			default:
				break;
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

	private void checkPermission() {
		// The checks are case-sensitive substring matches, so a model such as "SM-G930F" skips the
		// permission screens.
		if ((Build.MODEL.contains("Nexus"))
				|| Build.MODEL.contains("LG") || Build.MODEL.contains("SM")
				|| hasAppOpsPermission(this)) {
			return;
		} else {
			openMiuiPermission();
		}
	}

	private void openMiuiPermission() {
		Intent intent = new Intent();
		intent.setComponent(new ComponentName("com.miui.securitycenter",
				"com.miui.permcenter.permissions.PermissionsEditorActivity"));
		intent.putExtra("extra_pkgname", getPackageName());
		try {
			// If the component is not installed, startActivity throws and the Huawei screen is
			// tried next.
			startActivity(intent);
		} catch (Exception e) {
			openHuaweiPermission();
		}

		// Queued on the main thread whichever screen opened, so the hint appears about 1000 ms
		// later on top of it.
		new Handler().postDelayed(new PopPermissionRunnable(this), 1000);
	}

	private void openHuaweiPermission() {
		Intent intent = new Intent();
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setComponent(new ComponentName("com.huawei.systemmanager",
				"com.huawei.systemmanager.addviewmonitor.AddViewMonitorActivity"));
		intent.putExtra("extra_pkgname", getPackageName());
		try {
			startActivity(intent);
		} catch (Exception e) {
			// The last fallback in the chain; openAppSettings itself has no catch.
			openAppSettings();
		}
	}

	private void openAppSettings() {
		Uri uri = Uri.parse("package:" + getPackageName());
		Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, uri);
		startActivity(intent);
	}

	final void openPopPermission() {
		Intent intent = new Intent(this, PopPermissionActivity.class);
		// NEW_TASK lets the hint start even though this activity has already finished by the time
		// the delay ends.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}

	// Asks the hidden AppOpsManager.checkOp for op 24 (overlay windows).
	public static boolean hasAppOpsPermission(Context context) {
		boolean allowed = false;
		try {
			Object appOps = context.getSystemService(Context.APP_OPS_SERVICE);
			if (appOps != null) {
				// The method is looked up by reflection, and any failure leads to false, which
				// counts as not allowed.
				Method checkOp = appOps.getClass().getMethod("checkOp", int.class, int.class, String.class);
				if (checkOp != null) {
					// Outside a binder call, getCallingUid returns this app's own uid.
					allowed = (Integer) checkOp.invoke(appOps, 24, Binder.getCallingUid(),
							context.getPackageName()) == AppOpsManager.MODE_ALLOWED;
				}
			}
		} catch (Exception ignore) {
		}
		return allowed;
	}

	static class PopPermissionRunnable implements Runnable {
		private final LockStartActivity activity;

		PopPermissionRunnable(LockStartActivity activity) {
			this.activity = activity;
		}

		@Override
		public void run() {
			activity.openPopPermission();
		}
	}
}
