/*
 * Shows a dialog after an app is installed or removed, offering to clean, and decides from
 * configuration whether an ad comes next. onCreate reads the package, install flag and app name
 * from the Intent, kills running processes, and prepares guideIntent toward GuideActivity with the
 * freed size. The install dialog's buttons lead to onClick. If intercept ads are on, showAdDialog
 * reuses the same Dialog with ad content and a new dismiss listener that opens GuideActivity;
 * otherwise GuideActivity opens at once. Ad slot 8 is preloaded, shown and released across these
 * steps, and the activity finishes whenever its dialog closes.
 */
package com.valvavan.clean.outer;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mopub.common.util.ClearAppsUtil;
import com.valvavan.clean.R;
import com.valvavan.clean.common.BaseActivity;
import com.valvavan.clean.common.LocationInfoBean;
import com.valvavan.clean.common.util.PrefsUtil;
import com.valvavan.clean.lock.unlock.UnLockFinishActivity;
import com.valvavan.clean.main.GuideActivity;
import com.quicklyclean.ads.external.helper.AdHelper;
import com.quicklyclean.ads.internal.service.AdCacheService;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class AppCleanActivity extends BaseActivity implements
		OnClickListener {
	private static final String TAG = AppCleanActivity.class.getSimpleName();
	/**
	 * One Dialog is shared by the install prompt and the ad view; showAdDialog swaps its content
	 * instead of creating a second dialog.
	 */
	private Dialog dialog = null;
	private View installView = null;
	private View adView = null;
	private String packageName = null;
	/**
	 * The string "1" means the package was installed; any other value, including null, is treated
	 * as an uninstall.
	 */
	private String isInstall = null;
	private String appName = null;
	private Intent guideIntent = null;
	private LinearLayout advertisement;
	/**
	 * clickAdTime is an interval in milliseconds; cacheClickTime is the last time onResume counted
	 * that interval as elapsed.
	 */
	private long nowTime, cacheClickTime, clickAdTime;
	private boolean isPause = false;
	private LocationInfoBean locationInfoBean;
	Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_outclean);
		Intent intent = getIntent();
		packageName = intent.getStringExtra("packagename");
		isInstall = intent.getStringExtra("isinstall");
		appName = intent.getStringExtra("appname");
		// Default of 60 seconds, used whenever the configured interval is zero or negative.
		clickAdTime = 60000L;
		long interval = AdHelper.getAdInterval(this, 1);
		if (interval > 0) {
			// The configured interval is in seconds; for example, 30 becomes 30000 ms.
			clickAdTime = interval * 1000;
		}
     	// Processes are killed before the dialog appears, and the returned size is forwarded to
     	// GuideActivity.
     	String killSize = ClearAppsUtil.killprocess(
				ClearAppsUtil.getrunningprocesslist(this), this);
		guideIntent = new Intent(this, GuideActivity.class);
		// NEW_TASK together with CLEAR_TASK starts GuideActivity in a cleared task, so the screens
		// below it are not kept.
		guideIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TASK);
		guideIntent.putExtra("size",
				TextUtils.isEmpty(killSize) ? "0" : killSize);
		guideIntent.putExtra("from", "desktop");
		guideIntent.putExtra("to", UnLockFinishActivity.class.getSimpleName());
		// Position 8 is the same ad slot that showDialog preloads, showAdDialog shows and
		// onDestroy releases.
		guideIntent.putExtra("AD_POSITION", 8);
		showDialog();
		LocationInfoBean locationInfoBean = new LocationInfoBean(this);
		Map<String, String> map = new HashMap<String, String>();
		map.put("country", locationInfoBean.getCountry());
		MobclickAgent.onEvent(this, "entry_app_clean_activity_count", map);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		MobclickAgent.onPageStart(TAG);
		nowTime = System.currentTimeMillis();
		// cacheClickTime starts at 0, so the first resume always stores the current time; later
		// resumes store it only after at least clickAdTime has passed.
		if (!isPause && nowTime - cacheClickTime >= clickAdTime) {
			cacheClickTime = nowTime;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		MobclickAgent.onPageEnd(TAG);
	}

	public void showDialog() {
		dialog = new Dialog(this, R.style.dialog);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
	    buildInstallDialog();
		// The ad is preloaded while the user reads the install prompt, so it can be ready if
		// showAdDialog runs.
		AdCacheService.preloadAd(8);
	}

	/**
	 * 
	 * @param dp dp值
	 * @return 像素值
	 */
	public int dpToPx(int dp) {
		float scale = getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds to the nearest pixel; 290 dp at density 1.5 gives
		// 435.5, which becomes 435.
		return (int) (dp * scale + 0.5F);
	}

	/**
	 * 安装后触发的拦截弹框
	 */

	private void buildInstallDialog() {
		installView = LayoutInflater.from(this).inflate(
				R.layout.diolog_install, null);
		if (installView != null) {
			TextView tvbelow = (TextView) installView
					.findViewById(R.id.tv_below);
			TextView tvcancle = (TextView) installView
					.findViewById(R.id.tv_cancle);
			TextView tvclean = (TextView) installView
					.findViewById(R.id.tv_clean);
			// Four branches: install or uninstall suffix, crossed with the app name or, when that
			// is null, the package name.
			if ("1".equals(isInstall)) {
				if (appName != null) {
					String text = getString(R.string.install_name) + " "
							+ appName + " "
							+ getString(R.string.install_name1);
					SpannableStringBuilder style = new SpannableStringBuilder(
							text);
					// The span starts right after the prefix and runs for name length plus one, so
					// it colours the separating space and the name; with a 7-character prefix and
					// a 3-character name it covers indices 7 to 11.
					style.setSpan(
							new ForegroundColorSpan(Color.BLUE),
							getString(R.string.install_name).length(),
							getString(R.string.install_name).length()
									+ appName.length() + 1,
							Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
					tvbelow.setText(style);
				} else {
					String text = getString(R.string.install_name) + " "
							+ packageName + " "
							+ getString(R.string.install_name1);
					SpannableStringBuilder style = new SpannableStringBuilder(
							text);
					style.setSpan(
							new ForegroundColorSpan(Color.BLUE),
							getString(R.string.install_name).length(),
							getString(R.string.install_name).length()
									+ packageName.length() + 1,
							Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
					tvbelow.setText(style);
				}
			} else {
				if (appName != null) {
					String text = getString(R.string.install_name) + " "
							+ appName + " "
							+ getString(R.string.uninstall_name1);
					SpannableStringBuilder style = new SpannableStringBuilder(
							text);
					style.setSpan(
							new ForegroundColorSpan(Color.BLUE),
							getString(R.string.install_name).length(),
							getString(R.string.install_name).length()
									+ appName.length() + 1,
							Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
					tvbelow.setText(style);
				} else {
					String text = getString(R.string.install_name) + " "
							+ packageName + " "
							+ getString(R.string.uninstall_name1);
					SpannableStringBuilder style = new SpannableStringBuilder(
							text);
					style.setSpan(
							new ForegroundColorSpan(Color.BLUE),
							getString(R.string.install_name).length(),
							getString(R.string.install_name).length() + 1
									+ packageName.length(),
							Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
					tvbelow.setText(style);
				}
			}

			// Both buttons go through onClick, which tells them apart by view id.
			tvcancle.setOnClickListener(this);
			tvclean.setOnClickListener(this);
			dialog.setContentView(installView);
			dialog.getWindow().setWindowAnimations(R.style.mystyle);
			// The dialog must be shown before its window attributes are changed, because the width
			// set below replaces the one used when it was first laid out.
			dialog.show();

			WindowManager.LayoutParams p = dialog.getWindow().getAttributes(); // 获取对话框当前的参数值
			p.width = this.dpToPx(290);
			dialog.getWindow().setAttributes(p);
			dialog.setCanceledOnTouchOutside(false);
			// Set after show so that any close not handled by onClick also finishes the activity.
			dialog.setOnDismissListener(new InstallDialogDismissListener(this));
		}
	}

	/**
	 * Reuses the existing dialog and install-flag branches, with the _clean strings, to show the
	 * ad layout in ad slot 8.
	 */
	private void showAdDialog() {
		adView = LayoutInflater.from(this).inflate(
				R.layout.diolog_install_ad, null);
		TextView tvbelow = (TextView) adView.findViewById(R.id.tv_name);
		if ("1".equals(isInstall)) {
			if (appName != null) {
				String text = getString(R.string.install_name_clean) + " "
						+ appName + " "
						+ getString(R.string.install_name_clean1);
				SpannableStringBuilder style = new SpannableStringBuilder(text);
				style.setSpan(
						new ForegroundColorSpan(Color.BLUE),
						getString(R.string.install_name_clean).length(),
						getString(R.string.install_name_clean).length()
								+ appName.length() + 1,
						Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
				tvbelow.setText(style);
			} else {
				String text = getString(R.string.install_name_clean) + " "
						+ packageName + " "
						+ getString(R.string.install_name_clean1);
				SpannableStringBuilder style = new SpannableStringBuilder(text);
				style.setSpan(
						new ForegroundColorSpan(Color.BLUE),
						getString(R.string.install_name_clean).length(),
						getString(R.string.install_name_clean).length() + 1
								+ packageName.length(),
						Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
				tvbelow.setText(style);
			}
		} else {
			if (appName != null) {
				String text = getString(R.string.install_name_clean) + " "
						+ appName + " "
						+ getString(R.string.install_name_clean1);
				SpannableStringBuilder style = new SpannableStringBuilder(text);
				style.setSpan(
						new ForegroundColorSpan(Color.BLUE),
						getString(R.string.install_name_clean)
								.length(),
						getString(R.string.install_name_clean)
								.length()
								+ 1 + appName.length(),
						Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
				tvbelow.setText(style);
			} else {
				String text = getString(R.string.install_name_clean) + " "
						+ packageName + " "
						+ getString(R.string.install_name_clean1);
				SpannableStringBuilder style = new SpannableStringBuilder(text);
				style.setSpan(
						new ForegroundColorSpan(Color.BLUE),
						getString(R.string.install_name_clean).length(),
						getString(R.string.install_name_clean).length() + 1
								+ packageName.length(),
						Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
				tvbelow.setText(style);
			}
		}
		locationInfoBean = new LocationInfoBean(this);
		initAd();
		Map<String, String> map = new HashMap<String, String>();
		map.put("country", locationInfoBean.getCountry());
		MobclickAgent.onEvent(this, "entry_outclean_activity_count", map);

		if (adView != null) {
			dialog.setContentView(adView);
			dialog.getWindow().setWindowAnimations(R.style.mystyle);
			dialog.show();
			WindowManager.LayoutParams p = dialog.getWindow().getAttributes(); // 获取对话框当前的参数值
			// The ad dialog takes the first element of PrefsUtil.getScreenSize as its width, where
			// the install prompt used a fixed 290 dp.
			p.width = PrefsUtil.getScreenSize(this)[0];
			dialog.getWindow().setAttributes(p);
			advertisement = (LinearLayout) adView
					.findViewById(R.id.advertisement);
	        AdCacheService.showAd(8, advertisement);
		}
		// Replaces the install dismiss listener, so closing the ad dialog now leads on to
		// GuideActivity instead of just finishing.
		dialog.setOnDismissListener(new AdDialogDismissListener(this));

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_cancle:
			// Cancel: the dismiss listener finishes the activity first, and the explicit finish
			// after it does the same if the listener did not.
			trackDialogAction("cancle");
			installView = null;
			dialog.dismiss();
			dialog = null;
			finish();
			break;
		// proceedWithClean either swaps the ad content into the dialog or dismisses it and
		// finishes.
		case R.id.tv_clean:
			trackDialogAction("confirm");
			installView = null;
			proceedWithClean();
			break;
		default:
			break;
		}
	}

	private void trackDialogAction(String action) {
		LocationInfoBean locationInfoBean = new LocationInfoBean(this);
		Map<String, String> map = new HashMap<String, String>();
		map.put("country", locationInfoBean.getCountry());
		map.put("action", action);
		MobclickAgent.onEvent(this, "app_clean_activity_show_dialog_count", map);
	}

	private void proceedWithClean() {
		/**
		 * 开拦截广告
		 */
		if (AdHelper.isInterceptAdEnabled(
				getApplicationContext())) {
			showAdDialog();
		} else {
			// Without intercept ads it goes straight to GuideActivity and closes, dialog too.
			if (guideIntent != null) {
				startActivity(guideIntent);
			}
			// dismiss fires InstallDialogDismissListener, which finishes the activity too;
			// guideIntent has already been started by then.
			dialog.dismiss();
			finish();
		}
	}

	@Override
	public void onBackPressed() {
		// Back skips super and finishes directly; the dialog closes along with the activity
		// window.
		installView = null;
		adView = null;
		finish();
	}


	private void initAd() {
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Frees ad slot 8 and drops any posted callbacks so that none run after destruction.
		AdCacheService.releaseAd(8);
		if(handler != null){
			handler.removeCallbacksAndMessages(null);
		}
	}

	/**
	 * The install prompt closed without going on (cancel or Back): the screen closes too.
	 */
	static class InstallDialogDismissListener implements DialogInterface.OnDismissListener {
		/**
		 * Weak so that a dialog outliving the activity does not keep it in memory.
		 */
		private final WeakReference<AppCleanActivity> activityRef;

		InstallDialogDismissListener(AppCleanActivity activity) {
			activityRef = new WeakReference<AppCleanActivity>(activity);
		}

		@Override
		public void onDismiss(DialogInterface dialog) {
			AppCleanActivity activity = activityRef.get();
			// The isFinishing check keeps finish from being repeated when onClick already finished
			// the activity.
			if (activity != null && !activity.isFinishing()) {
				activity.finish();
			}
		}
	}

	/**
	 * The ad dialog closed: the clean goes on to GuideActivity, as without intercept ads.
	 */
	static class AdDialogDismissListener implements DialogInterface.OnDismissListener {
		private final WeakReference<AppCleanActivity> activityRef;

		AdDialogDismissListener(AppCleanActivity activity) {
			activityRef = new WeakReference<AppCleanActivity>(activity);
		}

		@Override
		public void onDismiss(DialogInterface dialog) {
			AppCleanActivity activity = activityRef.get();
			if (activity != null && !activity.isFinishing()) {
				// Starts GuideActivity only while the activity is alive and not already finishing,
				// then closes this screen.
				if (activity.guideIntent != null) {
					activity.startActivity(activity.guideIntent);
				}
				activity.finish();
			}
		}
	}

}
